/*
 * Sends a login with mobile and password, then describes the reply: account ids, mobile, channel
 * name, a token and a nested member record. The caller fills both fields through the setters
 * before the request is built, since the class offers no other way to set them.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 登录接口
 */
public final class LoginApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/login";
    }

    /**
     * Both stay null until their setters run.
     */
    private String mobile;
    private String password;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public static final class LoginModel {

        private int memberId;
        private String mobile;
        private int uid;
        private String channelName;
        private String token;
        /**
         * getMember() returns null unless the reply filled it, so check it before calling
         * getJob().
         */
        private MemberModel member;

        public int getMemberId() {
            return memberId;
        }

        public String getMobile() {
            return mobile;
        }

        public int getUid() {
            return uid;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getToken() {
            return token;
        }

        public MemberModel getMember() {
            return member;
        }

        public static final class MemberModel {

            private String job;

            public String getJob() {
                return job;
            }
        }
    }
}
