/*
 * Fetches the family members and splits them into one administrator record and a list of the other
 * members, both of type MemberDetailDtoModel. To show everyone, read getMemberDetailDto() first
 * and then getMemberDetailDtoList().
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

import java.util.List;

/**
 * desc   : 查询家庭成员列表接口
 */
public final class QueryMyFamilyApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/health/queryMyFamily";
    }

    public static final class QueryMyFamilyModel {

        /** 管理员（第一绑定人） */
        private MemberDetailDtoModel memberDetailDto;
        /** 其他家庭成员 */
        private List<MemberDetailDtoModel> memberDetailDtoList;

        public MemberDetailDtoModel getMemberDetailDto() {
            return memberDetailDto;
        }

        public List<MemberDetailDtoModel> getMemberDetailDtoList() {
            // Null when the reply omits the list, so guard it before looping.
            return memberDetailDtoList;
        }

        public static final class MemberDetailDtoModel {

            private String mobile;
            /**
             * A primitive int that reads 0 when absent.
             */
            private int familyMemberId;
            private String image;
            private String role;
            /** "0" 或 "1" */
            private String permission;

            public String getMobile() {
                return mobile;
            }

            public int getFamilyMemberId() {
                return familyMemberId;
            }

            public String getImage() {
                return image;
            }

            public String getRole() {
                return role;
            }

            /**
             * Text, so compare it with "1" as a string, not as a number.
             */
            public String getPermission() {
                return permission;
            }
        }
    }
}
