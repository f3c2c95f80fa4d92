// Plain stand-in for Alipay's PayTask (com.alipay.sdk.app, the payment SDK is not served by any registry).
// It never takes money: every payV2 answers "6001" (cancelled), unless a test's own call to
// setNextResultForTest sets the answer of the next payV2, once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {

    private static final String STATUS_CANCELLED = "6001";

    private static String sNextStatus;
    private static final List<String> ORDERS = new ArrayList<>();

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * "Pays" the signed order: returns resultStatus, result and memo. The answer is "6001" (the user
     * cancelled) unless a test set the next answer.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Returns at once, shows no payment page and ignores showLoading. The SDK's payV2 blocks
        // until the user leaves its payment page.
        String status;
        synchronized (PayTask.class) {
            ORDERS.add(orderInfo);
            status = sNextStatus != null ? sNextStatus : STATUS_CANCELLED;
            sNextStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", memo(status));
        return result;
    }

    // ---- For a test (not members of the SDK) ----

    /** Sets the resultStatus of the next payV2 only (e.g. "9000" paid, "4000" failed). */
    public static synchronized void setNextResultForTest(String resultStatus) {
        sNextStatus = resultStatus;
    }

    /** The order strings passed to payV2, oldest first. */
    public static synchronized List<String> getRequestedOrders() {
        return new ArrayList<>(ORDERS);
    }

    /** Forgets the recorded orders and any next answer. */
    public static synchronized void reset() {
        ORDERS.clear();
        sNextStatus = null;
    }

    private static String memo(String status) {
        switch (status) {
            case "9000":
                return "";
            case "6001":
                return "用户中途取消";
            case "4000":
                return "订单支付失败";
            default:
                return "支付未完成";
        }
    }
}
