/*
 * Displays breathing sign values as a horizontal bar chart built from plain views. initView looks
 * up the views, fills a horizontal RecyclerView with 37 blank adapter items, and draws a
 * placeholder strip of grey columns under 72 hour labels. initData then requests breathing
 * records; on success it appends one column for every three samples to llBarChart. The placeholder
 * strip and the data chart both build their columns with addBarChartView, so the same height and
 * colour rules apply to each. checkPauseBreathDialog builds a pause-breath dialog whose texts are
 * fixed.
 */
package com.belriria.keeperclient.ui.activity;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.http.api.QueryBodyHeartRateApi;
import com.belriria.keeperclient.ui.adapter.BarChartAdapter;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 *    desc   : 生命体征之呼吸
 */
public final class BodyBreathActivity extends AppActivity{

    /**
     * Horizontal list holding the 37 blank adapter items set up in initView.
     */
    private RecyclerView rvBarChart;
    /**
     * llBarChartSimulate holds the 720 placeholder columns and llShowTime the 72 hour labels;
     * addBreatheRateData empties both before filling them.
     */
    private LinearLayoutCompat llBarChartSimulate,llShowTime;
    /**
     * llBarChart receives the columns built from server data; llHaveData is shown only when a
     * successful response carries at least one record.
     */
    LinearLayoutCompat llBarChart,llHaveData;
    /**
     * Shown instead of llHaveData when a response with code 200 has a null or empty list.
     */
    AppCompatTextView tvDataUpdateHint;

