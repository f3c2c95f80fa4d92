/*
 * Shows the care circle screen: the admin's card at the top and one row per care friend below it,
 * filled from the family query. The list is rebuilt whenever a message with key 100 arrives. Each
 * annotated method (queryMemberDetail, queryMyFamily, onClick) builds a JoinPoint, caches its
 * method annotation in a static field on first use, and hands off to an advice method. For
 * requests the advice checks connectivity, and for onClick it checks click timing; it then calls
 * the matching body method. The network callback fills the shared fields that later clicks pack
 * into a Bundle for AccountInfoActivity, and admin status is read back from whether mTvUserStatus
 * is visible.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Application;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.CheckNetAspect;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.aop.SingleClickAspect;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.BottomMenuItemModel;
import com.belriria.keeperclient.http.api.MemberDetailApi;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.http.api.QueryMyFamilyApi;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.utils.ToastUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.CodeSignature;
import org.aspectj.runtime.reflect.Factory;

/**
 * Activity whose admin flag lives in view visibility: tv_user_status visible means the logged-in
 * mobile matched the admin's mobile in the last successful family query.
 */
public final class CareRelativeFriendActivity extends AppActivity {
    /**
     * Static join point parts and annotations are shared by all instances; initJoinPoints fills
     * the parts, while each annotation field stays null until its method first runs.
     */
    private static JoinPoint.StaticPart memberJoinPoint = null;
    private static Annotation memberAnnotation;

    private static JoinPoint.StaticPart queryMyFamilyJoinPoint = null;
    private static Annotation queryMyFamilyAnnotation;

    private static JoinPoint.StaticPart onClickJoinPoint = null;
    private static Annotation onClickAnnotation;

    static {
        // Must run before any wrapper call, because makeJP reads these static parts; the static
        // initializer guarantees this.
        initJoinPoints();
    }

    /**
     * Set by the network callbacks and read by the click handlers, so before a successful query
     * they hold Java defaults (0 and null).
     */
    int familyMemberId;
    String sUserAvatarUrl, sRoleName, sPermission;
    /**
     * A single final list that each family query clears and refills; the same instance is put into
     * every Bundle sent to AccountInfoActivity.
     */
    final ArrayList<BottomMenuItemModel> bottomMenuItemModels = new ArrayList<>();

