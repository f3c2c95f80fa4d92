/*
 * Parcelable holder for one bottom menu entry: an int id plus avatar URL, name and mobile strings.
 * writeToParcel, readFromParcel and the private Parcel constructor all use one order: the int,
 * then avatarUrl, menuName and mobile. CREATOR rebuilds instances through that constructor, so all
 * four must change together.
 */
package com.belriria.keeperclient.http.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * desc   : 底部菜单
 */
public final class BottomMenuItemModel implements Parcelable {

    private int menuId;
    private String avatarUrl;
    private String menuName;
    private String mobile;

    public BottomMenuItemModel(int menuId, String avatarUrl, String menuName, String mobile) {
        this.menuId = menuId;
        this.avatarUrl = avatarUrl;
        this.menuName = menuName;
        this.mobile = mobile;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Nothing here needs special parcel handling, such as a file descriptor, so the flags are
     * zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(menuId);
        dest.writeString(avatarUrl);
        dest.writeString(menuName);
        dest.writeString(mobile);
    }

    /**
     * Refills an existing instance in place. The parcel must be positioned at data written by
     * writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        menuId = source.readInt();
        avatarUrl = source.readString();
        menuName = source.readString();
        mobile = source.readString();
    }

    private BottomMenuItemModel(Parcel in) {
        menuId = in.readInt();
        avatarUrl = in.readString();
        menuName = in.readString();
        mobile = in.readString();
    }

    /**
     * Parcelable requires this field so the platform can recreate single instances and arrays of
     * this type.
     */
    public static final Parcelable.Creator<BottomMenuItemModel> CREATOR = new Parcelable.Creator<BottomMenuItemModel>() {

        @Override
        public BottomMenuItemModel createFromParcel(Parcel source) {
            return new BottomMenuItemModel(source);
        }

        @Override
        public BottomMenuItemModel[] newArray(int size) {
            return new BottomMenuItemModel[size];
        }
    };
}
