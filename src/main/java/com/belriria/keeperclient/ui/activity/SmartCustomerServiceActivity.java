/*
 * Runs a simple FAQ chat. The list starts with one hint bubble, each question the user types is
 * appended as its own bubble, and every answer the FAQ query returns for that text is appended
 * after it. Items are DeviceTelephoneChargeModel entries whose view type picks the bubble: 0 for
 * the hint and answers, 1 for the user's text. A toggle icon switches the bottom bar between the
 * query row and the text input row.
 */
package com.belriria.keeperclient.ui.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.DeviceTelephoneChargeModel;
import com.belriria.keeperclient.http.api.QueryFaqApi;
import com.belriria.keeperclient.ui.adapter.SmartCustomServiceAdapter;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.ToastUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.List;

/**
 * 智能客服页面
 */
public final class SmartCustomerServiceActivity extends AppActivity {

    RecyclerView rvSmartService;
    private LinearLayoutCompat llQuery, llInput;
    private AppCompatEditText etCommand;
    // 适配
    SmartCustomServiceAdapter smartCustomServiceAdapter;
    // 查询或者输入
    private boolean isSwitchVisible = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_customer_service;
    }

    @Override
    protected void initView() {
        rvSmartService = findViewById(R.id.rv_smart_service);
        llQuery = findViewById(R.id.ll_query);
        llInput = findViewById(R.id.ll_input);
        etCommand = findViewById(R.id.et_command);
        // Only the toggle icon and the confirm button are given click handling by this call.
        setOnClickListener(R.id.iv_query, R.id.tv_confirm);
    }

    @Override
    protected void initData() {
        // The adapter is created here, after initView has found the views; sendMessage depends on
        // both.
        smartCustomServiceAdapter = new SmartCustomServiceAdapter(getContext());
        DeviceTelephoneChargeModel model = new DeviceTelephoneChargeModel();
        // View type 0 is shared by this hint and every FAQ answer, while type 1 marks the user's
        // questions.
        model.setViewType(0);
        model.setContent("一、您可以发文字提问，如：\n" +
                "\t\t1.设备如何放置\n" +
                "\t\t2.如何切换设备网络\n" +
                "\t\t3.如何增加新联系人");
        smartCustomServiceAdapter.addItem(model);
        rvSmartService.setAdapter(smartCustomServiceAdapter);
        // With no item animator, appended bubbles appear at once without an insert animation.
        rvSmartService.setItemAnimator(null);
        // Scrolls to the last item, which is position 0 here because only the hint is present.
        rvSmartService.smoothScrollToPosition(smartCustomServiceAdapter.getItemCount() - 1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_query) {
            // isSwitchVisible starts true, so the first tap hides llQuery and shows llInput, the
            // next tap reverses that, and each tap flips the flag.
            if (isSwitchVisible) {
                llQuery.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
            } else {
                llQuery.setVisibility(View.VISIBLE);
                llInput.setVisibility(View.GONE);
            }
            isSwitchVisible = !isSwitchVisible;
        } else if (id == R.id.tv_query_device) {
        } else if (id == R.id.tv_top_up) {
        } else if (id == R.id.tv_confirm) {
            sendMessage();
        }
    }

    /**
     * 发送问题并查询常见问题解答
     */
    @CheckNet
    private void sendMessage() {
        // Surrounding whitespace is trimmed; an empty or whitespace-only entry sends nothing and
        // adds no bubble.
        String command = etCommand.getText().toString().trim();
        if (TextUtils.isEmpty(command)) {
            return;
        }
        DeviceTelephoneChargeModel model = new DeviceTelephoneChargeModel();
        model.setViewType(1);
        model.setContent(command);
        smartCustomServiceAdapter.addItem(model);
        // The field is cleared and the list scrolled before the request, so the question shows at
        // once whatever the network does.
        etCommand.setText("");
        rvSmartService.smoothScrollToPosition(smartCustomServiceAdapter.getItemCount() - 1);
        QueryFaqApi api = new QueryFaqApi();
        // The trimmed text is sent as the FAQ title.
        api.setTitle(command);
        EasyHttp.get(this)
                .api(api)
                .request(new HttpCallback<QueryFaqApi.QueryFaqModel>(null) {
                    @Override
                    public void onSucceed(QueryFaqApi.QueryFaqModel result, boolean cache) {
                        try {
                            if (result.getCode() == 200) {
                                List<QueryFaqApi.QueryFaqModel.DataBeanModel> data = result.getData();
                                // A null or empty answer list adds nothing; each entry adds one
                                // bubble and scrolls to it, so three answers leave the view on the
                                // third.
                                if (data != null && data.size() > 0) {
                                    for (QueryFaqApi.QueryFaqModel.DataBeanModel dataBeanModel : data) {
                                        DeviceTelephoneChargeModel model = new DeviceTelephoneChargeModel();
                                        model.setViewType(0);
                                        model.setContent(dataBeanModel.getAnswer());
                                        smartCustomServiceAdapter.addItem(model);
                                        rvSmartService.smoothScrollToPosition(smartCustomServiceAdapter.getItemCount() - 1);
                                    }
                                }
                            } else if (CommonUtils.haveLogin(result.getCode())) {
                                // An expired login returns the user to the login screen; any other
                                // non-200 code is ignored without a message.
                                CommonUtils.backLogin(getContext());
                                ToastUtils.showToast("登录已过期");
                            }
                        } catch (Exception e) {
                            // Exceptions raised while adding answers are only logged.
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }
}
