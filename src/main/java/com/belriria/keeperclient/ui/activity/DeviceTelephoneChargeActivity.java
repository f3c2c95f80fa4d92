/*
 * Shows a chat-style list for one device SIM, whose number and operator arrive as intent extras.
 * The title icon swaps a query-button panel with a text-input panel. The query button fetches the
 * SIM's package through SingleSimOrderProductApi and appends a reply row to QueryDeviceAdapter,
 * while the send button appends an outgoing row with fixed text. Tapping a row goes through
 * phoneRecharge, which either shows a confirmation dialog or opens QueryChargeFlowActivity
 * directly, depending on the stored "DialogPhoneRecharge" flag. The top-up button opens the same
 * activity with the number and operator as they stand.
 */
package com.belriria.keeperclient.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.DeviceTelephoneChargeModel;
import com.belriria.keeperclient.http.api.SingleSimOrderProductApi;
import com.belriria.keeperclient.ui.adapter.QueryDeviceAdapter;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

/**
 * description 设备话费
 */
public final class DeviceTelephoneChargeActivity extends AppActivity {

    private AppCompatImageView ivQuery;
    private LinearLayoutCompat llQuery;
    private LinearLayoutCompat llInput;
    private AppCompatEditText etCommand;

    /**
     * Set from the "deviceSimPhone" extra and sent with each query; phoneRecharge overwrites it
     * with the tapped row's number, so later queries and top-ups use that number. Both this and
     * mOperator stay null when the intent carries no extras.
     */
    private String mDeviceSimPhone;

    private String mOperator;
    RecyclerView rvDeviceCharge;

    QueryDeviceAdapter mQueryDeviceAdapter;

    /**
     * True while the query panel is showing; each tap on iv_query swaps the panels and then flips
     * it.
     */
    private boolean isSwitchVisible = true;

