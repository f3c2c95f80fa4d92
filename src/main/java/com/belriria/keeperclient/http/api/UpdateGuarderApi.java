package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 更新被监护人信息接口
 */
public final class UpdateGuarderApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/updateGuardeder";
    }

    private int id;
    private String image;
    private String role;
    private String name;
    /** 0 女，1 男；未设置时不发送 */
    private Integer sex;
    private String age;

    public UpdateGuarderApi setId(int id) {
        this.id = id;
        return this;
    }

    public UpdateGuarderApi setImage(String image) {
        this.image = image;
        return this;
    }

    public UpdateGuarderApi setRole(String role) {
        this.role = role;
        return this;
    }

    public UpdateGuarderApi setName(String name) {
        this.name = name;
        return this;
    }

    public UpdateGuarderApi setSex(int sex) {
        this.sex = sex;
        return this;
    }

    public UpdateGuarderApi setAge(String age) {
        this.age = age;
        return this;
    }

    public static final class UpdateGuarderModel {

        private String imageAvatar;
        private String name;

        public String getImageAvatar() {
            return imageAvatar;
        }

        public String getName() {
            return name;
        }
    }
}
