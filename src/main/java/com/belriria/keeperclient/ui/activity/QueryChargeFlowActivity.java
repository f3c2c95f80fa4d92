/*
 * Lists the renewal products available for a device's SIM number. The number and operator come
 * from the launching intent's extras, and initData shows them and passes the number to
 * getSimFlowData. That method sends a signed request and, when the result code is zero, sorts the
 * returned products into 3-month, 6-month and all-other groups. Each non-empty group becomes one
 * QueryChargeFlowModel row that holds up to two products side by side, and the rows are added in
 * the order quarter, half-year, other. A non-zero code either sends the user back to login or
 * shows the server's error text.
 */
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

public final class QueryChargeFlowActivity extends AppActivity {

    private AppCompatTextView tvPhoneNumber;
    private AppCompatTextView tvOperator;
    private RecyclerView rvQueryChargeFlow;
    /**
     * Shared between initData, which creates and attaches it, and the request callback, which
     * appends the rows.
     */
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

    @Override
    protected void initData() {
        // Created before the request is sent, so the callback always has an adapter to add rows
        // to.
        mQueryChargeFlowAdapter = new QueryChargeFlowAdapter(getContext());
        Bundle bundle =  getIntent().getExtras();
        // With no extras at all, no request is made and the list stays empty. A missing key yields
        // "", and that empty number is still displayed and requested.
        if (bundle != null) {
            String deviceSimPhone = bundle.getString("deviceSimPhone", "");
            String operator = bundle.getString("operator", "");
            tvPhoneNumber.setText(deviceSimPhone);
            tvOperator.setText(operator);
            getSimFlowData(deviceSimPhone);
        }

        rvQueryChargeFlow.setAdapter(mQueryChargeFlowAdapter);
    }

    /**
     * Click handling has no effect on this screen.
     */
    @SingleClick
    @Override
    public void onClick(View v) {
    }

