/*
 * Handles the video-access-token response. With code 200 and data, it passes uid, channel name and
 * token in a Bundle to open CareforInstantActivity hosting CareInstantFragment. Code 200 with null
 * data does nothing. Other codes go to login or a toast, the same way as the sibling callbacks.
 */
package com.belriria.keeperclient.ui.fragment;

import android.os.Bundle;

import com.belriria.keeperclient.http.api.VideoAccessTokenApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.ui.activity.CareforInstantActivity;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

/**
 * 视频通话回调函数
 */
class NurseFragmentVideoTokenCallback extends HttpCallback<HttpData<VideoAccessTokenApi.VideoAccessTokenModel>> {

    /**
     * Supplies the host activity for navigation and the context for login and toasts.
     */
    final NurseFragment fragment;

    NurseFragmentVideoTokenCallback(NurseFragment fragment, OnHttpListener listener) {
        super(listener);
        this.fragment = fragment;
    }

    @Override
    public void onSucceed(HttpData<VideoAccessTokenApi.VideoAccessTokenModel> result, boolean cache) {
        try {
            if (result.getCode() == 200) {
                VideoAccessTokenApi.VideoAccessTokenModel videoAccessTokenModel = result.getData();
                if (videoAccessTokenModel != null) {
                    int uid = videoAccessTokenModel.getUid();
                    String channelName = videoAccessTokenModel.getChannelName();
                    String accessToken = videoAccessTokenModel.getToken();
                    // Only the uid and channel name are logged; the token is not.
                    LogUtils.info("uid: " +uid);
                    LogUtils.info("channelName: " +channelName);
                    Bundle bundle = new Bundle();
                    // The uid is stored under the key "MemberId", and the token under the third
                    // key below.
                    bundle.putInt("MemberId", uid);
                    bundle.putString("ChannelName", channelName);
                    bundle.putString("YOUR_AGORA_TOKEN", accessToken);
                    // Navigation uses the fragment's attached activity rather than its context.
                    CareforInstantActivity.start(fragment.getAttachActivity(), CareInstantFragment.class, bundle);
                }
            } else {
                if (CommonUtils.haveLogin(result.getCode())) {
                    CommonUtils.backLogin(fragment.getContext());
                    fragment.toast("登录已过期");
                } else {
                    fragment.toast(result.getMessage());
                }
            }
        } catch (Exception e) {
            // On an exception nothing is opened and the user sees no message.
            LogUtils.err(e.toString());
        }
    }

}
