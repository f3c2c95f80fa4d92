/*
 * Describes the request that creates a guarded person from an avatar address, role, name, sex and
 * age. GuarderModel holds the reply with the new record's id, avatar and name.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 新建被监护人（护工/老人）接口
 */
public final class GuarderApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/guardeder";
    }

    /** 头像地址 */
    private String image;
    private String role;
    private String name;
    /** 0 女，1 男 */
    private int sex;
    /**
     * Age is sent as text, not as a number.
     */
    private String age;

    public void setImage(String image) {
        this.image = image;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The value is not checked; only 0 and 1 carry a meaning.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Reply for the created record; its id is assigned by the server.
     */
    public static final class GuarderModel {

        private int id;
        private String imageAvatar;
        private String name;

        public int getId() {
            return id;
        }

        public String getImageAvatar() {
            return imageAvatar;
        }

        public String getName() {
            return name;
        }
    }
}
