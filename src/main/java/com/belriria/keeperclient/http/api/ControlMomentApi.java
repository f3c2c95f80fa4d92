/*
 * Describes a form-body request to the care-moment push path with three parameters: an int id, a
 * direction string and an int count of seconds. The ints stay at 0 and the string stays null until
 * their setters run. The empty model maps no response fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * desc   : 设备时刻跟随接口
 */
public final class ControlMomentApi implements IRequestApi, IRequestType {

    @Override
    public String getApi() {
        return "api/healthcare/appPushDeviceCareMoent";
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    private int id;
    private String direction;
    private int seconds;

    public void setId(int id) {
        this.id = id;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public static final class ControlMomentModel {}
}
