/*
 * Shows one family member's details (avatar, role, a permission switch, admin handover and unbind
 * or removal) and sends each change to the server through EasyHttp POST requests. initData reads
 * role flags and values from the launching Intent's extras and uses them to decide what is
 * visible, enabled and checked. onClick then routes taps to pickers and dialogs, and their
 * callbacks start the requests. The avatar goes through a fixed chain: select picture, crop,
 * upload, then updateMemberDetail(1), with sUserAvatarUrl carrying the URL between steps.
 * Successful update, removal, handover and permission requests post MessageBusModel(100) on the
 * default EventBus, and removal, handover and unbinding also close this screen.
 */
package com.belriria.keeperclient.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.BottomMenuItemModel;
import com.belriria.keeperclient.http.api.CancelBindDeviceApi;
import com.belriria.keeperclient.http.api.MemberDetailApi;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.http.api.PermissionFamilyMemberApi;
import com.belriria.keeperclient.http.api.RemoveFamilyMemberApi;
import com.belriria.keeperclient.http.api.ReserveManagerApi;
import com.belriria.keeperclient.http.api.UpdateMemberDetailApi;
import com.belriria.keeperclient.http.api.UploadApi;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.ui.dialog.BottomHorizontalMenuDialog;
import com.belriria.keeperclient.ui.dialog.BottomVerticalMenuDialog;
import com.belriria.keeperclient.ui.dialog.InputDialog;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.SettingBar;
import com.belriria.keeperclient.widget.SwitchButton;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.model.FileContentResolver;
import com.makeramen.roundedimageview.RoundedImageView;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人信息
 * 用作：家庭成员的详细信息
 */
public final class AccountInfoActivity extends AppActivity {

    // 是否拥有
    private boolean isOwnYou;
    // 登录是否是管理员
    private boolean isLoginAdmin;
    // 要修改对象是否是管理员
    private boolean isOwnYouAdmin;
    // 要修改对象成员Id
    private int familyMemberId;
    // 角色
    String sRoleName;
    // 头像Url
    String sUserAvatarUrl;
    // 个人头像
    RoundedImageView mRivUserAvatar;
    // 角色设置栏
    SettingBar sbRole;
    //  切换按钮
    SwitchButton sbFirstSwitch;
    // 管理员特权
    private AppCompatTextView tvPrivilegeMove;
    // 解除绑定
    private AppCompatTextView tvRemoveBindDevice;
    // 设置管理员
    private AppCompatTextView tvOwnAdmin;
    // 交接对象
    private List<BottomMenuItemModel> menuItemModels;

    /**
     * Starts this screen with the given extras; a null bundle is allowed, but then initData skips
     * all setup and the flags keep their false and zero defaults.
     */
    public static void start(BaseActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, AccountInfoActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Launched through the caller's own startActivity, so this screen joins the caller's task.
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_info;
    }

    @Override
    protected void initView() {
        // 头像
        mRivUserAvatar = findViewById(R.id.riv_user_avatar);
        // 角色
        sbRole = findViewById(R.id.sb_role);
        // 切换按钮
        sbFirstSwitch = findViewById(R.id.sb_first_switch);
        // 转交特权
        tvPrivilegeMove = findViewById(R.id.tv_privilege_move);
        // 解除绑定
        tvRemoveBindDevice = findViewById(R.id.tv_remove_bind_device);
        // 成为管理员
        tvOwnAdmin = findViewById(R.id.tv_own_admin);

        // Only these four views get the shared click handler; the switch is wired separately in
        // initData through a checked-change listener.
        setOnClickListener(R.id.riv_user_avatar, R.id.sb_role, R.id.rl_admin_privilege, R.id.tv_remove_bind_device);
    }

