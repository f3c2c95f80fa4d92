/*
 * Handles nurse-log page responses for NurseLogMessageFragment. A non-empty page is appended to
 * the adapter and the list is shown. An empty first page shows the no-data text, while an empty
 * later page keeps the rows already loaded. On any response code both refresh and load-more
 * indicators are finished, and after code 200 load-more stays enabled only when the page had rows.
 */
package com.belriria.keeperclient.ui.fragment;

import android.view.View;

import com.belriria.keeperclient.http.api.NurseLogMessageApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

/**
 * 护理日志消息回调函数
 */
class NurseLogMessageFragmentCallback extends HttpCallback<HttpData<NurseLogMessageApi.NurseLogMessageModel>> {

    /**
     * Its fields are read and written directly: the adapter, the views, the refresh layout and
     * iPageNum.
     */
    final NurseLogMessageFragment fragment;

    NurseLogMessageFragmentCallback(NurseLogMessageFragment fragment, OnHttpListener listener) {
        super(listener);
        this.fragment = fragment;
    }

    @Override
    public void onSucceed(HttpData<NurseLogMessageApi.NurseLogMessageModel> result, boolean cache) {
        try {
            if (result.getCode() == 200) {
                NurseLogMessageApi.NurseLogMessageModel nurseLogMessageModel = result.getData();
                // Rows are appended, not replaced. A refresh relies on the fragment clearing the
                // adapter before it requests.
                if (nurseLogMessageModel != null && nurseLogMessageModel.getMessageList().size() > 0) {
                    fragment.mRcyNurseLogMessage.setVisibility(View.VISIBLE);
                    fragment.mTvNoData.setVisibility(View.GONE);
                    fragment.mNurseLogMessageListAdapter.addData(nurseLogMessageModel.getMessageList());
                } else { // 没有数据
                    // If page 3 comes back empty, the rows of pages 1 and 2 stay visible. Only an
                    // empty page 1 swaps in the no-data text.
                    if (fragment.iPageNum == 1) {
                        fragment.mRcyNurseLogMessage.setVisibility(View.GONE);
                        fragment.mTvNoData.setVisibility(View.VISIBLE);
                    }
                }

                // 结束刷新和加载
                fragment.mRefreshLayout.finishLoadMore();
                // Both finish calls are made because the callback does not know whether refresh or
                // load-more started the request.
                fragment.mRefreshLayout.finishRefresh();

                // 是否有更多数据
                if (nurseLogMessageModel != null && nurseLogMessageModel.getMessageList().size() > 0) {
                    // An empty page turns off load-more only, so the list can still be pulled to
                    // refresh.
                    fragment.mRefreshLayout.setEnableRefresh(true);
                    fragment.mRefreshLayout.setEnableLoadMore(true);
                } else {
                    fragment.mRefreshLayout.setEnableRefresh(true);
                    // Load-more stays off until a later page with rows, such as a refresh result,
                    // turns it back on.
                    fragment.mRefreshLayout.setEnableLoadMore(false);
                }
            } else {
                // Error codes finish the refresh and load indicators too.
                fragment.mRefreshLayout.finishLoadMore();
                fragment.mRefreshLayout.finishRefresh();
                // An expired session clears no rows. The indicators were already finished above.
                if (CommonUtils.haveLogin(result.getCode())) {
                    CommonUtils.backLogin(fragment.getContext());
                    fragment.toast("登录已过期");
                } else {
                    fragment.toast(result.getMessage());
                }
            }
        } catch (Exception e) {
            // An exception thrown before the finish calls leaves the indicators as they were; it
            // is only logged.
            LogUtils.err(e.toString());
        }
    }

}