    private static void initJoinPoints() {
        // Each makeSJP describes a method execution from the method name, declaring type,
        // parameter types, parameter names and return type, for use by the wrappers below.
        Factory factory = new Factory("CareRelativeFriendActivity.java", CareRelativeFriendActivity.class);
        memberJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "queryMemberDetail", "com.belriria.keeperclient.ui.activity.CareRelativeFriendActivity", "", "", "", "void"), 86);
        queryMyFamilyJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "queryMyFamily", "com.belriria.keeperclient.ui.activity.CareRelativeFriendActivity", "", "", "", "void"), 125);
        onClickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.belriria.keeperclient.ui.activity.CareRelativeFriendActivity", "android.view.View", "view", "", "void"), 236);
    }

    /**
     * 查询成员详情
     */
    @CheckNet
    private void queryMemberDetail() {
        try {
            // The activity serves as both this and target, with no arguments, since
            // queryMemberDetail takes none.
            JoinPoint joinPoint = Factory.makeJP(memberJoinPoint, this, this);
            Annotation annotation = memberAnnotation;
            // Looked up by reflection only on the first call; getDeclaredMethod also finds private
            // methods, and two racing threads would just store the same annotation.
            if (annotation == null) {
                annotation = CareRelativeFriendActivity.class.getDeclaredMethod("queryMemberDetail").getAnnotation(CheckNet.class);
                memberAnnotation = annotation;
            }
            // The advice decides whether the request body runs at all.
            queryMemberDetailAdvice(this, joinPoint, CheckNetAspect.aspectOf(), (ProceedingJoinPoint) joinPoint, (CheckNet) annotation);
        } catch (Throwable throwable) {
            // rethrow passes checked exceptions such as NoSuchMethodException up unchanged, even
            // though this method declares none.
            throw rethrow(throwable);
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        try {
            // The clicked view is the only join point argument; onClickAdvice reads it back
            // through getArgs to build the click key.
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
            Annotation annotation = onClickAnnotation;
            if (annotation == null) {
                annotation = CareRelativeFriendActivity.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                onClickAnnotation = annotation;
            }
            onClickAdvice(this, view, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Bound in initView; the callbacks write into these views, so a response handled before
     * initView would hit null views and be swallowed by the catch below.
     */
    RoundedImageView mRivUserAvatar;
    AppCompatTextView mTvUserRole, mTvUserMobile, mTvUserStatus, mTvInviteJoin;
    LinearLayoutCompat llRelativeFriendGroup;
    private LinearLayoutCompat llApplyJoinRelativeFriend;

    /**
     * Skips the body and shows a toast only when the application and ConnectivityManager are both
     * available and there is no connected active network. If either is null, the check is skipped
     * and the request is sent anyway. The joinPoint, aspect and annotation parameters are not
     * read.
     */
    private static final void queryMemberDetailAdvice(CareRelativeFriendActivity activity, JoinPoint joinPoint, CheckNetAspect checkNetAspect, ProceedingJoinPoint proceedingJoinPoint, CheckNet checkNet) {
        // 判断当前有没有网络，如果没有网络，就不执行方法代码
        ConnectivityManager connectivityManager;
        NetworkInfo activeNetwork;
        Application application = ActivityManager.getInstance().getApplication();
        if (application != null) {
            connectivityManager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork == null || !activeNetwork.isConnected()) { // 网络未连接
                    ToastUtils.showToast(R.string.common_network_error);
                    return;
                }
            }
        }
        queryMemberDetailBody(activity, proceedingJoinPoint);
    }

    /**
     * Posts MemberDetailApi and fills the admin card on code 200. Unlike the family query, it sets
     * neither sPermission nor the visibility of the status badge and invite button.
     */
    private static final void queryMemberDetailBody(CareRelativeFriendActivity activity, ProceedingJoinPoint proceedingJoinPoint) {
        MemberDetailApi memberDetailApi = new MemberDetailApi();
        EasyHttp.post(activity).api(memberDetailApi).request(new HttpCallback<HttpData<MemberDetailApi.MemberDetailModel>>(activity) {

            @Override
            public void onSucceed(HttpData<MemberDetailApi.MemberDetailModel> result, boolean cache) {
                try {
                    // Code 200 is success. Any other code is passed to CommonUtils.haveLogin; when
                    // that returns true the user is sent back to login, and otherwise the server
                    // message is shown.
                    if (result.getCode() == 200) {
                        MemberDetailApi.MemberDetailModel data = result.getData();
                        // A 200 response with null data changes nothing.
                        if (data != null) {
                            activity.familyMemberId = data.getFamilyMemberId();
                            activity.sUserAvatarUrl = data.getImage();
                            GlideAppUtils.showGlideAvatarImage(activity.getContext(), activity.sUserAvatarUrl, activity.mRivUserAvatar);
                            activity.sRoleName = data.getRole();
                            activity.mTvUserRole.setText(activity.sRoleName);
                            activity.mTvUserMobile.setText(data.getMobile());
                        }
                    } else if (CommonUtils.haveLogin(result.getCode())) { // 登录已失效，返回登录
                        CommonUtils.backLogin(activity.getContext());
                        activity.toast("登录已过期");
                    } else { // 其他错误
                        activity.toast(result.getMessage());
                    }
                } catch (Exception e) {
                    // Any exception in the handler is logged, not rethrown, so a malformed
                    // response can leave the card partly updated.
                    LogUtils.err(e.toString());
                }
            }

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_care_relative_friend;
    }

    @Override
    protected void initView() {
        // These IDs come from activity_care_relative_friend; the rows added later are built in
        // code, not from this layout.
        mRivUserAvatar = findViewById(R.id.riv_user_avatar);
        mTvUserRole = findViewById(R.id.tv_user_role);
        mTvUserMobile = findViewById(R.id.tv_user_mobile);
        mTvUserStatus = findViewById(R.id.tv_user_status);
        mTvInviteJoin = findViewById(R.id.tv_invite_join);
        llRelativeFriendGroup = findViewById(R.id.ll_relative_friend_group);
        llApplyJoinRelativeFriend = findViewById(R.id.ll_apply_join_relative_friend);
        // Both the account card and the invite button route their clicks to this activity's
        // onClick.
        setOnClickListener(
                R.id.rl_account_info,
                R.id.tv_invite_join
        );
    }

    @Override
    protected void initData() {
        // Loads once on start; later reloads come only through onReceiveMessageEvent.
        queryMyFamily();
    }

    @CheckNet
    private void queryMyFamily() {
        try {
            JoinPoint joinPoint = Factory.makeJP(queryMyFamilyJoinPoint, this, this);
            Annotation annotation = queryMyFamilyAnnotation;
            if (annotation == null) {
                annotation = CareRelativeFriendActivity.class.getDeclaredMethod("queryMyFamily").getAnnotation(CheckNet.class);
                queryMyFamilyAnnotation = annotation;
            }
            queryMyFamilyAdvice(this, joinPoint, CheckNetAspect.aspectOf(), (ProceedingJoinPoint) joinPoint, (CheckNet) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Same connectivity gate as queryMemberDetailAdvice: it returns early only on a confirmed
     * missing or disconnected network.
     */
    private static final void queryMyFamilyAdvice(CareRelativeFriendActivity activity, JoinPoint joinPoint, CheckNetAspect checkNetAspect, ProceedingJoinPoint proceedingJoinPoint, CheckNet checkNet) {
        // 判断当前有没有网络，如果没有网络，就不执行方法代码
        {
            ConnectivityManager connectivityManager;
            NetworkInfo activeNetwork;
            Application application = ActivityManager.getInstance().getApplication();
            if (application != null) {
                connectivityManager = ContextCompat.getSystemService(application, ConnectivityManager.class);
                if (connectivityManager != null) {
                    activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork == null || !activeNetwork.isConnected()) { // 网络未连接
                        ToastUtils.showToast(R.string.common_network_error);
                        return;
                    }
                }
            }
            queryMyFamilyBody(activity, proceedingJoinPoint);
        }
    }

    /**
     * GETs QueryMyFamilyApi, fills the admin card from memberDetailDto, then rebuilds one row per
     * entry of memberDetailDtoList.
     */
    private static final void queryMyFamilyBody(CareRelativeFriendActivity activity, ProceedingJoinPoint proceedingJoinPoint) {
        QueryMyFamilyApi queryMyFamilyApi = new QueryMyFamilyApi();
        EasyHttp.get(activity).api(queryMyFamilyApi).request(new HttpCallback<HttpData<QueryMyFamilyApi.QueryMyFamilyModel>>(activity) {

            @Override
            public void onSucceed(HttpData<QueryMyFamilyApi.QueryMyFamilyModel> result, boolean cache) {
                try {
                    if (result.getCode() == 200) {
                        QueryMyFamilyApi.QueryMyFamilyModel data = result.getData();
                        if (data != null) {
                            // The stored login mobile is compared by value with each mobile below
                            // to decide which card and row belong to the current user.
                            final String sLoginMobile = MMKVUtils.get().getString("LoginMobile", "");
                            // 管理员详情
                            QueryMyFamilyApi.QueryMyFamilyModel.MemberDetailDtoModel memberDetailDto = data.getMemberDetailDto();
                            if (memberDetailDto != null) {
                                activity.familyMemberId = memberDetailDto.getFamilyMemberId();
                                activity.sUserAvatarUrl = memberDetailDto.getImage();
                                GlideAppUtils.showGlideAvatarImage(activity.getContext(), activity.sUserAvatarUrl, activity.mRivUserAvatar);
                                activity.sRoleName = memberDetailDto.getRole();
                                activity.sPermission = memberDetailDto.getPermission();
                                String sMobile = memberDetailDto.getMobile();
                                activity.mTvUserRole.setText(activity.sRoleName);
                                activity.mTvUserMobile.setText(sMobile);
                                // A match means the logged-in user is the admin: the badge and
                                // invite button are shown. That visibility is what onClickBody and
                                // the row listeners later test as the admin flag.
                                if (TextUtils.equals(sMobile, sLoginMobile)) {
                                    activity.mTvUserStatus.setVisibility(View.VISIBLE);
                                    activity.mTvInviteJoin.setVisibility(View.VISIBLE);
                                } else {
                                    activity.mTvUserStatus.setVisibility(View.GONE);
                                    activity.mTvInviteJoin.setVisibility(View.GONE);
                                }
                            }
                            // 关怀好友
                            List<QueryMyFamilyApi.QueryMyFamilyModel.MemberDetailDtoModel> memberDetailDtoList = data.getMemberDetailDtoList();
                            // Both the model list and the row views are cleared before
                            // rebuilding, so a refresh triggered by message key 100 does not
                            // duplicate entries, and an emptied circle shows no rows.
                            activity.bottomMenuItemModels.clear();
                            activity.llRelativeFriendGroup.removeAllViews();
                            // With a null or empty list the loop is skipped, and the cleared
                            // container stays empty.
                            if (memberDetailDtoList != null && memberDetailDtoList.size() > 0) {
                                int dataSize = memberDetailDtoList.size();
                                // 分割线的数量是关怀好友数 - 1
                                for (int i = 0, count = dataSize - 1; i <= count; i++) {
                                    QueryMyFamilyApi.QueryMyFamilyModel.MemberDetailDtoModel memberDetailDtoModel = memberDetailDtoList.get(i);
                                    int familyMemberId = memberDetailDtoModel.getFamilyMemberId();
                                    String memberDetailImage = memberDetailDtoModel.getImage();
                                    String memberDetailRole = memberDetailDtoModel.getRole();
                                    String memberPermission = memberDetailDtoModel.getPermission();
                                    String memberDetailMobile = memberDetailDtoModel.getMobile();
                                    // One model per row, kept in list order; the whole list is
                                    // passed on when any row or the card opens
                                    // AccountInfoActivity.
                                    BottomMenuItemModel bottomMenuItemModel = new BottomMenuItemModel(familyMemberId, memberDetailImage, memberDetailRole, memberDetailMobile);
                                    activity.bottomMenuItemModels.add(bottomMenuItemModel);
                                    boolean isMe = TextUtils.equals(memberDetailMobile, sLoginMobile);
                                    // rootType 0 puts the row in llRelativeFriendGroup and gives
                                    // it the account-info click. The helpers below add their views
                                    // into the returned layout, so this call comes first.
                                    RelativeLayout rootRelativeLayout = activity.addRootView(0, familyMemberId, memberDetailImage, memberDetailRole, memberPermission, isMe);
                                    // Role, badge and mobile position themselves by the IDs
                                    // riv_relative_friend_avatar and tv_relative_friend_role.
                                    // Every row reuses these IDs, but each row's RelativeLayout
                                    // resolves them among its own children.
                                    activity.addUserAvatar(rootRelativeLayout, memberDetailImage);
                                    activity.addUserRole(rootRelativeLayout, memberDetailRole);
                                    // Only the current user's own row gets the "我" badge next to
                                    // the role.
                                    if (isMe) {
                                        activity.addStatus(rootRelativeLayout);
                                    }
                                    activity.addUserMobile(rootRelativeLayout, memberDetailMobile);
                                    activity.addRightArrows(rootRelativeLayout);
                                    if (i != count) {
                                        activity.addHorizontalDivider(0);
                                    }
                                }
                            }
                        }
                    } else if (CommonUtils.haveLogin(result.getCode())) { // 登录已失效，返回登录
                        CommonUtils.backLogin(activity.getContext());
                        activity.toast("登录已过期");
                    } else { // 其他错误
                        activity.toast(result.getMessage());
                    }
                } catch (Exception e) {
                    LogUtils.err(e.toString());
                }
            }

        });
    }

    /**
     * Builds a key like "DeclaringType.onClick(view)" and drops the click if it comes within
     * singleClick.value() ms of the last accepted click with the same key. For example, with a
     * value of 1000, clicks on one view at 5000 and 5400 ms run the first and drop the second,
     * since 400 < 1000. A dropped click does not update the stored time, so a third click at 6100
     * ms runs (1100 ≥ 1000).
     */
    private static final void onClickAdvice(CareRelativeFriendActivity activity, View view, JoinPoint joinPoint, SingleClickAspect singleClickAspect, ProceedingJoinPoint proceedingJoinPoint, SingleClick singleClick) {
        String methodName = ((CodeSignature) proceedingJoinPoint.getSignature()).getDeclaringType().getName() + "." + ((CodeSignature) proceedingJoinPoint.getSignature()).getName();
        StringBuilder stringBuilder = new StringBuilder(methodName);
        stringBuilder.append("(");
        // The view's string form is part of the key, so rapid taps on two different views are
        // compared against different keys.
        Object[] args = proceedingJoinPoint.getArgs();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (i == 0) {
                stringBuilder.append(arg);
            } else {
                stringBuilder.append(", ").append(arg);
            }
        }
        stringBuilder.append(")");
        methodName = stringBuilder.toString();
        long time = System.currentTimeMillis();
        if (time - SingleClickAspect.ajc$inlineAccessFieldGet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTime(singleClickAspect) < singleClick.value() && methodName.equals(SingleClickAspect.ajc$inlineAccessFieldGet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTag(singleClickAspect))) {
            LogUtils.info(singleClick.value() + " 毫秒内发生快速点击：" + methodName);
            return; // 不执行原有方法
        }
        // The last time and key are kept on the aspect instance, not on the activity, and are
        // updated only for clicks that pass.
        SingleClickAspect.ajc$inlineAccessFieldSet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTime(singleClickAspect, time);
        SingleClickAspect.ajc$inlineAccessFieldSet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTag(singleClickAspect, methodName);
        onClickBody(activity, view, proceedingJoinPoint);
    }

    /**
     * Dispatches by view ID; clicks from any other ID do nothing.
     */
    private static final void onClickBody(CareRelativeFriendActivity activity, View view, ProceedingJoinPoint proceedingJoinPoint) {
        int viewId = view.getId();
        if (viewId == R.id.tv_invite_join) {
            activity.startActivity(InviteJoinActivity.class);
        } else if (viewId == R.id.rl_account_info) {
            Bundle bundle;
            // Badge visibility stands in for admin status. Before the family query succeeds it
            // holds its layout default, and the fields sent below may still be 0 or null.
            if (activity.mTvUserStatus.getVisibility() == View.VISIBLE) {
                bundle = new Bundle();
                bundle.putBoolean("LoginAdmin", true);
                bundle.putInt("FamilyMemberId", activity.familyMemberId);
                bundle.putString("UserAvatarUrl", activity.sUserAvatarUrl);
                bundle.putString("RoleName", activity.sRoleName);
                bundle.putString("Permission", activity.sPermission);
                // Sends the live list instance filled by the last family query.
                bundle.putParcelableArrayList("MenuItemModels", activity.bottomMenuItemModels);
                AccountInfoActivity.start(activity, bundle);
            } else {
                activity.toast("您不是管理员");
            }
        }
    }

    /**
     * Root RelativeLayout.
     */
    final RelativeLayout addRootView(int rootType, int familyMemberId, String roleImageUrl, String roleName, String permission, boolean isOwnYou) {
        // Creates one row and adds it to the container chosen by rootType: 1 uses
        // llApplyJoinRelativeFriend, and any other value uses llRelativeFriendGroup. The listener
        // acts only for rootType 0. It captures this row's arguments but reads the badge
        // visibility at click time, so admin status is judged when the row is tapped.
        RelativeLayout rootRelativeLayout = new RelativeLayout(getContext());
        rootRelativeLayout.setOnClickListener(view -> {
            if (rootType == 0) {
                Bundle bundle = new Bundle();
                // A row opens account info when it belongs to the logged-in user or when the
                // logged-in user is admin; isOwnYou and OwnYouAdmin tell the target screen which.
                if (isOwnYou || mTvUserStatus.getVisibility() == View.VISIBLE) {
                    bundle.putBoolean("isOwnYou", isOwnYou);
                    bundle.putBoolean("OwnYouAdmin", mTvUserStatus.getVisibility() == View.VISIBLE);
                    bundle.putInt("FamilyMemberId", familyMemberId);
                    bundle.putString("UserAvatarUrl", roleImageUrl);
                    bundle.putString("RoleName", roleName);
                    bundle.putString("Permission", permission);
                    bundle.putParcelableArrayList("MenuItemModels", bottomMenuItemModels);
                    AccountInfoActivity.start(CareRelativeFriendActivity.this, bundle);
                } else {
                    toast("您不是管理员");
                }
            }
        });
        // Each row spans the container's width and wraps its content's height.
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (rootType == 1) {
            llApplyJoinRelativeFriend.addView(rootRelativeLayout, rootLayoutParams);
        } else {
            llRelativeFriendGroup.addView(rootRelativeLayout, rootLayoutParams);
        }
        return rootRelativeLayout;
    }

    /**
     * 用户头像。
     */
    final void addUserAvatar(RelativeLayout rootRelativeLayout, String imageAvatarUrl) {
        // A 20 dp round avatar with a 10 dp left margin and 6 dp above and below; its ID is what
        // the role and mobile text align to.
        final RoundedImageView rivUserAvatar = new RoundedImageView(getContext());
        rivUserAvatar.setId(R.id.riv_relative_friend_avatar);
        final RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(
                AutoSizeUtils.dp2px(getContext(), 20),
                AutoSizeUtils.dp2px(getContext(), 20)
        );
        avatarLayoutParams.leftMargin = AutoSizeUtils.dp2px(getContext(), 10);
        avatarLayoutParams.topMargin = AutoSizeUtils.dp2px(getContext(), 6);
        avatarLayoutParams.bottomMargin = AutoSizeUtils.dp2px(getContext(), 6);
        // The image loads asynchronously through Glide; the styling below applies to whatever
        // image ends up in the view.
        GlideAppUtils.showGlideAvatarImage(getContext(), imageAvatarUrl, rivUserAvatar);
        rivUserAvatar.setBackgroundResource(R.color.white);
        rivUserAvatar.setBorderWidth(R.dimen.dp_0_1);
        rivUserAvatar.setBorderColor(ContextCompat.getColor(getContext(), R.color.brand_cyan));
        // mutateBackground(true) makes the white background follow the oval shape.
        rivUserAvatar.mutateBackground(true);
        rivUserAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rivUserAvatar.setOval(true);
        avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        rootRelativeLayout.addView(rivUserAvatar, avatarLayoutParams);
    }

    /**
     * Role
     */
    final void addUserRole(RelativeLayout rootRelativeLayout, CharSequence roleText) {
        final AppCompatTextView appCompatTextView = new AppCompatTextView(getContext());
        appCompatTextView.setId(R.id.tv_relative_friend_role);
        final RelativeLayout.LayoutParams roleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        roleLayoutParams.leftMargin = AutoSizeUtils.dp2px(getContext(), 6);
        appCompatTextView.setText(roleText);
        appCompatTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Role text is top-aligned with the avatar and sits 6 dp after its end.
        roleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.riv_relative_friend_avatar);
        roleLayoutParams.addRule(RelativeLayout.END_OF, R.id.riv_relative_friend_avatar);
        rootRelativeLayout.addView(appCompatTextView, roleLayoutParams);
    }

    /**
     * Status
     */
    final void addStatus(RelativeLayout rootRelativeLayout) {
        final AppCompatTextView appCompatTextView = new AppCompatTextView(getContext());
        appCompatTextView.setId(R.id.tv_rf_status);
        final RelativeLayout.LayoutParams rfStatusLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        appCompatTextView.setText("我");
        // setTextSize(float) uses sp, so this is 6 sp.
        appCompatTextView.setTextSize(6);
        appCompatTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        appCompatTextView.setBackgroundResource(R.drawable.radius_10_green_shape);
        rfStatusLayoutParams.leftMargin = AutoSizeUtils.dp2px(getContext(), 2);
        int horizontalPadding = AutoSizeUtils.dp2px(getContext(), 4);
        int verticalPadding = AutoSizeUtils.dp2px(getContext(), 1);
        appCompatTextView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // The badge sits 2 dp after the role text, top-aligned with it, with 4 dp horizontal and 1
        // dp vertical padding.
        rfStatusLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_relative_friend_role);
        rfStatusLayoutParams.addRule(RelativeLayout.END_OF, R.id.tv_relative_friend_role);
        rootRelativeLayout.addView(appCompatTextView, rfStatusLayoutParams);
    }

    /**
     * User mobile
     */
    final void addUserMobile(RelativeLayout rootRelativeLayout, CharSequence mobileText) {
        final AppCompatTextView appCompatTextView = new AppCompatTextView(getContext());
        appCompatTextView.setId(R.id.tv_relative_friend_mobile);
        final RelativeLayout.LayoutParams relativeFriendMobileLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        appCompatTextView.setText(mobileText);
        appCompatTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_font));
        appCompatTextView.setTextSize(6);
        // The mobile lines up with the start of the role text and with the bottom of the avatar,
        // so it sits under the role.
        relativeFriendMobileLayoutParams.addRule(RelativeLayout.ALIGN_START, R.id.tv_relative_friend_role);
        relativeFriendMobileLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.riv_relative_friend_avatar);
        rootRelativeLayout.addView(appCompatTextView, relativeFriendMobileLayoutParams);
    }

    /**
     * Right arrows
     */
    final void addRightArrows(RelativeLayout rootRelativeLayout) {
        final AppCompatImageView appCompatImageView = new AppCompatImageView(getContext());
        appCompatImageView.setImageResource(R.mipmap.ic_arrows_right);
        final RelativeLayout.LayoutParams arrowsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The arrow is pinned to the row's end, vertically centered, 10 dp from the edge.
        arrowsLayoutParams.rightMargin = AutoSizeUtils.dp2px(getContext(), 10);
        arrowsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        arrowsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootRelativeLayout.addView(appCompatImageView, arrowsLayoutParams);
    }

    /**
     * Places a red refuse button to the start of tv_approved, so it is laid out correctly only in
     * a row that also holds the approve button. Its click only shows a toast and sends no request.
     */
    private void addRefuse(RelativeLayout rootRelativeLayout) {
        final AppCompatTextView tvRefuse = new AppCompatTextView(getContext());
        tvRefuse.setId(R.id.tv_refuse);
        tvRefuse.setText(R.string.refuse);
        tvRefuse.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_red));
        final RelativeLayout.LayoutParams refuseLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvRefuse.setOnClickListener(view -> toast("拒绝成功"));
        refuseLayoutParams.rightMargin = AutoSizeUtils.dp2px(getContext(), 10);
        refuseLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        refuseLayoutParams.addRule(RelativeLayout.START_OF, R.id.tv_approved);
        rootRelativeLayout.addView(tvRefuse, refuseLayoutParams);
    }

    /**
     * The approve button is pinned to the row end and vertically centered; its ID anchors the
     * refuse button. Its click only shows a toast.
     */
    private void addApproved(RelativeLayout rootRelativeLayout) {
        final AppCompatTextView tvApproved = new AppCompatTextView(getContext());
        tvApproved.setId(R.id.tv_approved);
        tvApproved.setText(R.string.approved);
        tvApproved.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_cyan));
        final RelativeLayout.LayoutParams approvedLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvApproved.setOnClickListener(view -> toast("通过成功"));
        approvedLayoutParams.rightMargin = AutoSizeUtils.dp2px(getContext(), 10);
        approvedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        approvedLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootRelativeLayout.addView(tvApproved, approvedLayoutParams);
    }

    /**
     * Horizontal divider
     */
    final void addHorizontalDivider(int rootType) {
        LinearLayoutCompat linearLayoutCompat = new LinearLayoutCompat(getContext());
        linearLayoutCompat.setBackgroundResource(R.color.divider_gray);
        LinearLayoutCompat.LayoutParams dividerLayoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, AutoSizeUtils.dp2px(getContext(), 0.5f));
        dividerLayoutParams.leftMargin = AutoSizeUtils.dp2px(getContext(), 10);
        dividerLayoutParams.rightMargin = AutoSizeUtils.dp2px(getContext(), 10);
        if (rootType == 1) {
            llApplyJoinRelativeFriend.addView(linearLayoutCompat, dividerLayoutParams);
        } else {
            llRelativeFriendGroup.addView(linearLayoutCompat, dividerLayoutParams);
        }
    }

    /**
     * 接收消息事件。
     *
     * @param messageBusModel 传递模型。
     */
    @Override
    public void onReceiveMessageEvent(MessageBusModel messageBusModel) {
        // The base class handles the event first; here only key 100 has an effect, and other keys
        // are just logged.
        super.onReceiveMessageEvent(messageBusModel);
        LogUtils.info("onReceiveMessageEvent: " + messageBusModel.getKey0());
        // Reloading runs the whole query again, including the connectivity check, and the clears
        // in the callback keep rows from doubling.
        if (messageBusModel.getKey0() == 100) {
            // 刷新数据
            queryMyFamily();
        }
    }

    /**
     * 原样重新抛出异常（包括受检异常）。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write "throw rethrow(...)"; the method
        // never returns.
        throw (T) thrown;
    }

}
