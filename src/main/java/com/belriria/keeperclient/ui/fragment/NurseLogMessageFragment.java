/*
 * Shows a paged list of nurse-log messages of one type. newInstance stores the type in the
 * arguments, onCreate copies it into sMessageType, initView binds the views and adapter and wires
 * the refresh gestures, and initData fetches the first page. Each fetch sends the type, iPageNum
 * and a page size of 50. NurseLogMessageFragmentCallback then reads the package-visible fields
 * directly to append rows, switch to the no-data text and end the refresh indicators.
 */
package com.belriria.keeperclient.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.app.TitleBarFragment;
import com.belriria.keeperclient.http.api.NurseLogMessageApi;
import com.belriria.keeperclient.ui.activity.NurseLogMessageActivity;
import com.belriria.keeperclient.ui.adapter.NurseLogMessageListAdapter;
import com.hjq.http.EasyHttp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 护理日志消息界面
 */
public final class NurseLogMessageFragment extends TitleBarFragment<NurseLogMessageActivity> {
    /**
     * Stays "" if the fragment was built without arguments.
     */
    private String sMessageType = "";
    NurseLogMessageListAdapter mNurseLogMessageListAdapter;
    RecyclerView mRcyNurseLogMessage;
    SmartRefreshLayout mRefreshLayout;
    AppCompatTextView mTvNoData;
    /**
     * The page number is 1-based. Refresh resets it, and load-more raises it before each request.
     */
    int iPageNum = 1;

    public static NurseLogMessageFragment newInstance(String messageType) {
        NurseLogMessageFragment fragment = new NurseLogMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("messageType", messageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 在onCreate方法中初始化一些资源
     *
     * @param savedInstanceState 如果Fragment在重建，savedInstanceState就是Bundle提供数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to "" when the key is absent.
            sMessageType = getArguments().getString("messageType", "");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nurse_log_message;
    }

    @Override
    protected void initView() {
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mTvNoData = findViewById(R.id.tv_no_data);
        mRcyNurseLogMessage = findViewById(R.id.rcy_nurse_log_message);
        mNurseLogMessageListAdapter = new NurseLogMessageListAdapter(getAttachActivity());
        mRcyNurseLogMessage.setAdapter(mNurseLogMessageListAdapter);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reset and clear before the request because the callback appends with addData.
                // Without the clear, a refresh would duplicate the rows.
                iPageNum = 1;
                mNurseLogMessageListAdapter.getData().clear();
                loadNurseLogMessage();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // After the first page, the next load asks for page 2, the items after the first
                // 50.
                iPageNum++;
                loadNurseLogMessage();
            }
        });

    }

    @Override
    protected void initData() {
        // Loads page 1 for the type that onCreate read.
        loadNurseLogMessage();
    }

    @CheckNet
    private void loadNurseLogMessage() {
        NurseLogMessageApi nurseLogMessageApi = new NurseLogMessageApi();
        nurseLogMessageApi.setMessageType(sMessageType);
        // Both paging values are sent as strings, for example "3" and "50" for the items after the
        // first 100.
        nurseLogMessageApi.setPageNum(""+iPageNum);
        nurseLogMessageApi.setPageSize("50");
        EasyHttp.get(this)
                .api(nurseLogMessageApi)
                .request(new NurseLogMessageFragmentCallback(this, this));
    }

}
