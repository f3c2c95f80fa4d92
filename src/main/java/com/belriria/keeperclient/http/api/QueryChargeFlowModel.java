/*
 * Response holder for two packages side by side, left and right. Each has a product id, name,
 * flow, voice and price string, and the two share a title and an rnwMonth count. getLeftTotalPrice
 * and getRightTotalPrice multiply each side's price by rnwMonth with BigDecimal, so decimal prices
 * keep exact digits instead of taking float rounding.
 */
package com.belriria.keeperclient.http.api;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * desc   : 查询流量 响应数据流
 */
public final class QueryChargeFlowModel {

    private String packageTitle;
    /**
     * Multiplier shared by both totals. At 0 a price of "9.90" totals "0.00", not "0".
     */
    private int rnwMonth;

    private int leftProductId;
    private String leftName;
    private String leftFlow;
    private String leftVoice;
    private String leftPrice;

    private int rightProductId;
    private String rightName;
    private String rightFlow;
    private String rightVoice;
    private String rightPrice;

    public String getPackageTitle() {
        return packageTitle;
    }

    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }

    public int getRnwMonth() {
        return rnwMonth;
    }

    public void setRnwMonth(int rnwMonth) {
        this.rnwMonth = rnwMonth;
    }

    public int getLeftProductId() {
        return leftProductId;
    }

    public void setLeftProductId(int leftProductId) {
        this.leftProductId = leftProductId;
    }

    public String getLeftName() {
        return leftName;
    }

    public void setLeftName(String leftName) {
        this.leftName = leftName;
    }

    public String getLeftFlow() {
        return leftFlow;
    }

    public void setLeftFlow(String leftFlow) {
        this.leftFlow = leftFlow;
    }

    public String getLeftVoice() {
        return leftVoice;
    }

    public void setLeftVoice(String leftVoice) {
        this.leftVoice = leftVoice;
    }

    public String getLeftPrice() {
        return leftPrice;
    }

    public void setLeftPrice(String leftPrice) {
        this.leftPrice = leftPrice;
    }

    public int getRightProductId() {
        return rightProductId;
    }

    public void setRightProductId(int rightProductId) {
        this.rightProductId = rightProductId;
    }

    public String getRightName() {
        return rightName;
    }

    public void setRightName(String rightName) {
        this.rightName = rightName;
    }

    public String getRightFlow() {
        return rightFlow;
    }

    public void setRightFlow(String rightFlow) {
        this.rightFlow = rightFlow;
    }

    public String getRightVoice() {
        return rightVoice;
    }

    public void setRightVoice(String rightVoice) {
        this.rightVoice = rightVoice;
    }

    public String getRightPrice() {
        return rightPrice;
    }

    public void setRightPrice(String rightPrice) {
        this.rightPrice = rightPrice;
    }

    public String getLeftTotalPrice() {
        // A null or empty price returns the literal "0" without parsing. A non-numeric price such
        // as "abc" makes the BigDecimal constructor throw NumberFormatException.
        if (TextUtils.isEmpty(leftPrice)) return "0";
        // The scale follows the price string: "9.90" times an rnwMonth of 3 gives "29.70", while
        // "10" times 3 gives "30".
        return new BigDecimal(leftPrice).multiply(BigDecimal.valueOf(rnwMonth)).toString();
    }

    public String getRightTotalPrice() {
        // Same rule as the left total: empty gives "0", otherwise the price times rnwMonth keeps
        // the price's decimal places.
        if (TextUtils.isEmpty(rightPrice)) return "0";
        return new BigDecimal(rightPrice).multiply(BigDecimal.valueOf(rnwMonth)).toString();
    }
}
