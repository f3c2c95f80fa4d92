package com.belriria.keeperclient.http.model;

/**
 * desc   : 统一接口数据结构
 *
 * The main backend answers {"code":200,"message":"...","data":{...}}; the upload endpoint answers
 * code 0 with the file address in "url". Callers check the code themselves.
 */
public class HttpData<T> {

    /** 返回码 */
    private int code;
    /** 提示语 */
    private String message;
    /** 数据 */
    private T data;
    /** 上传文件的地址（仅上传接口） */
    private String url;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply carries no data.
     */
    public T getData() {
        return data;
    }

    /**
     * Filled only by the upload endpoint's reply.
     */
    public String getUrl() {
        return url;
    }
}