    @Override
    protected void initData() {
        // Every value below comes from extras; a missing key falls back to the given default, for
        // example false for each flag and 0 for FamilyMemberId.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isOwnYou = bundle.getBoolean("isOwnYou", false);
            isLoginAdmin = bundle.getBoolean("LoginAdmin", false);
            isOwnYouAdmin = bundle.getBoolean("OwnYouAdmin", false);
            familyMemberId = bundle.getInt("FamilyMemberId", 0);
            sUserAvatarUrl = bundle.getString("UserAvatarUrl","");
            sRoleName = bundle.getString("RoleName","");
            // Permission defaults to "1", so when the key is absent the switch for a non-admin
            // viewer starts checked.
            String sPermission = bundle.getString("Permission","1");
            // Left null when the MenuItemModels extra is absent; showPrivilegeDialog checks for
            // that before building its menu.
            menuItemModels = bundle.getParcelableArrayList("MenuItemModels");

            // 头像
            GlideAppUtils.showGlideAvatarImage(getContext(), sUserAvatarUrl, mRivUserAvatar);
            // 角色
            sbRole.setRightText(sRoleName);
            // 是否有切换按钮权限
            sbFirstSwitch.setEnabled(isLoginAdmin || isOwnYouAdmin);
            // 是否是管理员
            tvOwnAdmin.setVisibility(isLoginAdmin ? View.VISIBLE : View.GONE);
            // 切换按钮
            if (isLoginAdmin) {
                // When the logged-in user is admin the switch is always shown on, whatever
                // Permission holds.
                sbFirstSwitch.setChecked(true);
            } else {
                // Only the exact string "0" leaves the switch off; "1", an empty string or any
                // other value turns it on.
                sbFirstSwitch.setChecked(!TextUtils.equals("0", sPermission));
            }

            // 解除绑定按钮文字
            String sRemove;
            // Chooses the remove button text. With LoginAdmin true it reads as unbinding; with
            // only OwnYouAdmin true it reads as removing from the relatives circle. With neither
            // but isOwnYou true it again reads as unbinding, and otherwise the button is hidden.
            if (isLoginAdmin || isOwnYouAdmin) {
                sRemove = isLoginAdmin ? "解除绑定" : "移出亲友圈";
                tvRemoveBindDevice.setText(sRemove);
            }  else if (isOwnYou) {
                sRemove = "解除绑定";
                tvRemoveBindDevice.setText(sRemove);
            } else {
                // 隐藏按钮
                tvRemoveBindDevice.setVisibility(View.GONE);
            }
            // Logs both admin flags, since they drive most of the branches on this screen.
            LogUtils.info("isLoginAdmin: " + isLoginAdmin + ", isOwnYouAdmin: " + isOwnYouAdmin);
        }

