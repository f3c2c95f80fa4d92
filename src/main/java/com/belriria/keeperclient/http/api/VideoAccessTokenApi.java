/*
 * Asks for a video-call token: getApi returns the path, the request carries a type string and an
 * int call type, and VideoAccessTokenModel exposes the uid, channel name and token of the answer.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 获取视频通话 token 接口
 */
public final class VideoAccessTokenApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/videoToken";
    }

    private String type;
    private int callType;

    public void setType(String type) {
        this.type = type;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * Has only getters, and nothing in this class assigns uid, channelName or token.
     */
    public static final class VideoAccessTokenModel {

        private int uid;
        private String channelName;
        private String token;

        public int getUid() {
            return uid;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getToken() {
            return token;
        }
    }
}
