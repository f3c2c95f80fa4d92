/*
 * Describes an EasyHttp upload request to "bases/common/upload" that carries one File. It uses a
 * form body and turns off caching, and its nested model is empty.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestCache;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;
import com.hjq.http.model.CacheMode;

import java.io.File;

/**
 *    desc   : 上传文件接口
 */
public final class UploadApi implements IRequestApi, IRequestType, IRequestCache {

    /**
     * Stays null until setFile is called.
     */
    private File file;

    public void setFile(File file){ this.file = file; }

    public static final class UploadModel {
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    @Override
    public CacheMode getCacheMode() {
        // NO_CACHE makes EasyHttp always go to the network, so the cache time of 0 below has no
        // effect.
        return CacheMode.NO_CACHE;
    }

    @Override
    public long getCacheTime() {
        return 0;
    }

    @Override
    public String getApi() {
        return "bases/common/upload";
    }
}
