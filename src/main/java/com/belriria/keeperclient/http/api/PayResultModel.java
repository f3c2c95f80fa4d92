/*
 * Turns a map of synchronous payment results into three string fields, resultStatus, result and
 * memo. The constructor copies them out by key, and the getters read them back.
 */
package com.belriria.keeperclient.http.api;

import android.text.TextUtils;

import java.util.Map;

public final class PayResultModel {

    /**
     * 同步返回的结果状态
     */
    private String resultStatus;

    /**
     * 同步返回的结果信息
     */
    private String result;
    
    /**
     * 同步返回的提示信息
     */
    private String memo;

    public PayResultModel(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of throwing.
        if (rawResult == null) {
            return;
        }

        // Keys other than these three are ignored, and a missing key leaves its field null.
        // TextUtils.equals also copes with a null key without throwing.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            }
            else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
            else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "PayResult{" +
                "resultStatus='" + resultStatus + '\'' +
                ", result='" + result + '\'' +
                ", memo='" + memo + '\'' +
                '}';
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
}
