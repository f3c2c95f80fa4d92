/*
 * Shows the signed-in member's invite code. initData calls queryMemberDetail, which posts a
 * MemberDetailApi request and writes the returned code into tvInviteCode, so initView must have
 * bound the view first. A 200 reply with null data leaves the text unchanged, a login-related code
 * sends the user back to login, and any other code toasts the server message.
 */
package com.belriria.keeperclient.ui.activity;

import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.MemberDetailApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

public final class InviteJoinActivity extends AppActivity {

    AppCompatTextView tvInviteCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_join;
    }

    @Override
    protected void initView() {
        tvInviteCode = findViewById(R.id.tv_invite_code);
    }

    @Override
    protected void initData() {
        queryMemberDetail();
    }

    @CheckNet
    private void queryMemberDetail() {
        MemberDetailApi memberDetailApi = new MemberDetailApi();
        EasyHttp.post(this)
                .api(memberDetailApi).request(new HttpCallback<HttpData<MemberDetailApi.MemberDetailModel>>(this) {

            @Override
            public void onSucceed(HttpData<MemberDetailApi.MemberDetailModel> data, boolean cache) {
                try {
                    if (data.getCode() == 200) {
                        MemberDetailApi.MemberDetailModel memberDetailModel = data.getData();
                        // A 200 reply without data keeps whatever text the layout gives the view.
                        if (memberDetailModel != null) {
                            tvInviteCode.setText(memberDetailModel.getInviteCode());
                        }
                    } else if (CommonUtils.haveLogin(data.getCode())) {
                        CommonUtils.backLogin(getContext());
                        toast("登录已过期");
                    } else {
                        toast(data.getMessage());
                    }

                } catch (Exception e) {
                    // Failures while handling the reply are only logged, so the screen keeps its
                    // current text.
                    LogUtils.err(e.toString());
                }
            }
        });
    }
}
