/*
 * Receives WeChat payment results: onCreate builds a WeChat SDK handle that parses the launching
 * intent and calls back onResp. onResp shows a toast for each known error code and closes the
 * screen; on success it also posts MessageBusModel(200) on the default EventBus. onNewIntent sends
 * later intents through the same handle, so it relies on onCreate having run first. onReq only
 * logs.
 */
package com.belriria.keeperclient.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调
 */
public final class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.info("onReq: " + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.info("onResp: type=" + baseResp.getType() + ", errCode=" + baseResp.errCode);
        switch (baseResp.errCode) {
            case 0: {
                ToastUtils.showToast("支付成功");
                finish();
                // finish() only schedules closing, so this post still runs; subscribers hear of
                // success alone.
                EventBus.getDefault().post(new MessageBusModel(200));
                break;
            }
            case -1: {
                ToastUtils.showToast("支付失败");
                finish();
                break;
            }
            case -2: {
                ToastUtils.showToast("取消支付");
                finish();
                break;
            }
            // Any other code shows no toast and leaves the activity open.
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return this newer intent instead of the launching one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
}
