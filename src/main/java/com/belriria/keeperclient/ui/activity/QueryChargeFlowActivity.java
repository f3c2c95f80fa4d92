package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.QueryChargeFlowModel;
import com.belriria.keeperclient.http.api.RenewProductInfoApi;
import com.belriria.keeperclient.ui.adapter.QueryChargeFlowAdapter;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the renewal products for one SIM number, grouped by renewal period into rows that each
 * hold two products side by side.
 */
public final class QueryChargeFlowActivity extends AppActivity {

    private AppCompatTextView tvPhoneNumber;
    private AppCompatTextView tvOperator;
    private RecyclerView rvQueryChargeFlow;
    QueryChargeFlowAdapter mQueryChargeFlowAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_query_charge_flow;
    }

    @Override
    protected void initView() {
        tvPhoneNumber = findViewById(R.id.tv_phone_number);
        tvOperator = findViewById(R.id.tv_operator);
        rvQueryChargeFlow = findViewById(R.id.rv_query_charge_flow);
    }

    /**
     * The adapter is created before the request starts, so a response that arrives later always
     * has a target. It is attached to the list only after the request is issued.
     */
    @Override
    protected void initData() {
        mQueryChargeFlowAdapter = new QueryChargeFlowAdapter(getContext());
        Bundle bundle =  getIntent().getExtras();
        // Without extras, no number is shown and no request is made, so the list stays empty.
        if (bundle != null) {
            // A missing number becomes an empty string, and it is still sent to the server as
            // "mi=".
            String deviceSimPhone = bundle.getString("deviceSimPhone", "");
            String operator = bundle.getString("operator", "");
            tvPhoneNumber.setText(deviceSimPhone);
            tvOperator.setText(operator);
            getSimFlowData(deviceSimPhone);
        }

        rvQueryChargeFlow.setAdapter(mQueryChargeFlowAdapter);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
    }

    @CheckNet
    private void getSimFlowData(String mi){
        // The same transId feeds both the signature and the TransID field, so they must come from
        // this single call.
        String transId = CommonUtils.getTransId();

        RenewProductInfoApi taskApi = new RenewProductInfoApi();
        taskApi.setAppKey("YOUR_APP_KEY");
        // The signed text is exactly "mi=" followed by the number. If the query parameters change,
        // this string must change with them.
        taskApi.setSign(CommonUtils.simSign("mi="+mi, transId));
        taskApi.setTransID(transId);
        taskApi.setMi(mi);

        EasyHttp.get(this).api(taskApi).request(new HttpCallback<RenewProductInfoApi.RenewProductInfoModel>(null) {
            @Override
            public void onSucceed(RenewProductInfoApi.RenewProductInfoModel result) {
                try {
                    // Code 0 means success. Any other code is either an expired login or an error
                    // message to show.
                    if(result.getCode() == 0){
                        List<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>
                                resultModels = result.getData().getResult();
                        // A null or empty result list adds nothing, and no message is shown.
                        if(resultModels != null && resultModels.size() > 0){
                            List<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>
                                    resultModels5mq =     new ArrayList<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>();
                            List<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>
                                    resultModels1bmq =     new ArrayList<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>();
                            List<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>
                                    resultModels2bmq =     new ArrayList<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>();
                            // Group products by renewal period: 3 months, 6 months, everything else
                            for(RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel resultModel : resultModels){
                                int month = resultModel.getRnwMonth();
                                if(month == 3){
                                    resultModels5mq.add(resultModel);
                                }else if(month == 6){
                                    resultModels1bmq.add(resultModel);
                                }else {
                                    resultModels2bmq.add(resultModel);
                                }
                            }

                            if(resultModels5mq.size() > 0){
                                // The variable names do not match the periods: this row is the
                                // 3-month group, titled as the quarterly package.
                                QueryChargeFlowModel YearModel = new QueryChargeFlowModel();
                                YearModel.setPackageTitle("季套餐充值面值");
                                YearModel.setRnwMonth(resultModels5mq.get(0).getRnwMonth());

                                YearModel.setLeftProductId(resultModels5mq.get(0).getProductId());
                                YearModel.setLeftName(resultModels5mq.get(0).getName());
                                YearModel.setLeftFlow(resultModels5mq.get(0).getFlowData());
                                YearModel.setLeftVoice(resultModels5mq.get(0).getVoiceData());
                                YearModel.setLeftPrice(resultModels5mq.get(0).getPrice());

                                // A group with a single product leaves the right side empty.
                                if (resultModels5mq.size() > 1) {
                                    YearModel.setRightProductId(resultModels5mq.get(1).getProductId());
                                    YearModel.setRightName(resultModels5mq.get(1).getName());
                                    YearModel.setRightFlow(resultModels5mq.get(1).getFlowData());
                                    YearModel.setRightVoice(resultModels5mq.get(1).getVoiceData());
                                    YearModel.setRightPrice(resultModels5mq.get(1).getPrice());
                                }
                                // Rows are appended in a fixed order: 3 months, 6 months, then the
                                // rest. None are cleared first, so repeated requests add
                                // duplicates.
                                mQueryChargeFlowAdapter.addItem(YearModel);
                            }

                            if(resultModels1bmq.size() > 0){
                                QueryChargeFlowModel halfYearModel = new QueryChargeFlowModel();
                                halfYearModel.setPackageTitle("半年套餐充值面值");
                                halfYearModel.setRnwMonth(resultModels1bmq.get(0).getRnwMonth());

                                halfYearModel.setLeftProductId(resultModels1bmq.get(0).getProductId());
                                halfYearModel.setLeftName(resultModels1bmq.get(0).getName());
                                halfYearModel.setLeftFlow(resultModels1bmq.get(0).getFlowData());
                                halfYearModel.setLeftVoice(resultModels1bmq.get(0).getVoiceData());
                                halfYearModel.setLeftPrice(resultModels1bmq.get(0).getPrice());

                                if (resultModels1bmq.size() > 1) {
                                    halfYearModel.setRightProductId(resultModels1bmq.get(1).getProductId());
                                    halfYearModel.setRightName(resultModels1bmq.get(1).getName());
                                    halfYearModel.setRightFlow(resultModels1bmq.get(1).getFlowData());
                                    halfYearModel.setRightVoice(resultModels1bmq.get(1).getVoiceData());
                                    halfYearModel.setRightPrice(resultModels1bmq.get(1).getPrice());
                                }

                                mQueryChargeFlowAdapter.addItem(halfYearModel);
                            }

                            if(resultModels2bmq.size() > 0){
                                QueryChargeFlowModel quarterModel = new QueryChargeFlowModel();
                                // This row collects every period other than 3 or 6 months under
                                // the yearly title, and its month is taken from the first entry.
                                quarterModel.setPackageTitle("年套餐充值面值");
                                quarterModel.setRnwMonth(resultModels2bmq.get(0).getRnwMonth());

                                quarterModel.setLeftProductId(resultModels2bmq.get(0).getProductId());
                                quarterModel.setLeftName(resultModels2bmq.get(0).getName());
                                quarterModel.setLeftFlow(resultModels2bmq.get(0).getFlowData());
                                quarterModel.setLeftVoice(resultModels2bmq.get(0).getVoiceData());
                                quarterModel.setLeftPrice(resultModels2bmq.get(0).getPrice());

                                if (resultModels2bmq.size() > 1) {
                                    quarterModel.setRightProductId(resultModels2bmq.get(1).getProductId());
                                    quarterModel.setRightName(resultModels2bmq.get(1).getName());
                                    quarterModel.setRightFlow(resultModels2bmq.get(1).getFlowData());
                                    quarterModel.setRightVoice(resultModels2bmq.get(1).getVoiceData());
                                    quarterModel.setRightPrice(resultModels2bmq.get(1).getPrice());
                                }

                                mQueryChargeFlowAdapter.addItem(quarterModel);
                            }
                        }
                    }else{
                        // An expired login sends the user back to the login screen before the
                        // toast is shown.
                        if(CommonUtils.haveLogin(result.getCode())){
                            CommonUtils.backLogin(getContext());
                            toast("登录已过期");
                        }else{
                            toast(result.getError());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.err(e.toString());
                }
            }
        });
    }
}
