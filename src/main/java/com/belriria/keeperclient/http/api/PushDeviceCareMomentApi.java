/*
 * Sends a care action id to the camera device and receives a token, a channel name and a uid back,
 * the same three fields that LoginModel carries.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 摄像头设备推送护理动作接口
 */
public final class PushDeviceCareMomentApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/pushDeviceCareMoent";
    }

    /** 护理动作 id */
    private int id;

    /**
     * If this setter is never called, the id stays at 0 and 0 is sent.
     */
    public void setId(int id) {
        this.id = id;
    }

    public static final class PushDeviceCartMomentModel {

        private String token;
        private String channelName;
        private int uid;

        public String getToken() {
            return token;
        }

        public String getChannelName() {
            return channelName;
        }

        public int getUid() {
            return uid;
        }
    }
}
