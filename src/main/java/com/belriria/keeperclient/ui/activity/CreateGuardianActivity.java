/*
 * Collects a person's avatar, role, name, gender and age on one screen and either creates a new
 * record or updates the existing one on the server, then starts ConfigWifiActivity. On start it
 * requests the current record, and a non-zero id from that reply or from a successful create
 * switches the next-step button from create to update. Picking a picture leads through cropping, a
 * face check on a background thread and an upload whose returned URL becomes the image sent with
 * the record. Role and gender come from dialogs and are read back from the setting bars'
 * right-hand text. The avatar URL and name are also stored under the ImageAvatar and Nickname
 * keys.
 */
package com.belriria.keeperclient.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.GuarderApi;
import com.belriria.keeperclient.http.api.GuarderDetailApi;
import com.belriria.keeperclient.http.api.UpdateGuarderApi;
import com.belriria.keeperclient.http.api.UploadApi;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.ui.dialog.BottomHorizontalMenuDialog;
import com.belriria.keeperclient.ui.dialog.SelectDialog;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.RegexEditText;
import com.belriria.keeperclient.widget.SettingBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.model.FileContentResolver;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pellevo.ysface.FaceUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 创建被托付人
 */
public final class CreateGuardianActivity extends AppActivity {

    /**
     * Form views bound in initView. Role and gender are kept only as the right-hand text of their
     * setting bars, which createGuarder and updateGuarder read back as the values to send.
     */
    RoundedImageView rivUserAvatar;
    SettingBar sbSelectRole;
    RegexEditText retInputName;
    SettingBar sbGender;
    RegexEditText retInputAge;

    /**
     * 被托付人ID
     */
    int iGuarderId;