    private BarChartAdapter mBarChartAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_body_breath;
    }

    /**
     * The views must be looked up before addBreatheRateData runs, since it clears and fills
     * llBarChartSimulate and llShowTime.
     */
    @Override
    protected void initView() {
        rvBarChart = findViewById(R.id.rv_bar_chart);
        llBarChartSimulate = findViewById(R.id.ll_bar_chart_simulate);
        llBarChart = findViewById(R.id.ll_bar_chart);
        llShowTime = findViewById(R.id.ll_show_time);
        llHaveData = findViewById(R.id.ll_have_data);
        tvDataUpdateHint = findViewById(R.id.tv_data_update_hint);

        mBarChartAdapter = new BarChartAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvBarChart.setLayoutManager(linearLayoutManager);
        // Thirty-seven items, each built from zero values, are added before the adapter is
        // attached.
        for(int i=0;i<37;i++){
            MenuItemModel menuItemModel = new MenuItemModel(0,0.0f,0);
            mBarChartAdapter.addItem(menuItemModel);
        }
        rvBarChart.setAdapter(mBarChartAdapter);
        // With the item animator cleared, item changes are applied without animation.
        rvBarChart.setItemAnimator(null);

        addBreatheRateData();
    }

    @Override
    protected void initData() {
        // Only the network query runs here; initView has already drawn the placeholder chart.
        queryBreathRateAllList();

    }


    /**
     * Requests samples of sign type "breathing" over the window from DateUtils.getYesterdayAgo()
     * to DateUtils.getTomorrow(), then builds the chart in the callback.
     */
    @CheckNet
    private void queryBreathRateAllList() {
        QueryBodyHeartRateApi queryBodyHeartRateApi = new QueryBodyHeartRateApi() ;
        queryBodyHeartRateApi.setSignType("breathing");
        queryBodyHeartRateApi.setStartTime(DateUtils.getYesterdayAgo());
        queryBodyHeartRateApi.setEndTime(DateUtils.getTomorrow());
        EasyHttp.get(this).api(queryBodyHeartRateApi)
                .request(new HttpCallback<QueryBodyHeartRateApi.QueryBodyHeartRateModel>(this) {
                    @Override
                    public void onSucceed(QueryBodyHeartRateApi.QueryBodyHeartRateModel queryBodyHeartRateModel, boolean cache) {
                        // Any exception while handling the response, including a null model, is
                        // logged here and goes no further.
                        try {
                            if (queryBodyHeartRateModel.getCode() == 200) {

                                List<QueryBodyHeartRateApi.QueryBodyHeartRateModel.DataModel> dataList = queryBodyHeartRateModel.getData();
                                // The two views switch together: records show llHaveData and hide
                                // the hint, and no records do the reverse.
                                if (dataList != null && dataList.size()>0) {
                                    // Running sum of sign values since the last average bar; it is
                                    // reset after each bar, so the sum of a trailing partial group
                                    // is dropped.
                                    int tempTotal = 0;
                                    LogUtils.info("呼吸Size: "+dataList.size());
                                    llHaveData.setVisibility(View.VISIBLE);
                                    tvDataUpdateHint.setVisibility(View.GONE);

                                    for(int i=0;i<dataList.size();i++){
                                        QueryBodyHeartRateApi.QueryBodyHeartRateModel.DataModel dataModel = dataList.get(i);
                                        tempTotal = tempTotal+dataModel.getSignValue();
                                        // As on the heart-rate page: a bar with the average of
                                        // every 30 samples, a grey column for each 3 between;
                                        // a final partial group adds no bar.
                                        if((i+1)%30==0){
                                            // The gather time of the 30th sample is used only in
                                            // the log line; it does not label the bar.
                                            String dateStr = dataModel.getGatherTime();
                                            // Integer division truncates, so thirty values summing
                                            // to 545 give 18. Within each block of 30, positions
                                            // 3, 6, … 27 add nine grey columns and position 30
                                            // adds this bar, so 90 samples yield 30 columns.
                                            int average = tempTotal/30;
                                            LogUtils.info("初始日期: "+dateStr+", 平均值: "+average);
                                            tempTotal = 0;
                                            llBarChart.addView(addBarChartView(average));
                                        }else
                                        if((i+1)%3==0){
                                            llBarChart.addView(addBarChartView(0));
                                        }
                                    }


                                } else {
                                    llHaveData.setVisibility(View.GONE);
                                    tvDataUpdateHint.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // For a non-200 code: if CommonUtils.haveLogin accepts the code,
                                // the user is sent back to login with an expiry toast; otherwise
                                // the server's message is shown as a toast.
                                if (CommonUtils.haveLogin(queryBodyHeartRateModel.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(queryBodyHeartRateModel.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });

    }




    /**
     * Builds and shows a cancelable dialog whose rate, level, record-time and suggestion fields
     * are fixed literals, not values from the query result.
     */
    private void checkPauseBreathDialog(){
        new BaseDialog.Builder<>(getContext())
                .setContentView(R.layout.dialog_check_pause_breath)
                .setAnimStyle(R.style.ScaleAnimStyle)
                .setCancelable(true)
                .setText(R.id.tv_breath_rate,"30次/时>暂停指数>14次/时")
                .setText(R.id.tv_breath_level,"中度")
                .setText(R.id.tv_record_time,"5'")
                .setText(R.id.tv_suggest,"建议内容")
                .setCanceledOnTouchOutside(true)
                .setOnClickListener(R.id.ll_record, new BaseDialog.OnClickListener<LinearLayoutCompat>() {
                    @Override
                    public void onClick(BaseDialog dialog, LinearLayoutCompat view) {
                        // The cast requires iv_record in dialog_check_pause_breath to have an
                        // AnimationDrawable background; any other drawable throws
                        // ClassCastException.
                        AppCompatImageView imageView = dialog.getContentView().findViewById(R.id.iv_record);
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                        animationDrawable.start();
                        // Each tap starts the frame animation and schedules a stop 5000 ms later.
                        postDelayed(animationDrawable::stop,5000);
                    }
                })
                .setOnClickListener(R.id.tv_cancel, new BaseDialog.OnClickListener<AppCompatTextView>() {
                    @Override
                    public void onClick(BaseDialog baseDialog, AppCompatTextView appCompatTextView) {
                        baseDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     *  模拟假数据
     */
    private void addBreatheRateData() {
        // Clearing first means a repeated call rebuilds both strips rather than appending to them.
        llBarChartSimulate.removeAllViews();

        // 720 zero-value columns, ten for each of the 72 labels below. Each column takes 3dp of
        // bar plus a 2dp margin, while each label takes 46dp plus 2.6dp.
        for(int i=0;i<720;i++){
            int breatheNumber = 0;
            View barChartView = addBarChartView(breatheNumber);
            llBarChartSimulate.addView(barChartView);
        }


        llShowTime.removeAllViews();
        String timeString = "";
        int hour = 0;
        // The hour counts up from 0. At 24 it prints "00:00" and resets, and is then incremented
        // to 1, so the 72 labels are three runs of 00:00 through 23:00. Hours 0 to 9 get a leading
        // zero and 10 to 23 do not.
        for(int i=0;i<72;i++){
            if(hour>23){
                // The hour is exactly 24 here, so hour-24 is always 0.
                timeString = "0"+(hour-24)+":00";
                View timeView = addTimeView(timeString);
                llShowTime.addView(timeView);
                hour=0;
            }else if(hour>9){
                timeString = hour+":00";
                View timeView = addTimeView(timeString);
                llShowTime.addView(timeView);
            }else{
                timeString = "0"+hour+":00";
                View timeView = addTimeView(timeString);
                llShowTime.addView(timeView);
            }
            hour++;
        }
    }

    /**
     * Builds one chart column: a grey-backed container as tall as its parent, with a 3dp-wide bar
     * anchored at its bottom centre. A non-zero value is used directly as the bar height in
     * pixels, without dp conversion.
     */
    final LinearLayoutCompat addBarChartView(int waveValue) {

        LinearLayoutCompat linearLayout = new LinearLayoutCompat(getContext());
        //关键设置
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT,LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        layoutParams.rightMargin = AutoSizeUtils.dp2px(getContext(),2f);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayoutCompat.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
        linearLayout.setBackgroundResource(R.drawable.barchart_gray_shape);

        View view = new View(getContext());
        // A value of 0 becomes LayoutParams.MATCH_PARENT. The gray bar then fills the
        // whole column height, marking "no data" instead of collapsing to nothing.
        if(waveValue == 0){
            view.setBackgroundResource(R.drawable.barchart_gray_shape);
            waveValue = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        }else if(waveValue>100){
            // Values above 100 use the gradient shape and other non-zero values use the cyan one,
            // so an average of 18 gives an 18px cyan bar.
            view.setBackgroundResource(R.drawable.barchart_gradient_shape);
        }else{
            view.setBackgroundResource(R.drawable.barchart_cyan_shape);
        }
        // The width is always 3dp converted to pixels; the height is the raw value, or
        // MATCH_PARENT from the zero branch.
        view.setLayoutParams(new LinearLayoutCompat.LayoutParams(AutoSizeUtils.dp2px(getContext(),3f), waveValue));

        linearLayout.addView(view);

        return linearLayout;
    }




    /**
     * Builds one fixed-width hour label: 46dp wide with a 2.6dp right margin, holding 5sp bold
     * grey text aligned to the start.
     */
    private View addTimeView(String timeString) {
        //关键设置
        AppCompatTextView textView = new AppCompatTextView(getContext());
        int textViewWidthSize = AutoSizeUtils.dp2px(getContext(),46f);
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(textViewWidthSize,LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = AutoSizeUtils.dp2px(getContext(),2.6f);
        textView.setLayoutParams(layoutParams);
        textView.setText(timeString);
        textView.setTextSize(5f);
        textView.setGravity(Gravity.START);
        textView.setTextColor(ContextCompat.getColor(getContext(),R.color.gray_font));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        return textView;
    }

}
