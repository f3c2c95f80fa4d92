/*
 * Describes a form-body request to the alias-binding path. setRegId supplies its single string
 * parameter, and the empty nested model maps no response fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * desc   : 绑定别名接口
 */
public final class BindAliasApi implements IRequestApi, IRequestType {

    @Override
    public String getApi() {
        return "api/healthcare/appBindAlias";
    }

    @Override
    public BodyType getBodyType() {
        // FORM makes the library encode the parameters as a form body rather than JSON.
        return BodyType.FORM;
    }

    private String regId;

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public static final class BindAliasModel {}
}
