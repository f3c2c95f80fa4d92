/*
 * Loads the current user's family-group record and the guarder's details, shows avatar, name,
 * gender and age in setting rows, and lets the user edit each one. initData fires both GET
 * requests together: queryMyFamily sets isFirstBindPerson and queryGuarderInfo fills the rows and
 * the shared fields iGuarderId, mUserAvatarUrl and iGender. Edits go through onClick, which
 * refuses every action unless isFirstBindPerson is true, then through a dialog or the pick, crop
 * and upload chain, and each ends in updateGuarder. updateGuarder posts one changed field keyed by
 * iGuarderId and caches the returned avatar and name in MMKV.
 */
package com.belriria.keeperclient.ui.activity;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.GuarderDetailApi;
import com.belriria.keeperclient.http.api.QueryMyFamilyApi;
import com.belriria.keeperclient.http.api.UpdateGuarderApi;
import com.belriria.keeperclient.http.api.UploadApi;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.ui.dialog.InputDialog;
import com.belriria.keeperclient.ui.dialog.SelectDialog;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.SettingBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.model.FileContentResolver;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public final class NursePersonInfoActivity extends AppActivity {

    RoundedImageView rivUserAvatar;
    SettingBar sbUsername;
    SettingBar sbGender;
    SettingBar sbAge;
    /**
     * Holds 0 until queryGuarderInfo succeeds; updateGuarder sends it as the id of every update,
     * so edits made before the detail loads carry 0.
     */
    int iGuarderId;
    /**
     * Set from the detail response or from a finished upload; updateGuarder(1) sends whatever
     * value it holds at call time.
     */
    String mUserAvatarUrl;
    int iGender;
    /**
     * Stays false until the family query returns a member mobile equal to the stored login mobile,
     * so clicks are refused while that request is pending or if it fails.
     */
    boolean isFirstBindPerson;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nurse_person_info;
    }

    @Override
    protected void initView() {
        rivUserAvatar = findViewById(R.id.riv_user_avatar);
        sbUsername = findViewById(R.id.sb_username);
        sbGender = findViewById(R.id.sb_gender);
        sbAge = findViewById(R.id.sb_age);

        // The avatar and the camera icon share one case in onClick, so both open the picture
        // picker.
        setOnClickListener(R.id.riv_user_avatar, R.id.iv_camera,
                R.id.sb_username, R.id.sb_gender, R.id.sb_age);
    }

    /**
     * The two requests are independent and may finish in either order; nothing here waits for one
     * before the other.
     */
    @Override
    protected void initData() {
        //查询自己所属的家庭组信息
        queryMyFamily();

        //查询守护者/监护人信息
        queryGuarderInfo();
    }

    /**
     * 查询自己所属的家庭组信息
     */

    @CheckNet
    private void queryMyFamily() {
        QueryMyFamilyApi api = new QueryMyFamilyApi();
        EasyHttp.get(this)
                .api(api)
                .request(new HttpCallback<HttpData<QueryMyFamilyApi.QueryMyFamilyModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<QueryMyFamilyApi.QueryMyFamilyModel> result, boolean cached) {
                        try {
                            if(result.getCode() == 200){
                                QueryMyFamilyApi.QueryMyFamilyModel data = result.getData();
                                if(data != null){
                                    QueryMyFamilyApi.QueryMyFamilyModel.MemberDetailDtoModel memberDetailDto = data.getMemberDetailDto();
                                    if(memberDetailDto != null){
                                        String mobile = memberDetailDto.getMobile();
                                        String loginMobile = MMKVUtils.get().getString("LoginMobile", "");
                                        // TextUtils.equals also treats two null values as equal,
                                        // so a missing mobile on both sides counts as a match.
                                        isFirstBindPerson = TextUtils.equals(mobile, loginMobile);
                                    }
                                }
                            }else{
                                // A non-200 code is either an expired login, as decided by
                                // CommonUtils.haveLogin, which sends the user back to login, or an
                                // error whose server message is shown.
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception thrown while reading the response is only logged, and
                            // isFirstBindPerson keeps its previous value.
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    /**
     * 查询监护人/守护者信息
     */
    @CheckNet
    private void queryGuarderInfo() {
        GuarderDetailApi api = new GuarderDetailApi();
        EasyHttp.get(this)
                .api(api)
                .request(new HttpCallback<HttpData<GuarderDetailApi.GuarderDetailModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<GuarderDetailApi.GuarderDetailModel> result, boolean cached) {
                        try {
                            if(result.getCode() == 200){
                                GuarderDetailApi.GuarderDetailModel data = result.getData();
                                if(data != null){
                                    iGuarderId = data.getId();
                                    mUserAvatarUrl = data.getImage();
                                    GlideAppUtils.showGlideAvatarImage(getContext(),mUserAvatarUrl,rivUserAvatar);

                                    String name = data.getName();
                                    if(!TextUtils.isEmpty(name)){
                                        sbUsername.setRightText(name);
                                    }

                                    String sex = data.getSex();
                                    if(!TextUtils.isEmpty(sex)){
                                        // A non-numeric sex throws NumberFormatException, which
                                        // skips the age row and the MMKV writes below and lands in
                                        // the catch.
                                        iGender =Integer.parseInt(sex);
                                        // Any value other than 0 shows the second label; for
                                        // example "1" and "2" both display it.
                                        sbGender.setRightText(iGender == 0 ? "女":"男");
                                    }

                                    String age = data.getAge();
                                    if(!TextUtils.isEmpty(age)){
                                        sbAge.setRightText(age);
                                    }

                                    // Both keys are written even when the name or image is empty
                                    // or null, overwriting earlier cached values.
                                    MMKVUtils.get().setString("ImageAvatar",mUserAvatarUrl);
                                    MMKVUtils.get().setString("Nickname",name);
                                }
                            }else{
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The check comes before the switch, so it covers the avatar, name, gender and age rows
        // alike.
        if(!isFirstBindPerson){
            toast("您不是第一绑定人不能操作哦！");
            return;
        }
        switch (view.getId()) {
            case R.id.riv_user_avatar:
            case R.id.iv_camera:
                // Only the first picked path is used, and it goes to cropping before upload.
                SelectPictureActivity.start(this, data -> cropImageFile(new File(data.get(0))));
                break;
            case R.id.sb_username:
                showUpdateInfoDialog(0);
                break;
            case R.id.sb_gender:
                showGenderDialog();
                break;
            case R.id.sb_age:
                showUpdateInfoDialog(1);
                break;
        }
    }

    /**
     * 显示性别选择对话框
     */
    private void showGenderDialog() {
        // The array order must match iGender's meaning, because setSelect(iGender) uses it as the
        // index of the preselected item.
        String[] genders = new String[]{"女", "男"};
        new SelectDialog.Builder(getContext())
                .setTitle(R.string.gender)
                .setList(genders)
                .setSingleSelect()
                .setSelect(iGender)
                .setCancelable(true)
                .setAutoDismiss(false) // 设置点击按钮后不要自动关闭对话框
                .setCanceledOnTouchOutside(true)
                .setListener(new SelectDialog.OnListener<String>() {

                    @Override
                    public void onSelected(BaseDialog dialog, HashMap<Integer, String> data) {
                        // With auto-dismiss off, returning here leaves the dialog open so the user
                        // can still pick.
                        if(data == null){
                            toast(R.string.select_gender_hint2);
                            return;
                        }

                        String gender = data.values().iterator().next();
                        // Any label that is not the first maps to 1; the map's first value is read
                        // again rather than reusing gender.
                        iGender = TextUtils.equals(data.values().iterator().next(),"女")?0:1;
                        sbGender.setRightText(gender);
                        // The row is updated before the request runs and is not reverted if the
                        // update fails.
                        updateGuarder(3);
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
     * 显示修改信息的对话框
     */
    private void showUpdateInfoDialog(final int type) {
        String currentText;
        if(type == 0){
            currentText = sbUsername.getRightText().toString();
        }else{
            currentText = sbAge.getRightText().toString();
        }

        new InputDialog.Builder(getContext())
                .setTitle(type == 0? R.string.name : R.string.age)
                .setContent(TextUtils.isEmpty(currentText)?"":currentText)
                .setHint(type == 0? R.string.input_name_hint2 : R.string.input_age_hint2)
                .setInputRegex(type == 0?"[[\\u4e00-\\u9fa5]|[a-zA-Z]|\\d]*":"\\d{1,3}")
                .setCancelable(false)
                .setAutoDismiss(false) // 设置点击按钮后不要自动关闭对话框
                .setCanceledOnTouchOutside(false)
                .setListener(new InputDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        // An empty entry shows the hint again and keeps the non-cancelable dialog
                        // open.
                        if (TextUtils.isEmpty(content)) {
                            toast(type == 0? R.string.input_name_hint2 : R.string.input_age_hint2);
                            return;
                        }
                        toast(content);
                        // The row text is set first because updateGuarder reads the new value back
                        // from the row, not from content.
                        if(type == 0){
                            sbUsername.setRightText(content);
                        }else{
                            sbAge.setRightText(content);
                        }
                        updateGuarder(type == 0? 2 : 4);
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
     * 裁剪图片
     */
    private void cropImageFile(final File sourceFile) {
        PictureCropActivity.start(this, sourceFile, 1, 1, new PictureCropActivity.OnCropListener() {

            @Override
            public void onSucceed(Uri fileUri, String fileName) {
                File file;
                // From Android Q on, the crop result is wrapped in EasyHttp's FileContentResolver
                // so it can be passed as a File; earlier versions turn the URI into a File and
                // fall back to the raw string if it cannot be parsed as a URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    file = new FileContentResolver(getContext(), fileUri, fileName);
                } else {
                    try {
                        file = new File(new URI(fileUri.toString()));
                    } catch (URISyntaxException e) {
                        file = new File(fileUri.toString());
                    }
                }
                // true marks the cropped copy for deletion once the upload succeeds.
                uploadCropPicture(file, true);
            }

            @Override
            public void onError(String details) {
                // When cropping fails, the original picked file is uploaded, and false keeps it on
                // disk.
                uploadCropPicture(sourceFile, false);
            }
        });
    }

    /**
     * 上传裁剪后的图片
     */
    @CheckNet
    private void uploadCropPicture(final File file, final boolean deleteFile) {
        UploadApi api = new UploadApi();
        api.setFile(file);
        EasyHttp.post(this)
                .api(api)
                .request(new HttpCallback<HttpData<UploadApi.UploadModel>>(this) {

                    @Override
                    public void onSucceed(HttpData<UploadApi.UploadModel> data) {
                        try {
                            // This response counts code 0 as success, while the other requests
                            // here check for 200.
                            if(data.getCode() == 0){
                                mUserAvatarUrl = data.getUrl();
                                GlideAppUtils.showGlideAvatarImage(getContext(), mUserAvatarUrl, rivUserAvatar);

                                // Only the cropped copy is removed; the result of delete is
                                // ignored. updateGuarder(1) then sends the new mUserAvatarUrl.
                                if (deleteFile) {
                                    file.delete();
                                }

                                //更新监护人/守护者头像数据
                                updateGuarder(1);
                                toast("上传成功");

                            }else {
                                // Every non-zero code gets the same message, with no login-expiry
                                // handling.
                                toast("上传失败");
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }

                });
    }

    /**
     * 更新监护人/守护者
     * type 1、更新头像;  2、更新名称;   3、更新性别;  4、更新年龄
     */
    @CheckNet
    final void updateGuarder(int type) {
        // Each request carries the id plus at most one field; a type outside 1 to 4 sends the id
        // alone.
        UpdateGuarderApi api = new UpdateGuarderApi();
        api.setId(iGuarderId);
        if(type == 1){
            api.setImage(mUserAvatarUrl);
        }else if (type == 2){
            // The name and age come from the row text, which the input dialog set just before
            // calling this method.
            api.setName(sbUsername.getRightText().toString());
        }else if (type == 3){
            api.setSex(iGender);
        }else if (type == 4){
            api.setAge(sbAge.getRightText().toString());
        }
        EasyHttp.post(this)
                .api(api)
                .request(new HttpCallback<HttpData<UpdateGuarderApi.UpdateGuarderModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<UpdateGuarderApi.UpdateGuarderModel> result, boolean cached) {
                        try {
                            if(result.getCode() == 200){
                                 UpdateGuarderApi.UpdateGuarderModel data = result.getData();
                                 if(data != null){
                                     // The cache is refreshed from the server's copy, so on
                                     // success it reflects what the server stored rather than the
                                     // local rows.
                                     MMKVUtils.get().setString("ImageAvatar",data.getImageAvatar());
                                     MMKVUtils.get().setString("Nickname",data.getName());
                                 }
                            }else{
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                }
                            }
                            // The server message is shown on success and on failure alike, so an
                            // expired login produces two toasts.
                            toast(result.getMessage());
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });

    }
}
