/*
 * Shows the recharge package passed in the launch Intent and lets the user pay its total with
 * Alipay or WeChat. Taps store the chosen wallet in sPayType. The confirm button checks that a
 * wallet is chosen and its app is installed, then posts a recharge order in fen. The order reply
 * (DeviceTopUpActivity$1) calls wechatPay or aliPay, and their replies launch the wallet. Alipay
 * results come back through mHandler on the main thread. sPayType and wxApi are package-visible so
 * those callbacks can read them.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.AliPayApi;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.http.api.PayResultModel;
import com.belriria.keeperclient.http.api.RechargeOrderApi;
import com.belriria.keeperclient.http.api.WeChatPayApi;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.EasyHttp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Map;

public final class DeviceTopUpActivity extends AppActivity implements CompoundButton.OnCheckedChangeListener {


    private AppCompatTextView tvMonthPackage, tvMonthPackagePrice, tvMonthMinute, tvPayAmount;
    private AppCompatCheckBox cbAlipay, cbWechatPay;

    /**
     * This is the amount in yuan as a decimal string. It stays "0" when no extras arrive, and
     * confirmPay converts it to fen.
     */
    private String totalPrice = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_top_up;
    }

    @Override
    protected void initView() {
        // wxApi must exist before the WeChat reply calls sendReq, and the same app id is used both
        // to create and to register it.
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        tvMonthPackage = findViewById(R.id.tv_month_package);
        tvMonthPackagePrice = findViewById(R.id.tv_month_package_price);
        tvMonthMinute = findViewById(R.id.tv_month_minute);
        cbAlipay = findViewById(R.id.cb_alipay);
        cbWechatPay = findViewById(R.id.cb_wechat_pay);
        tvPayAmount = findViewById(R.id.tv_pay_amount);

        cbAlipay.setOnCheckedChangeListener(this);
        cbWechatPay.setOnCheckedChangeListener(this);

        // Tapping a whole row picks that wallet through onClick, just as ticking its box directly
        // does.
        setOnClickListener(R.id.ll_alipay, R.id.ll_wechat_pay, R.id.tv_confirm_pay);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, the labels keep their layout text and totalPrice stays "0".
        if (bundle != null) {
            String fletName = bundle.getString("flowName", "");
            String minute = bundle.getString("minute", "0");
            String price = bundle.getString("price", "0");//每月单价
            totalPrice = bundle.getString("totalPrice", "0");

            tvMonthPackage.setText(fletName);
            tvMonthPackagePrice.setText(totalPrice + "元");
            tvMonthMinute.setText(minute + "分钟/月   月均" + price + "元");
            tvPayAmount.setText(totalPrice);
        }
    }

    /**
     * The two boxes act as a radio pair. Setting the other box to false fires this listener again
     * with isChecked false, which changes nothing while one box is ticked, so there is no loop.
     * Unticking the ticked box leaves no payment type.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView == cbAlipay) {
                cbAlipay.setChecked(true);
                cbWechatPay.setChecked(false);
                sPayType = "zhifubao";
            } else if (buttonView == cbWechatPay) {
                cbAlipay.setChecked(false);
                cbWechatPay.setChecked(true);
                sPayType = "weixin";
            }
        } else if (!cbAlipay.isChecked() && !cbWechatPay.isChecked()) {
            sPayType = null;
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This sets the boxes and sPayType directly. The setChecked calls also fire
        // onCheckedChanged, which sets the same value again.
        if (id == R.id.ll_alipay) {
            cbAlipay.setChecked(true);
            cbWechatPay.setChecked(false);
            sPayType = "zhifubao";
        } else if (id == R.id.ll_wechat_pay) {
            cbAlipay.setChecked(false);
            cbWechatPay.setChecked(true);
            sPayType = "weixin";
        } else if (id == R.id.tv_confirm_pay) {
            confirmPay();
        }
    }

    String sPayType;
    IWXAPI wxApi;

    @CheckNet
    private void confirmPay() {
        // The checks run in order: a wallet must be chosen, then that wallet's app must be
        // installed. Each failure shows a toast and sends nothing.
        if (TextUtils.isEmpty(sPayType)) {
            toast("请勾选支付方式");
            return;
        }
        if (TextUtils.equals("zhifubao", sPayType) && !CommonUtils.isInstallAliPay(getContext())) {
            toast("安装支付宝才能用支付呦~");
            return;
        }
        if (TextUtils.equals("weixin", sPayType) && !CommonUtils.isInstallWeChat(getContext())) {
            toast("安装微信才能用支付呦~");
            return;
        }

        RechargeOrderApi api = new RechargeOrderApi();
        api.setRechargeType(sPayType);
        // Yuan become integer fen, so "12.5" gives 1250. intValue drops any remaining fraction, so
        // "12.345" gives 1234. A non-numeric totalPrice makes BigDecimal throw
        // NumberFormatException.
        api.setAmt(new BigDecimal(totalPrice).multiply(BigDecimal.valueOf(100)).intValue());//换成分
        // The reply lands in DeviceTopUpActivity$1, which starts the second request for the chosen
        // wallet.
        EasyHttp.post(this).api(api).request(new DeviceTopUpActivity$1(this, null));
    }

    @CheckNet
    final void wechatPay(String orderId) {
        WeChatPayApi api = new WeChatPayApi();
        // orderId is the value the recharge-order reply returned, and the server answers with
        // WeChat prepay fields.
        api.setRechargeId(orderId);
        EasyHttp.post(this).api(api).request(new DeviceTopUpActivity$2(this, this));

    }

    @CheckNet
    final void aliPay(String orderId) {
        AliPayApi api = new AliPayApi();
        // The server answers with an Alipay order string, which DeviceTopUpActivity$3 hands to
        // PayTask.
        api.setRechargeId(orderId);
        EasyHttp.post(this).api(api).request(new DeviceTopUpActivity$3(this, this));
    }

    /**
     * The Handler is bound to the main looper so the pool thread in DeviceTopUpActivity$3 can post
     * the Alipay result, and the toast then runs on the UI thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The unchecked cast expects msg.obj to be the Map returned by payV2, which is the
            // only sender shown.
            PayResultModel payResult = new PayResultModel((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals("9000", resultInfo)) {
                toast("支付成功");
            } else if (TextUtils.equals("6001", resultInfo)) {
                toast("支付取消");
            } else {
                toast("支付失败");
            }
        }
    };

    @Override
    public void onReceiveMessageEvent(MessageBusModel messageBusModel) {
        super.onReceiveMessageEvent(messageBusModel);
        // Logs key0 of each event delivered to the activity and does nothing further with it.
        LogUtils.info("onReceiveMessageEvent: " + messageBusModel.getKey0());
        messageBusModel.getKey0();
    }
}
