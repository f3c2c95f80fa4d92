/*
 * Changes the signed-in user's login password. The old, new and repeated passwords are checked in
 * that order: each must be non-empty, 6 to 12 characters after trimming, and the repeat must match
 * the new one. Only then is a POST sent with the old and new values. On a 200 reply with data, the
 * new password is saved in MMKV. On a code that CommonUtils.haveLogin accepts, the user is sent
 * back to login. The server message is toasted in both cases, and a second link opens the
 * forgot-password screen.
 */
package com.belriria.keeperclient.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.UpdateLoginPasswordApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.PasswordEditText;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

public final class UpdateLoginPasswordActivity extends AppActivity {

    private PasswordEditText petLoginOldPassword;
    private PasswordEditText petLoginNewPassword;
    private PasswordEditText petReLoginNewPassword;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_login_password;
    }

    @Override
    protected void initView() {
        petLoginOldPassword = findViewById(R.id.pet_login_old_password);
        petLoginNewPassword = findViewById(R.id.pet_login_new_password);
        petReLoginNewPassword = findViewById(R.id.pet_re_login_new_password);

        // Both the finish button and the forgot-password link are handled in onClick below.
        setOnClickListener(R.id.tv_finish, R.id.tv_forget_password);
    }

    @Override
    protected void initData() {
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_finish) {
          updateLoginPassword();

        } else  if (id == R.id.tv_forget_password) {
            startActivity(ForgetPasswordActivity.class);
        }
    }

    /**
     * Each check returns at the first failure with one toast, so a tap shows at most one
     * validation message. Whitespace is trimmed before length is counted, so "  abc123  " passes
     * as six characters.
     */
    @CheckNet
    private void updateLoginPassword(){

        String oldPassword = petLoginOldPassword.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            toast(R.string.input_old_password_hint);
            return;
        }
        // The bounds are inclusive: lengths 6 and 12 pass, while 5 and 13 are rejected.
        if (oldPassword.length() < 6 || oldPassword.length() > 12) {
            toast(R.string.input_old_password2_hint);
            return;
        }

        String newPassword = petLoginNewPassword.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            toast(R.string.input_new_password_hint);
            return;
        }
        if (newPassword.length() < 6 || newPassword.length() > 12) {
            toast(R.string.input_old_password2_hint);
            return;
        }

        String reNewPassword = petReLoginNewPassword.getText().toString().trim();
        if (TextUtils.isEmpty(reNewPassword)) {
            toast(R.string.re_input_new_password_hint);
            return;
        }
        if (reNewPassword.length() < 6 || reNewPassword.length() > 12) {
            toast(R.string.input_old_password2_hint);
            return;
        }

        // This comparison runs only after both values passed their own checks. A mismatch such as
        // "abc123" against "abc124" stops here, before any network call.
        if(!TextUtils.equals(newPassword, reNewPassword)){
            toast(R.string.login_password_differ);
            return;
        }

        UpdateLoginPasswordApi updateLoginPasswordApi = new UpdateLoginPasswordApi();
        updateLoginPasswordApi.setOldPassword(oldPassword);
        updateLoginPasswordApi.setNewPassword(newPassword);


        // The anonymous callback captures newPassword from this method, which is why the value
        // saved on success is the trimmed input.
        EasyHttp.post(this)
                .api(updateLoginPasswordApi)
                .request(new HttpCallback<HttpData<UpdateLoginPasswordApi.UpdateLoginPasswordModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<UpdateLoginPasswordApi.UpdateLoginPasswordModel> result, boolean fromCache) {
                        try{
                            // Only a 200 code with a non-null data model updates the saved
                            // password. A 200 with null data leaves storage unchanged but still
                            // toasts the message.
                            if(result.getCode()==200){
                                UpdateLoginPasswordApi.UpdateLoginPasswordModel loginPasswordModel = result.getData();
                                if(loginPasswordModel!=null){
                                    MMKVUtils.get().setString("LoginPassword", newPassword);
                                }
                            }else{
                                // Codes for which haveLogin returns true send the user back to the
                                // login screen with an expiry toast. Other error codes get only
                                // the server message below.
                                if(CommonUtils.haveLogin(result.getCode())){
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                }
                            }
                            // This runs for success and failure alike, so an expired session
                            // produces two toasts in a row.
                            toast(result.getMessage());
                        }catch (Exception e){
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }
}