    /**
     * Mirrors the "DialogPhoneRecharge" preference; it is reloaded on every row tap and flipped by
     * the dialog's tick option.
     */
    private boolean isSelected = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_telephone_charge;
    }

    @Override
    protected void initView() {
        rvDeviceCharge = findViewById(R.id.rv_device_charge);
        ivQuery = findViewById(R.id.iv_query);
        llQuery = findViewById(R.id.ll_query);
        llInput = findViewById(R.id.ll_input);
        etCommand = findViewById(R.id.et_command);

        Bundle nBundle = getIntent().getExtras();
        if (nBundle != null) {
            mDeviceSimPhone = nBundle.getString("deviceSimPhone", "");
            mOperator = nBundle.getString("operator", "");
        }

        mQueryDeviceAdapter = new QueryDeviceAdapter(getContext());
        rvDeviceCharge.setAdapter(mQueryDeviceAdapter);
        // With no item animator, appended rows appear at once instead of animating in.
        rvDeviceCharge.setItemAnimator(null);

        setOnClickListener(R.id.iv_query, R.id.tv_query_device, R.id.tv_top_up, R.id.tv_send);
        // The adapter passes the tapped row's position, which phoneRecharge later uses to read the
        // row back through getItem.
        mQueryDeviceAdapter.setOnNavigationListener(position -> {
            phoneRecharge(position);
            return false;
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_query) {
            // Example: on the first tap the flag is true, so the input panel replaces the query
            // panel, the icon becomes selected, and the flag turns false; the next tap reverses
            // all three.
            if (isSwitchVisible) {
                llQuery.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
            } else {
                llQuery.setVisibility(View.VISIBLE);
                llInput.setVisibility(View.GONE);
            }
            ivQuery.setSelected(isSwitchVisible);
            isSwitchVisible = !isSwitchVisible;
        } else if (viewId == R.id.tv_query_device) {
            queryDataFlow();

        } else if (viewId == R.id.tv_top_up) {
            Bundle bundle = new Bundle();
            bundle.putString("deviceSimPhone", mDeviceSimPhone);
            bundle.putString("operator", mOperator);
            // Forwards the number from the extras, or the number last set by a row tap, together
            // with the operator.
            startActivity(QueryChargeFlowActivity.class, bundle);
        } else if (viewId == R.id.tv_send) {
            sendMessage();
        }
    }

    /***
     * 查看话费流量
     */
    @CheckNet
    private void queryDataFlow() {
        // One transaction id feeds both the signature and the request so the two match; the
        // signature covers "mi=" plus the SIM number.
        String transId = CommonUtils.getTransId();
        SingleSimOrderProductApi orderProductApi = new SingleSimOrderProductApi();
        orderProductApi.setAppKey("YOUR_APP_KEY");
        orderProductApi.setSign(CommonUtils.simSign("mi=" + mDeviceSimPhone, transId));
        orderProductApi.setTransID(transId);
        orderProductApi.setMi(mDeviceSimPhone);

        EasyHttp.get(this)
                .api(orderProductApi)
                .request(new HttpCallback<SingleSimOrderProductApi.SingleSimOrderProductModel>(null) {
                    @Override
                    public void onSucceed(SingleSimOrderProductApi.SingleSimOrderProductModel result) {
                        try {
                            // Only code 0 counts as success; any other code shows the server's
                            // error text as a toast.
                            if (result.getCode() == 0) {
                                SingleSimOrderProductApi.SingleSimOrderProductModel.DataModel data = result.getData();
                                // A missing data or result block ends the callback with no row and
                                // no message.
                                if (data == null) return;

                                SingleSimOrderProductApi.SingleSimOrderProductModel.DataModel.ResultModel resultModel = data.getResult();

                                if (resultModel == null) return;

                                DeviceTelephoneChargeModel deviceTelephoneChargeModel = new DeviceTelephoneChargeModel();
                                // Type 0 marks a reply row built from server data, as opposed to
                                // the type 1 rows that sendMessage adds.
                                deviceTelephoneChargeModel.setViewType(0);
                                deviceTelephoneChargeModel.setMessageType(0);
                                deviceTelephoneChargeModel.setDateFlow(resultModel.getResidueData());
                                deviceTelephoneChargeModel.setCallDuration(resultModel.getResidueVoice());
                                deviceTelephoneChargeModel.setPhoneNumber(resultModel.getMi());
                                deviceTelephoneChargeModel.setContent("尊敬的" + resultModel.getMi() + "客户：您当前套餐是" + resultModel.getProductName() + "。");
                                mQueryDeviceAdapter.addItem(deviceTelephoneChargeModel);
                                // Scrolls to the last index, e.g. position 4 when the adapter
                                // holds five rows.
                                rvDeviceCharge.smoothScrollToPosition(mQueryDeviceAdapter.getItemCount() - 1);
                            } else {
                                toast(result.getError());
                            }
                        } catch (Exception e) {
                            // Any exception while building the row is only logged, so the list
                            // stays unchanged.
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    /***
     * 输入字体  发送消息
     */
    private void sendMessage() {
        // Blank or whitespace-only input, such as "   ", adds nothing; otherwise the row gets the
        // fixed text below rather than what was typed, and the field is then cleared.
        if (TextUtils.isEmpty(etCommand.getText().toString().trim())) return;
        DeviceTelephoneChargeModel deviceTelephoneChargeModel = new DeviceTelephoneChargeModel();
        deviceTelephoneChargeModel.setViewType(1);
        deviceTelephoneChargeModel.setMessageType(1);
        deviceTelephoneChargeModel.setContent("测试");
        mQueryDeviceAdapter.addItem(deviceTelephoneChargeModel);
        etCommand.setText("");
        rvDeviceCharge.smoothScrollToPosition(mQueryDeviceAdapter.getItemCount() - 1);
    }

    /**
     * 话费充值
     *
     * @param position
     */
    private void phoneRecharge(final int position) {
        // The preference defaults to true. Once it is stored as false, tapping a row goes straight
        // to the recharge flow without the dialog.
        isSelected = MMKVUtils.get().getBoolean("DialogPhoneRecharge", true);
        // Both branches end in QueryChargeFlowActivity with the tapped row's number; in the dialog
        // branch this happens only when tv_ui_confirm is tapped, while cancel or a touch outside
        // just closes the dialog.
        if (isSelected) {
            new BaseDialog.Builder<>(getContext())
                    .setContentView(R.layout.dialog_phone_recharge)
                    .setAnimStyle(R.style.ScaleAnimStyle)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setOnClickListener(R.id.tv_tick_warm, (dialog, view) -> {
                        // The value saved is the one after the flip, and the icon is drawn from
                        // the one before it. For example, with isSelected true, the first tap saves
                        // false, shows checked_on, then sets false. The next tap saves true.
                        MMKVUtils.get().setBoolean("DialogPhoneRecharge", !isSelected);
                        AppCompatTextView textImageView = ((AppCompatTextView) view);
                        Drawable drawable = ContextCompat.getDrawable(getContext(), isSelected ? R.mipmap.ic_tick_checked_on : R.mipmap.ic_tick_checked_off);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to its minimum size first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        textImageView.setCompoundDrawables(drawable, null, null, null);
                        isSelected = !isSelected;
                    })
                    .setOnClickListener(R.id.tv_ui_confirm, (dialog, view) -> {
                        // Reads the row at the position captured when the dialog was opened.
                        mDeviceSimPhone = mQueryDeviceAdapter.getItem(position).getPhoneNumber();
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceSimPhone", mDeviceSimPhone);
                        bundle.putString("operator", mOperator);
                        startActivity(QueryChargeFlowActivity.class, bundle);
                        // The dialog is dismissed only after the next screen has been started.
                        dialog.dismiss();
                    }).setOnClickListener(R.id.tv_ui_cancel, (dialog, view) -> dialog.dismiss()).show();

        } else {
            // With the dialog turned off, the same forwarding runs at once.
            mDeviceSimPhone = mQueryDeviceAdapter.getItem(position).getPhoneNumber();
            Bundle bundle = new Bundle();
            bundle.putString("deviceSimPhone", mDeviceSimPhone);
            bundle.putString("operator", mOperator);
            startActivity(QueryChargeFlowActivity.class, bundle);
        }

    }
}
