/*
 * Holds one list item. Each of the five constructors fills a different subset of the fields: text
 * content, an int title, an icon int, a body-type string, or a type, rate and current triple. The
 * getters return whatever the chosen constructor set, so skipped fields read as null or 0. Only
 * bodyType can be changed afterwards.
 */
package com.belriria.keeperclient.http.api;

/**
 * desc   : 首页数据
 */
public final class MenuItemModel {

    public MenuItemModel(String content) {
        mTextContent = content;
    }

    public MenuItemModel(int titleText) {
        mTitleText = titleText;
    }

    public MenuItemModel(int titleText, int resId) {
        mTitleText = titleText;
        mIconDrawable = resId;
    }

    public MenuItemModel(int titleText, String bodyType, int resId) {
        mTitleText = titleText;
        this.bodyType = bodyType;
        mIconDrawable = resId;
    }

    /**
     * This variant fills only type, rate and current. getText and getDrawable then return 0, and
     * getTextContent and getBodyType return null.
     */
    public MenuItemModel(int type, float rate, int current) {
        mType = type;
        mRate = rate;
        mCurrent = current;
    }

    private String mTextContent;
    private String bodyType;
    private int mTitleText;
    private int mIconDrawable;
    private int mType;
    private float mRate;
    private int mCurrent;

    public String getTextContent() {
        return mTextContent;
    }

    public int getText() {
        return mTitleText;
    }

    public int getDrawable() {
        return mIconDrawable;
    }

    public int getType() {
        return mType;
    }

    public float getRate() {
        return mRate;
    }

    public int getCurrent() {
        return mCurrent;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }
}
