package com.belriria.keeperclient.ui.dialog;

import android.content.Context;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.base.BaseDialog;

/**
 * 描述：设备连接 Wi-Fi 时的等待对话框，由配网页面在连网成功或失败时关闭
 */
public final class LinkWifiWaitDialog {

    /**
     * Built on BaseDialog rather than CommonDialog, so it has no title or buttons and no click
     * handling.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_link_wifi_wait);
            setAnimStyle(R.style.ScaleAnimStyle);
            // Back still closes it, so a device that never comes online does not trap the user;
            // an outside touch does not.
            setCancelable(true);
            setCanceledOnTouchOutside(false);
        }
    }
}
