/*
 * Fills NurseFragment's care-moment card from the care-moment query. For a 200 response, the first
 * entry of the data list supplies the update date and the picture. Other codes lead to a login
 * redirect or a toast with the server message. The callback writes straight into the fragment's
 * view fields, so those views must exist when it runs. Any exception, such as a null response, is
 * caught and only logged.
 */
package com.belriria.keeperclient.ui.fragment;

import android.text.TextUtils;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.http.api.QueryCareMomentApi;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.util.List;

class NurseFragmentCareMomentCallback extends HttpCallback<QueryCareMomentApi.QueryCareMomentModel> {
    final NurseFragment fragment;

    NurseFragmentCareMomentCallback(NurseFragment fragment, OnHttpListener onHttpListener) {
        super(onHttpListener);
        this.fragment = fragment;
    }

    @Override
    public void onSucceed(QueryCareMomentApi.QueryCareMomentModel queryCareMomentModel, boolean cache) {
        try {
            // The code is read from the model itself here, not from an HttpData wrapper as in the
            // sibling callbacks.
            if (queryCareMomentModel.getCode() == 200) {
                List<QueryCareMomentApi.QueryCareMomentModel.DataBeanModel> list = queryCareMomentModel.getData();
                // Only the first entry is used, and a null or empty list or a null first entry
                // leaves the card as it was.
                if (list != null && list.size() > 0) {
                    QueryCareMomentApi.QueryCareMomentModel.DataBeanModel dataBeanModel = list.get(0);
                    if (dataBeanModel != null) {
                        // The date label is set before the image branch, so it is already updated
                        // even if the image step throws.
                        fragment.tvCareInstantDate.setText(DateUtils.convertDate(dataBeanModel.getUpdateTime()) + " 更新");
                        String imgSrc = dataBeanModel.getImg();
                        // A null or empty image URL falls back to the bundled placeholder instead
                        // of calling Glide, clearing any picture loaded before over it.
                        if (TextUtils.isEmpty(imgSrc)) {
                            fragment.ivNurseInstant.setImageDrawable(null);
                            fragment.ivNurseInstant.setBackgroundResource(R.mipmap.ic_nurse_video_clip);
                        } else {
                            GlideAppUtils.showGlideLoadImage(fragment.getContext(), imgSrc, fragment.ivNurseInstant);
                        }
                    }
                }
            } else if (CommonUtils.haveLogin(queryCareMomentModel.getCode())) {
                CommonUtils.backLogin(fragment.getContext());
                fragment.toast("登录已过期");
            } else {
                fragment.toast(queryCareMomentModel.getMessage());
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
