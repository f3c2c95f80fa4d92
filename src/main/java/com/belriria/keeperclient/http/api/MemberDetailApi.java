/*
 * Fetches a user's profile. The reply carries the family member id, avatar image, role, mobile and
 * invite code, and offers getters only.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 查询用户详情接口
 */
public final class MemberDetailApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/memberDetail";
    }

    public static final class MemberDetailModel {

        /**
         * A primitive int, so an omitted value reads as 0 rather than null.
         */
        private int familyMemberId;
        private String image;
        private String role;
        private String mobile;
        private String inviteCode;

        public int getFamilyMemberId() {
            return familyMemberId;
        }

        public String getImage() {
            return image;
        }

        public String getRole() {
            return role;
        }

        public String getMobile() {
            return mobile;
        }

        public String getInviteCode() {
            return inviteCode;
        }
    }
}
