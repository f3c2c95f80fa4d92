/*
 * Describes a form-body request to the health-message path. It has no parameter fields of its own,
 * and the empty model maps no response fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * desc   : 请求体征检测接口
 */
public final class QueryBodyDetectionApi implements IRequestApi, IRequestType {

    @Override
    public String getApi() {
        return "api/healthcare/sendHealthMessage";
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public static final class QueryBodyDetectionModel {}
}
