/*
 * Describes the request for a guarded person's details: the path to call and GuarderDetailModel as
 * the shape of the reply. No request fields are declared, so nothing beyond what the HTTP layer
 * adds is sent.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 查询被监护人详情接口
 */
public final class GuarderDetailApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/guardederDetail";
    }

    /**
     * Read-only reply. Sex arrives here as a String, but UpdateGuarderApi.setSex takes an int, so
     * a value read here must be converted before it is sent back.
     */
    public static final class GuarderDetailModel {

        private int id;
        private String image;
        private String role;
        private String name;
        /** "0" 女，"1" 男 */
        private String sex;
        private String age;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getRole() {
            return role;
        }

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }
    }
}