        // 切换按钮
        sbFirstSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // For an admin viewer the switch is forced back on and no request is sent. Otherwise
            // the new state goes to the server as "1" for checked and "0" for unchecked.
            if (isLoginAdmin) {
                sbFirstSwitch.setChecked(true);
            } else {
                permissionFamilyMember(sbFirstSwitch.isChecked() ? "1" : "0");
            }
        });
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Avatar and role taps do nothing when OwnYouAdmin is true. The privilege row needs either
        // admin flag and otherwise shows a toast, while the remove button always opens its dialog.
        int viewId = view.getId();
        if (viewId == R.id.riv_user_avatar) {
            if (!isOwnYouAdmin) {
                // The picker returns a list of paths and only the first one is used; it is then
                // cropped and uploaded.
                SelectPictureActivity.start(this, list -> {
                    // 裁剪头像
                    LogUtils.info(list.get(0));
                    cropImageFile(new File(list.get(0)));
                });
            }
        } else if (viewId == R.id.sb_role) {
            if (!isOwnYouAdmin) {
                showRoleDialog();
            }
        } else if (viewId == R.id.rl_admin_privilege) {
            if (isLoginAdmin || isOwnYouAdmin) {
                showPrivilegeDialog();
            } else {
                toast("您不是管理员");
            }
        } else if (viewId == R.id.tv_remove_bind_device) {
            showRemoveBindDialog();
        }
    }

    /**
     * 更新成员信息
     */
    @CheckNet
    final void updateMemberDetail(final int type) {
        // Type 1 sends the current sUserAvatarUrl and type 2 sends the role text; any other value
        // sets neither field on the request.
        UpdateMemberDetailApi updateMemberDetailApi = new UpdateMemberDetailApi();
        if (type == 1) {
            //  更改头像
            updateMemberDetailApi.setImage(sUserAvatarUrl);
        } else if (type == 2){
            // 更改角色
            sRoleName = sbRole.getRightText().toString();
            // The role is read back from the setting bar, so showRoleDialog must set the bar text
            // before calling this method.
            updateMemberDetailApi.setRole(sRoleName);
        }
        // On code 200 the shown avatar or role is refreshed and an update event is posted. If
        // CommonUtils.haveLogin returns true for the code, the user is sent back to login; any
        // other code shows the server message. Exceptions in the callback are only logged.
        EasyHttp.post(this)
                .api(updateMemberDetailApi)
                .request(new HttpCallback<HttpData<MemberDetailApi.MemberDetailModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<MemberDetailApi.MemberDetailModel> data, boolean isCache) {
                        try {
                            if (data.getCode() == 200) {
                                if (type == 1) {
                                    // The callback reads the field at response time, so a later
                                    // upload that changes sUserAvatarUrl before this reply arrives
                                    // decides which image is shown.
                                    GlideAppUtils.showGlideAvatarImage(getContext(), sUserAvatarUrl, mRivUserAvatar);
                                } else {
                                    sbRole.setRightText(sRoleName);
                                }
                                // 通知更新
                                EventBus.getDefault().post(new MessageBusModel(100));
                            } else {
                                if (CommonUtils.haveLogin(data.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(data.getMessage());
                                }
                            }
                        } catch (Exception exception) {
                            LogUtils.err(exception.toString());
                        }
                    }
                });
    }

    /**
     * 移除家庭成员
     */
    @CheckNet
    private void removeFamilyMember() {
        RemoveFamilyMemberApi removeFamilyMemberApi = new RemoveFamilyMemberApi();
        // The member to remove is the FamilyMemberId extra, which is 0 when the key was absent.
        removeFamilyMemberApi.setFamilyMemberId(familyMemberId);

        EasyHttp.post(this)
                .api(removeFamilyMemberApi)
                .request(new HttpCallback<HttpData<RemoveFamilyMemberApi.RemoveFamilyMemberModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<RemoveFamilyMemberApi.RemoveFamilyMemberModel> data, boolean isCache) {
                        try {
                            if (data.getCode() == 200) {
                                // 通知更新
                                EventBus.getDefault().post(new MessageBusModel(100));
                                // Closes this screen only on success; on failure the user stays
                                // here with a toast or is sent to login.
                                finish();
                            } else {
                                if (CommonUtils.haveLogin(data.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(data.getMessage());
                                }
                            }
                        } catch (Exception exception) {
                            LogUtils.err(exception.toString());
                        }
                    }
                });
    }

    /**
     * 移除绑定
     */
    @CheckNet
    private void cancelBindDevice() {
        // The request is sent with no fields set on it.
        CancelBindDeviceApi cancelBindDeviceApi = new CancelBindDeviceApi();

        EasyHttp.post(this)
                .api(cancelBindDeviceApi)
                .request(new HttpCallback<HttpData<CancelBindDeviceApi.CancelBindDeviceModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<CancelBindDeviceApi.CancelBindDeviceModel> data, boolean isCache) {
                        try {
                            if (data.getCode() == 200) {
                                // 极光删除存储的alias信息
                                int nLoginId = MMKVUtils.get().getInt("MemberId", 0);
                                // Removes the JPush alias for that id through the application
                                // context, so the call does not hold a reference to this activity.
                                JPushInterface.deleteAlias(getContext().getApplicationContext(), nLoginId);
                                // 清理信息
                                MMKVUtils.get().setInt("MemberId", 0);
                                MMKVUtils.get().setString("ChannelName", "");
                                MMKVUtils.get().setString("LoginMobile", "");
                                MMKVUtils.get().setString("LoginPassword", "");
                                MMKVUtils.get().setString("LoginToken", "");
                                MMKVUtils.get().setString("DeviceAP", "");
                                // Opens the guide screen first, then closes the two home screens
                                // through ActivityManager and finally this one, so the guide
                                // screen is what remains in front.
                                startActivity(GuideActivity.class);
                                // 关闭主页
                                ActivityManager.getInstance().finishActivity(CareRelativeFriendActivity.class);
                                ActivityManager.getInstance().finishActivity(MainActivity.class);
                                finish();
                            } else {
                                if (CommonUtils.haveLogin(data.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(data.getMessage());
                                }
                            }
                        } catch (Exception exception) {
                            LogUtils.err(exception.toString());
                        }
                    }
                });
    }

    /**
     * 显示身份弹窗
     */
    private void showRoleDialog() {
        // Nine fixed role labels in a fixed order; position is not used, only the chosen text.
        List<String> menuItemList = new ArrayList<>();
        menuItemList.add("护工");
        menuItemList.add("女儿");
        menuItemList.add("儿子");
        menuItemList.add("孙子");
        menuItemList.add("孙女");
        menuItemList.add("侄子");
        menuItemList.add("侄女");
        menuItemList.add("朋友");
        menuItemList.add("老伴");
        BottomHorizontalMenuDialog.Builder builder = new BottomHorizontalMenuDialog.Builder(getContext());
        builder.setList(menuItemList)
                .setCancelable(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(true)
                .setListener(new BottomHorizontalMenuDialog.OnListener<String>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, String text) {
                        // The text is written to the bar before the request because
                        // updateMemberDetail(2) reads it from there. If the request fails, the bar
                        // keeps the new text.
                        sbRole.setRightText(text);
                        // 更新身份
                        updateMemberDetail(2);
                        // Auto-dismiss is off, so each listener branch dismisses the dialog
                        // itself.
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
     * 显示权限弹窗
     */
    private void showPrivilegeDialog() {
        // A null or empty handover list shows a toast and opens no dialog.
        if (menuItemModels == null || menuItemModels.size() <= 0) {
            toast("暂无交接对象");
            return;
        }
        BottomVerticalMenuDialog.Builder builder = new BottomVerticalMenuDialog.Builder(getContext());
        builder.setList(menuItemModels)
                .setCancelable(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(true)
                .setListener(new BottomVerticalMenuDialog.OnListener<BottomMenuItemModel>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, BottomMenuItemModel menuItemModel) {
                        // 转交管理
                        reserveManage(menuItemModel.getMenuId());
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
     * 转交管理员
     */
    @CheckNet
    private void reserveManage(int familyId) {
        ReserveManagerApi reserveManagerApi = new ReserveManagerApi();
        reserveManagerApi.setFamilyMemberId(familyId);

        EasyHttp.post(this)
                .api(reserveManagerApi)
                .request(new HttpCallback<HttpData<ReserveManagerApi.ReserveManagerModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<ReserveManagerApi.ReserveManagerModel> data, boolean isCache) {
                        try {
                            if (data.getCode() == 200) {
                                // 通知更新
                                EventBus.getDefault().post(new MessageBusModel(100));
                                finish();
                            } else {
                                if (CommonUtils.haveLogin(data.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(data.getMessage());
                                }
                            }
                        } catch (Exception exception) {
                            LogUtils.err(exception.toString());
                        }
                    }
                });
    }

    /**
     * 显示弹窗
     */
    private void showRemoveBindDialog() {
        String message;
        // isOwnYou is checked first. For example, with isOwnYou false and LoginAdmin true the
        // admin hint string is used, and with both false the relatives hint is formatted with
        // sRoleName.
        if (isOwnYou) {
            message = "解绑后，将不能再与设备联系确认解绑设备";
        } else if (isLoginAdmin) {
            message = getString(R.string.remove_bind_admin);
        } else {
            message = String.format(getString(R.string.remove_relative_friend_hint), sRoleName);
        }

        InputDialog.Builder builder = new InputDialog.Builder(getContext());
        // The same condition picks the title and confirm label. The unbind wording is used when
        // isOwnYou or LoginAdmin is true, and the removal title with a plain confirm label
        // otherwise.
        builder.setTitle((isOwnYou || isLoginAdmin) ? R.string.remove_bind_hint : R.string.remove_device)
                .setTextContent(message)
                .setConfirm(getString((isOwnYou || isLoginAdmin) ? R.string.unbind_device : R.string.sure))
                .setInputRegex("[\\u4e00-\\u9fa5]*")
                .setCancelable(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(true)
                .setListener(new InputDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        // Confirming unbinds the device when isOwnYou or LoginAdmin is true, and
                        // otherwise removes the member identified by familyMemberId.
                        if (isOwnYou || isLoginAdmin) {
                            // 解除绑定
                            cancelBindDevice();
                        } else {
                            // 移出亲友圈
                            removeFamilyMember();
                        }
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
     * 家人权限操作
     */
    @CheckNet
    private void permissionFamilyMember(final String permission) {
        PermissionFamilyMemberApi permissionFamilyMemberApi = new PermissionFamilyMemberApi();
        permissionFamilyMemberApi.setFamilyMemberId(familyMemberId);
        // Sends the member id and the "1" or "0" string built from the switch state in the
        // checked-change listener.
        permissionFamilyMemberApi.setPermission(permission);

        EasyHttp.post(this)
                .api(permissionFamilyMemberApi)
                .request(new HttpCallback<HttpData<PermissionFamilyMemberApi.PermissionFamilyMemberModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<PermissionFamilyMemberApi.PermissionFamilyMemberModel> data, boolean isCache) {
                        try {
                            if (data.getCode() == 200) {
                                // On success an update event is posted and the switch keeps the
                                // state the user set.
                                EventBus.getDefault().post(new MessageBusModel(100));
                                sbFirstSwitch.setChecked(sbFirstSwitch.isChecked());
                            } else {
                                if (CommonUtils.haveLogin(data.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    // On a failure that does not require login, the switch is set
                                    // to off whatever the user chose.
                                    sbFirstSwitch.setChecked(false);
                                    toast(data.getMessage());
                                }
                            }
                        } catch (Exception exception) {
                            LogUtils.err(exception.toString());
                        }
                    }
                });
    }

    /**
     * 裁剪头像
     *
     * @param sourceFile 源文件
     */
    private void cropImageFile(final File sourceFile) {
        // Crops the picked file. A successful crop uploads the result and then deletes it, while a
        // failed crop uploads the original source file and keeps it.
        PictureCropActivity.start(this, sourceFile, 1, 1, new PictureCropActivity.OnCropListener() {
            @Override
            public void onSucceed(Uri uri, String imagePath) {
                File file;
                // From API 29 the crop result is wrapped as a FileContentResolver over its Uri and
                // path. On older versions the Uri string is parsed into a file URI, and a
                // URISyntaxException falls back to using the raw string as a path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    file = new FileContentResolver(getContext(), uri, imagePath);
                } else {
                    try {
                        file = new File(new URI(uri.toString()));
                    } catch (URISyntaxException e) {
                        file = new File(uri.toString());
                    }
                }
                // 上传文件
                uploadCropPicture(file, true);
            }

            @Override
            public void onError(String details) {
                // deleteFile is false here so the user's original picture is never removed.
                uploadCropPicture(sourceFile, false);
            }
        });
    }

    /**
     * 上传图片
     *
     * @param file       上传的图片
     * @param deleteFile 是否删除图片
     */
    @CheckNet
    private void uploadCropPicture(final File file, final boolean deleteFile) {
        UploadApi uploadApi = new UploadApi();
        // Sends the file as the request body; the server reply carries the stored image URL.
        uploadApi.setFile(file);

        EasyHttp.post(this)
                .api(uploadApi)
                .request(new HttpCallback<HttpData<UploadApi.UploadModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<UploadApi.UploadModel> data) {
                        try {
                            if (data.getCode() == 0) {
                                // Stores the URL in the shared field before updateMemberDetail(1),
                                // which reads it when building its request.
                                sUserAvatarUrl = data.getUrl();
                                // 刷新头像
                                GlideAppUtils.showGlideAvatarImage(getContext(), sUserAvatarUrl, mRivUserAvatar);
                                // 是否删除上传的图片
                                if (deleteFile) {
                                    // The boolean returned by delete is ignored, so a file that
                                    // cannot be deleted still lets the member update go ahead.
                                    file.delete();
                                }

                                // 修改成员信息
                                updateMemberDetail(1);
                                toast("上传成功");
                            } else {
                                // A failed upload leaves sUserAvatarUrl and the shown avatar
                                // unchanged, and no member update is sent.
                                toast("上传失败");
                            }
                        } catch (Exception exception) {
                            LogUtils.err(exception.toString());
                        }
                    }
                });
    }

}