    /**
     * 用户头像地址
     */
    String mUserAvatarUrl;
    /**
     * 性别 0：女，1：男
     */
    int iGender;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_guardian;
    }

    @Override
    protected void initView() {
        rivUserAvatar = findViewById(R.id.riv_user_avatar);
        sbSelectRole = findViewById(R.id.sb_select_role);
        retInputName = findViewById(R.id.ret_input_name);
        sbGender = findViewById(R.id.sb_gender);
        retInputAge = findViewById(R.id.ret_input_age);
        // All five clicks go to onClick, where the avatar image and the add-avatar text share one
        // action.
        setOnClickListener(R.id.riv_user_avatar, R.id.tv_add_avatar, R.id.sb_select_role, R.id.sb_gender, R.id.tv_next_step);
    }

    @Override
    protected void initData() {
        // Prefills the form from the server. Until that reply sets iGuarderId, the next-step
        // button takes the create path.
        queryGuarderInfo();
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.riv_user_avatar:// 上传头像
            case R.id.tv_add_avatar:
                // Only the first selected path is used. It is cropped, face-checked and uploaded
                // before mUserAvatarUrl changes.
                SelectPictureActivity.start(this, files -> cropImageFile(new File(files.get(0))));
                break;
            case R.id.sb_select_role: // 选择角色
                showRoleDialog();
                break;
            case R.id.sb_gender: // 选择性别
                showGenderDialog();
                break;
            case R.id.tv_next_step:// 下一步
                // An id of 0 means no record is known yet. After a successful create the id is
                // stored, so pressing next step again sends an update instead of a second create.
                if (iGuarderId == 0) {
                    createGuarder();
                } else {
                    updateGuarder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询被托付人信息
     */
    @CheckNet
    private void queryGuarderInfo() {
        GuarderDetailApi api = new GuarderDetailApi();
        EasyHttp.get(this)
                .api(api)
                .request(new HttpCallback<HttpData<GuarderDetailApi.GuarderDetailModel>>(this) {

                    @Override
                    public void onSucceed(HttpData<GuarderDetailApi.GuarderDetailModel> result, boolean cache) {
                        try {
                            // Only 200 fills the form. Other codes are checked for an expired
                            // login, and any other failure shows nothing here.
                            if (result.getCode() == 200) {
                                GuarderDetailApi.GuarderDetailModel guarderModel = result.getData();
                                if (guarderModel != null) {
                                    // Storing the id here makes onClick choose updateGuarder.
                                    iGuarderId = guarderModel.getId();
                                    mUserAvatarUrl = guarderModel.getImage();
                                    GlideAppUtils.showGlideAvatarImage(getContext(),
                                            mUserAvatarUrl,
                                            rivUserAvatar);
                                    sbSelectRole.setRightText(guarderModel.getRole());
                                    String guarderName = guarderModel.getName();
                                    if (!TextUtils.isEmpty(guarderName)) {
                                        retInputName.setText(guarderName);
                                        retInputName.setSelection(guarderName.length());// 设置光标位置
                                    }
                                    String sex = guarderModel.getSex();
                                    if (!TextUtils.isEmpty(sex)) {
                                        // The sex text is parsed as the same index the gender
                                        // dialog uses: "0" shows 女 and any other number, such as
                                        // "1", shows 男. Text that is not a number throws, the
                                        // catch below only logs it, and age and the stored keys
                                        // are then left unset.
                                        iGender = Integer.parseInt(sex);
                                        sbGender.setRightText(iGender == 0 ? "女" : "男");
                                    }
                                    String age = guarderModel.getAge();
                                    if (!TextUtils.isEmpty(age)) {
                                        retInputAge.setText(age);
                                    }
                                    // The name is stored even when it is null or empty, since only
                                    // the form fill above checks it.
                                    MMKVUtils.get().setString("ImageAvatar", mUserAvatarUrl);
                                    MMKVUtils.get().setString("Nickname", guarderName);
                                }
                            } else {
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                }
                            }
                        } catch (Exception ex) {
                            LogUtils.err(ex.toString());
                        }
                    }
                });
    }

    /**
     * 创建被托付人
     */
    @CheckNet
    private void createGuarder() {
        // Checks run in form order (avatar, role, name, gender, age), and the first missing value
        // shows its hint and returns without sending anything. The avatar counts only once an
        // upload or the initial query has set mUserAvatarUrl.
        if (TextUtils.isEmpty(mUserAvatarUrl)) {
            toast(R.string.upload_picture_hint);
            return;
        }
        String selectRole = sbSelectRole.getRightText().toString();
        if (TextUtils.isEmpty(selectRole)) {
            toast(R.string.select_role_hint);
            return;
        }
        // Trimmed, so a name of only spaces counts as empty. Age is handled the same way below.
        String guarderName = Objects.requireNonNull(retInputName.getText()).toString().trim();
        if (TextUtils.isEmpty(guarderName)) {
            toast(R.string.input_name_hint);
            return;
        }
        String selectGender = sbGender.getRightText().toString();
        if (TextUtils.isEmpty(selectGender)) {
            toast(R.string.select_gender_hint);
            return;
        }
        String inputAge = Objects.requireNonNull(retInputAge.getText()).toString().trim();
        if (TextUtils.isEmpty(inputAge)) {
            toast(R.string.input_age_hint);
            return;
        }

        GuarderApi guarderApi = new GuarderApi();
        guarderApi.setImage(mUserAvatarUrl);
        guarderApi.setRole(selectRole);
        guarderApi.setName(guarderName);
        // Maps the label back to a code: "女" gives 0 and any other non-empty label gives 1.
        guarderApi.setSex(!TextUtils.equals("女", selectGender) ? 1 : 0);
        guarderApi.setAge(inputAge);
        EasyHttp.post(this)
                .api(guarderApi)
                .request(new HttpCallback<HttpData<GuarderApi.GuarderModel>>(this) {

                    @Override
                    public void onSucceed(HttpData<GuarderApi.GuarderModel> result, boolean cache) {
                        try {
                            if (result.getCode() == 200) {
                                GuarderApi.GuarderModel guarderModel = result.getData();
                                if (guarderModel != null) {
                                    // Remembering the new id makes a later next-step press update
                                    // this record.
                                    iGuarderId = guarderModel.getId();
                                    MMKVUtils.get().setString("ImageAvatar", guarderModel.getImageAvatar());
                                    MMKVUtils.get().setString("Nickname", guarderModel.getName());
                                }
                                // Runs for any 200 reply, even when no data came back.
                                ConfigWifiActivity.start(CreateGuardianActivity.this);
                            } else {
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    // Unlike the query, a failure that is not an expired login
                                    // shows the server's message.
                                    toast(result.getMessage());
                                }
                            }
                        } catch (Exception ex) {
                            LogUtils.err(ex.toString());
                        }
                    }
                });
    }

    /**
     * 修改被托付人
     */
    @CheckNet
    private void updateGuarder() {
        // Same checks in the same order as createGuarder, so no update is sent while a field is
        // empty.
        if (TextUtils.isEmpty(mUserAvatarUrl)) {
            toast(R.string.upload_picture_hint);
            return;
        }
        String selectRole = sbSelectRole.getRightText().toString();
        if (TextUtils.isEmpty(selectRole)) {
            toast(R.string.select_role_hint);
            return;
        }
        String guarderName = Objects.requireNonNull(retInputName.getText()).toString().trim();
        if (TextUtils.isEmpty(guarderName)) {
            toast(R.string.input_name_hint);
            return;
        }
        String selectGender = sbGender.getRightText().toString();
        if (TextUtils.isEmpty(selectGender)) {
            toast(R.string.select_gender_hint);
            return;
        }
        String inputAge = Objects.requireNonNull(retInputAge.getText()).toString().trim();
        if (TextUtils.isEmpty(inputAge)) {
            toast(R.string.input_age_hint);
            return;
        }

        UpdateGuarderApi updateGuarderApi = new UpdateGuarderApi();
        // Never 0 here, since onClick calls this method only for a non-zero id, taken from the
        // query or an earlier create.
        updateGuarderApi.setId(iGuarderId);
        updateGuarderApi.setImage(mUserAvatarUrl);
        updateGuarderApi.setRole(selectRole);
        updateGuarderApi.setName(guarderName);
        updateGuarderApi.setSex(!TextUtils.equals("女", selectGender) ? 1 : 0);
        updateGuarderApi.setAge(inputAge);
        EasyHttp.post(this)
                .api(updateGuarderApi)
                .request(new HttpCallback<HttpData<UpdateGuarderApi.UpdateGuarderModel>>(this) {

                    @Override
                    public void onSucceed(HttpData<UpdateGuarderApi.UpdateGuarderModel> result, boolean cache) {
                        try {
                            if (result.getCode() == 200) {
                                UpdateGuarderApi.UpdateGuarderModel guarderModel = result.getData();
                                // The id is left as it is; only the stored avatar and name are
                                // refreshed.
                                if (guarderModel != null) {
                                    MMKVUtils.get().setString("ImageAvatar", guarderModel.getImageAvatar());
                                    MMKVUtils.get().setString("Nickname", guarderModel.getName());
                                }
                                ConfigWifiActivity.start(CreateGuardianActivity.this);
                            } else {
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                }
                            }
                        } catch (Exception ex) {
                            LogUtils.err(ex.toString());
                        }
                    }
                });
    }

    /**
     * 裁剪图片
     */
    private void cropImageFile(final File sourceFile) {
        // The cropped output is passed to checkFace with deleteFile true, so that copy is removed
        // after a successful upload or a failed face check.
        PictureCropActivity.start(this, sourceFile, 1, 1, new PictureCropActivity.OnCropListener() {
            @Override
            public void onSucceed(Uri fileUri, String fileName) {
                File file;
                // From Android 10 (Q) the Uri, context and file name are wrapped in
                // FileContentResolver, which is used as a File. Older versions turn the Uri text
                // into a File through java.net.URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    file = new FileContentResolver(getContext(), fileUri, fileName);
                } else {
                    try {
                        file = new File(new URI(fileUri.toString()));
                    } catch (URISyntaxException e) {
                        // If the Uri text is not a valid URI, it is used as a plain path instead.
                        file = new File(fileUri.toString());
                    }
                }
                checkFace(file, true, sourceFile);
            }

            @Override
            public void onError(String details) {
                // If cropping fails, the uncropped picture goes through the same face check and
                // upload, with deleteFile false so the user's own picture is kept.
                checkFace(sourceFile, false, sourceFile);
            }
        });
    }

    /**
     * Face detection runs on a new thread. It decodes sourceFile, the uncropped picture, rather
     * than the file that will be uploaded, so the check applies to the original even after
     * cropping. If FaceUtil.getFace returns without throwing, the file is uploaded; a
     * FaceException skips the upload and deletes the file only when deleteFile is true.
     */
    private void checkFace(final File file, final boolean deleteFile, File sourceFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.toString());
                    FaceUtil.getFace(bitmap);
                    uploadCropPicture(file, deleteFile);
                } catch (FaceUtil.Companion.FaceException exc) {
                    if (deleteFile) {
                        file.delete();
                    }
                    // ERROR_NO_FACE gets the prompt asking for a picture with the person's face,
                    // ERROR_GREATER_ONE_FACE the prompt asking for exactly one face, and any other
                    // code a general prompt.
                    if (exc.getMErrorCode() == FaceUtil.ERROR_NO_FACE) {
                        toast("请上传带有被护理人的人脸头像图片，帮助机器识别");
                    } else if (exc.getMErrorCode() == FaceUtil.ERROR_GREATER_ONE_FACE) {
                        toast("请上传只有一个人脸的被护理人头像图片，帮助机器识别");
                    } else {
                        toast("请上传被护理人头像图片，帮助机器识别");
                    }
                }
            }
        }).start();
    }

    /**
     * 上传文件
     */
    @CheckNet
    private void uploadCropPicture(final File file, final boolean deleteFile) {
        // Sends the picture as a file. The URL in the reply replaces mUserAvatarUrl and is what
        // createGuarder or updateGuarder later sends as the image.
        UploadApi api = new UploadApi();
        api.setFile(file);
        EasyHttp.post(this)
                .api(api)
                .request(new HttpCallback<HttpData<UploadApi.UploadModel>>(this) {

                    @Override
                    public void onSucceed(HttpData<UploadApi.UploadModel> result) {
                        try {
                            // This reply counts as success on code 0, whereas the record requests
                            // above check for 200.
                            if (result.getCode() == 0) {
                                mUserAvatarUrl = result.getUrl();
                                GlideAppUtils.showGlideAvatarImage(getContext(),
                                        mUserAvatarUrl,
                                        rivUserAvatar);
                                // The cropped copy is deleted only on this success path, after the
                                // new URL has been taken.
                                if (deleteFile) {
                                    file.delete();
                                }
                                toast("上传成功");
                            } else {
                                toast("上传失败");
                            }
                        } catch (Exception ex) {
                            LogUtils.err(ex.toString());
                        }
                    }
                });
    }

    /**
     * 展示角色对话框
     */
    private void showRoleDialog() {
        // The list order sets the dialog positions, but only the selected text is kept, so
        // reordering the list does not change what is sent.
        List<String> roles = new ArrayList<>();
        roles.add("爸爸");
        roles.add("妈妈");
        roles.add("爷爷");
        roles.add("奶奶");
        roles.add("外公");
        roles.add("外婆");
        roles.add("哥哥");
        roles.add("姐姐");
        roles.add("老师");
        // Auto dismiss is off, so both callbacks dismiss the dialog themselves. Without either
        // call the dialog would stay open.
        new BottomHorizontalMenuDialog.Builder(getContext())
                .setList(roles)
                .setCancelable(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(true)
                .setListener(new BottomHorizontalMenuDialog.OnListener<String>() {

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String role) {
                        // Setting this text is all that a selection does; no other field records
                        // the role.
                        sbSelectRole.setRightText(role);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 展示性别对话框
     */
    private void showGenderDialog() {
        // Items are listed as 女 then 男, so positions 0 and 1 match iGender, and setSelect(iGender)
        // preselects the current gender. While iGender is still 0, the first item is preselected.
        new SelectDialog.Builder(getContext())
                .setTitle(R.string.gender)
                .setList("女", "男")
                .setSingleSelect()
                .setSelect(iGender)
                .setCancelable(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(true)
                .setListener(new SelectDialog.OnListener<String>() {

                    @Override
                    public void onSelected(BaseDialog dialog, HashMap<Integer, String> data) {
                        // With no selection the hint is shown and the dialog stays open, since
                        // auto dismiss is off.
                        if (data == null) {
                            toast(R.string.select_gender_hint);
                            return;
                        }
                        // The first value in the map is taken as the chosen label. For 男 this sets
                        // iGender to 1, so reopening the dialog preselects position 1.
                        String gender = data.values().iterator().next();
                        iGender = !TextUtils.equals("女", gender) ? 1 : 0;
                        sbGender.setRightText(gender);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
