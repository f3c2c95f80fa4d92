/*
 * Sends updated details for a guarded person, identified by id, and reads back the stored avatar
 * and name. Only fields whose setters run carry values; the rest keep their defaults.
 */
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

    /**
     * A primitive, so it reads 0 until setId runs.
     */
    private int id;
    private String image;
    private String role;
    private String name;
    /** 0 女，1 男；未设置时不发送 */
    private Integer sex;
    private String age;

    public void setId(int id) {
        this.id = id;
    }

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
     * Autoboxes the int, so once this setter is called the field can never return to null through
     * the setter.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(String age) {
        this.age = age;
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
