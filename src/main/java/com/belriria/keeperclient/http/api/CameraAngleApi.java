/*
 * Describes a request to the camera-angle path. Three setters fill the type, angle and direction
 * parameters, all as strings. The empty model maps no response fields, and DataModel is a separate
 * holder for a pair of ints.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 相机镜头角度
 */
public final class CameraAngleApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/angle";
    }

    private String type;
    /** 相机镜头角度 */
    private String angle;
    /** 相机翻转方向 */
    private String direction;

    public void setType(String type) {
        this.type = type;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public static final class CameraAngleModel {}

    /**
     * Plain pair of int values with getters and setters. Both default to 0 until set.
     */
    public static final class DataModel {

        private int ud;
        private int lr;

        public int getLr() {
            return lr;
        }

        public void setLr(int lr) {
            this.lr = lr;
        }

        public int getUd() {
            return ud;
        }

        public void setUd(int ud) {
            this.ud = ud;
        }
    }
}
