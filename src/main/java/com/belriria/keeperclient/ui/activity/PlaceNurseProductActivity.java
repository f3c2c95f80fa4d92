/*
 * Shows a live camera preview with an underlined link to a sample diagram and a confirm button.
 * Confirming grabs one preview frame and writes it as a JPEG in the image cache directory. On
 * success it opens the main screen, closes a fixed list of setup activities, then closes itself;
 * on failure it restarts the preview and lets the user try again. The preview is started and
 * stopped from onStart and onStop, and both triggers stay disabled while a capture is pending.
 */
package com.belriria.keeperclient.ui.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.Permissions;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.ui.dialog.BottomSampleDiagramDialog;
import com.belriria.keeperclient.utils.CameraUtils;
import com.belriria.keeperclient.utils.FileUtils;
import com.belriria.keeperclient.utils.ImageUtils;
import com.belriria.keeperclient.widget.camera.CameraPreview;

import java.io.File;

@Deprecated
public final class PlaceNurseProductActivity extends AppActivity {

    /**
     * The annotation names the camera permission, which the preview frames come from, and the
     * storage permissions used when the captured JPEG is written.
     */
    @Permissions({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA})
    public static void start(BaseActivity activity) {
        activity.startActivity(PlaceNurseProductActivity.class);
    }

    /**
     * 相机预览画面
     */
    private CameraPreview cameraPreview;

    /**
     * 查看示意图按钮
     */
    private AppCompatTextView tvViewSampleDiagram;
    /**
     * 确认对齐按钮
     */
    private AppCompatTextView tvConfirmAlign;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_place_nurse_product;
    }

    @Override
    protected void initView() {
        cameraPreview = findViewById(R.id.camera_preview);
        tvViewSampleDiagram = findViewById(R.id.tv_view_sample_diagram);
        tvConfirmAlign = findViewById(R.id.tv_confirm_align);
        // The underline makes the sample-diagram text look like a link.
        tvViewSampleDiagram.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The preview is only shown and focused 600 ms after initView; until then it stays at
        // whatever visibility the layout gives it.
        postDelayed(() -> {
            cameraPreview.setVisibility(View.VISIBLE);
            cameraPreview.focus();
        }, 600);

        // A single onClick handles all three views; tapping the preview itself only requests focus
        // again.
        setOnClickListener(cameraPreview, tvViewSampleDiagram, tvConfirmAlign);
    }

    @Override
    protected void initData() {

    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if (v == cameraPreview) {
            cameraPreview.focus();
        } else if (v == tvViewSampleDiagram) {
            viewSampleDiagram();
        } else if (v == tvConfirmAlign) {
            confirmTakePhoto();
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        return super.isStatusBarEnabled();
    }

    @Override
    protected boolean isStatusBarDarkFont() {
        // This inverts the base class choice, so if the base asks for dark status-bar text this
        // screen gets light text, and the other way round.
        return !super.isStatusBarDarkFont();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera preview follows the visible period of the activity: it starts after
        // super.onStart and stops after super.onStop.
        cameraPreview.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cameraPreview.onStop();
    }

    /**
     * 查看示意图
     */
    private void viewSampleDiagram() {
        // Auto-dismiss is off, so the listener's onCancel has to close the dialog itself; back and
        // outside touches can also cancel it.
        new BottomSampleDiagramDialog.Builder(getContext())
                .setCancelable(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(true)
                .setListener(new BottomSampleDiagramDialog.OnListener() {

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }

                })
                .show();
    }

    /**
     * 确认对准
     */
    private void confirmTakePhoto() {
        // Both triggers are disabled before the callback is registered so the preview cannot be
        // refocused and a second capture cannot start; only the failure branch turns them back on.
        cameraPreview.setEnabled(false);
        tvConfirmAlign.setEnabled(false);
        // The one-shot callback fires for the next preview frame only. The frame's raw bytes are
        // decoded later using the preview size read here.
        CameraUtils.getCamera().setOneShotPreviewCallback((data, camera) -> {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Stopping the preview freezes the on-screen image on the captured frame while the
            // save waits.
            camera.stopPreview();
            postDelayed(() -> {
                // The file name is the current time in milliseconds, for example 12345 gives
                // <image cache dir>/12345.jpg.
                String picturePath = FileUtils.getImageCacheDir(getContext()) + File.separator + System.currentTimeMillis() + ".jpg";
                Bitmap bitmap = ImageUtils.getBitmapFromByte(data, size.width, size.height);
                // Everything below runs only when the JPEG was written; otherwise the preview restarts
                // and both triggers are enabled again.
                if (ImageUtils.save(bitmap, picturePath, Bitmap.CompressFormat.JPEG)) {
                    //1.清空缓存
                    FileUtils.clearCache(getContext());
                    toast("已对准");
                    //2.跳转到主页
                    MainActivity.start(getContext());
                    //3.关闭去登录->布置护理品页面
                    ActivityManager.getInstance().finishActivity(GuideActivity.class);
                    ActivityManager.getInstance().finishActivity(RegisterLoginActivity.class);

                    ActivityManager.getInstance().finishActivity(SetLoginPasswordActivity.class);
                    //4.关闭布置护理品
                    ActivityManager.getInstance().finishActivity(CreateNurseActivity.class);
                    ActivityManager.getInstance().finishActivity(SetRoleActivity.class);
                    ActivityManager.getInstance().finishActivity(CreateGuardianActivity.class);
                    ActivityManager.getInstance().finishActivity(ConfigWifiActivity.class);
                    ActivityManager.getInstance().finishActivity(ConfigWifiNetActivity.class);
                    ActivityManager.getInstance().finishActivity(ConfigBluetoothActivity.class);
                    ActivityManager.getInstance().finishActivity(ShowConfigQrCodeActivity.class);

                    // This screen closes last, through the overridden finish, so its fade
                    // transition applies.
                    finish();
                } else {
                    // The camera handed to the callback is restarted, so the live preview resumes
                    // for another attempt.
                    camera.startPreview();
                    cameraPreview.setEnabled(true);
                    tvConfirmAlign.setEnabled(true);
                }
            }, 1000);
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish, this replaces the default close animation with the fade
        // pair.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