    @CheckNet
    private void getSimFlowData(String mi){
        // The same transId goes into both the signature and the TransID field, so the two must
        // stay in step.
        String transId = CommonUtils.getTransId();

        RenewProductInfoApi renewProductInfoApi = new RenewProductInfoApi();
        renewProductInfoApi.setAppKey("YOUR_APP_KEY");
        // The signed text is the query as "mi=" plus the number, so for mi "123" it is "mi=123".
        renewProductInfoApi.setSign(CommonUtils.simSign("mi="+mi, transId));
        renewProductInfoApi.setTransID(transId);
        renewProductInfoApi.setMi(mi);

        EasyHttp.get(this).api(renewProductInfoApi).request(new HttpCallback<RenewProductInfoApi.RenewProductInfoModel>(null) {
            @Override
            public void onSucceed(RenewProductInfoApi.RenewProductInfoModel result) {
                try {
                    // Only code 0 builds rows. Any other code falls through to the login-expiry or
                    // error-toast branch.
                    if(result.getCode() == 0){
                        List<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>
                                resultModels = result.getData().getResult();
                        // A null or empty product list adds no rows. If getData() itself returned
                        // null, the resulting exception would be caught and logged below.
                        if(resultModels != null && resultModels.size() > 0){
                            List<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>
                                    quarterProducts = new ArrayList<>();
                            List<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>
                                    halfYearProducts = new ArrayList<>();
                            List<RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel>
                                    yearProducts = new ArrayList<>();
                            // Group products by renewal period: 3 months, 6 months, everything else
                            for(RenewProductInfoApi.RenewProductInfoModel.DataModel.ResultModel resultModel : resultModels){
                                // For example, products with months 3, 6, 12 and 1 give one
                                // quarter, one half-year and two "other" entries, because 12 and 1
                                // both land in the last group.
                                int month = resultModel.getRnwMonth();
                                if(month == 3){
                                    quarterProducts.add(resultModel);
                                }else if(month == 6){
                                    halfYearProducts.add(resultModel);
                                }else {
                                    yearProducts.add(resultModel);
                                }
                            }

                            // Only the first two products of a group are shown. With three 3-month
                            // products, the third is not placed in any row.
                            if(quarterProducts.size() > 0){
                                // This row is the 3-month group, titled as the quarterly package.
                                QueryChargeFlowModel quarterModel = new QueryChargeFlowModel();
                                quarterModel.setPackageTitle("季套餐充值面值");
                                // The row's month is copied from its first product.
                                quarterModel.setRnwMonth(quarterProducts.get(0).getRnwMonth());

                                quarterModel.setLeftProductId(quarterProducts.get(0).getProductId());
                                quarterModel.setLeftName(quarterProducts.get(0).getName());
                                quarterModel.setLeftFlow(quarterProducts.get(0).getFlowData());
                                quarterModel.setLeftVoice(quarterProducts.get(0).getVoiceData());
                                quarterModel.setLeftPrice(quarterProducts.get(0).getPrice());

                                // A group with a single product leaves the right side empty.
                                if (quarterProducts.size() > 1) {
                                    quarterModel.setRightProductId(quarterProducts.get(1).getProductId());
                                    quarterModel.setRightName(quarterProducts.get(1).getName());
                                    quarterModel.setRightFlow(quarterProducts.get(1).getFlowData());
                                    quarterModel.setRightVoice(quarterProducts.get(1).getVoiceData());
                                    quarterModel.setRightPrice(quarterProducts.get(1).getPrice());
                                }
                                // Rows go into the adapter in the fixed order quarter, half-year,
                                // other, whatever order the server returned the products in.
                                mQueryChargeFlowAdapter.addItem(quarterModel);
                            }

                            if(halfYearProducts.size() > 0){
                                // Built exactly like the quarter row: first product on the left,
                                // second on the right if there is one.
                                QueryChargeFlowModel halfYearModel = new QueryChargeFlowModel();
                                halfYearModel.setPackageTitle("半年套餐充值面值");
                                halfYearModel.setRnwMonth(halfYearProducts.get(0).getRnwMonth());

                                halfYearModel.setLeftProductId(halfYearProducts.get(0).getProductId());
                                halfYearModel.setLeftName(halfYearProducts.get(0).getName());
                                halfYearModel.setLeftFlow(halfYearProducts.get(0).getFlowData());
                                halfYearModel.setLeftVoice(halfYearProducts.get(0).getVoiceData());
                                halfYearModel.setLeftPrice(halfYearProducts.get(0).getPrice());

                                if (halfYearProducts.size() > 1) {
                                    halfYearModel.setRightProductId(halfYearProducts.get(1).getProductId());
                                    halfYearModel.setRightName(halfYearProducts.get(1).getName());
                                    halfYearModel.setRightFlow(halfYearProducts.get(1).getFlowData());
                                    halfYearModel.setRightVoice(halfYearProducts.get(1).getVoiceData());
                                    halfYearModel.setRightPrice(halfYearProducts.get(1).getPrice());
                                }

                                mQueryChargeFlowAdapter.addItem(halfYearModel);
                            }

                            if(yearProducts.size() > 0){
                                // This is the catch-all group, so it can hold products of any
                                // month other than 3 or 6.
                                QueryChargeFlowModel yearModel = new QueryChargeFlowModel();
                                yearModel.setPackageTitle("年套餐充值面值");
                                // Because the group is mixed, this month is whatever the first
                                // product carries, for example 12 or 1.
                                yearModel.setRnwMonth(yearProducts.get(0).getRnwMonth());

                                yearModel.setLeftProductId(yearProducts.get(0).getProductId());
                                yearModel.setLeftName(yearProducts.get(0).getName());
                                yearModel.setLeftFlow(yearProducts.get(0).getFlowData());
                                yearModel.setLeftVoice(yearProducts.get(0).getVoiceData());
                                yearModel.setLeftPrice(yearProducts.get(0).getPrice());

                                if (yearProducts.size() > 1) {
                                    yearModel.setRightProductId(yearProducts.get(1).getProductId());
                                    yearModel.setRightName(yearProducts.get(1).getName());
                                    yearModel.setRightFlow(yearProducts.get(1).getFlowData());
                                    yearModel.setRightVoice(yearProducts.get(1).getVoiceData());
                                    yearModel.setRightPrice(yearProducts.get(1).getPrice());
                                }

                                mQueryChargeFlowAdapter.addItem(yearModel);
                            }
                        }
                    }else{
                        // haveLogin decides from the code whether the session has expired. If so,
                        // the user is returned to login and told the login has expired.
                        if(CommonUtils.haveLogin(result.getCode())){
                            CommonUtils.backLogin(getContext());
                            toast("登录已过期");
                        }else{
                            toast(result.getError());
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the result or building rows is only logged. Rows
                    // already added before it stay in the list.
                    LogUtils.err(e.toString());
                }
            }
        });
    }
}
