/*
 * Describes a request to the "bases/banner" path. setType fills its one parameter, and the empty
 * nested model maps no response fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 获取Banner 接口
 */
public final class BannerApi implements IRequestApi {

    @Override
    public String getApi() {
        return "bases/banner";
    }

    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public static final class BannerModel {}
}
