/*
 * Lets the user pick a phone brand from five setting bars and ends with that pick. onClick maps
 * the tapped bar's id to its brand code, puts the bar's left text and the code into the result
 * intent, sets result code RESULT_BRAND and finishes.
 */
package com.belriria.keeperclient.ui.activity;

import android.content.Intent;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.widget.SettingBar;

/**
 * 选择手机品牌: returns result code 200 with "brandName" and "brandCode" (100 华为, 200 小米,
 * 300 OPPO, 400 vivo, 500 其他 — any code the permission pages do not know shows the generic
 * pictures).
 */
public final class PhoneBrandActivity extends AppActivity {

    /** Result code of a choice. */
    public static final int RESULT_BRAND = 200;

    public static final int BRAND_HUAWEI = 100;
    public static final int BRAND_XIAOMI = 200;
    public static final int BRAND_OPPO = 300;
    public static final int BRAND_VIVO = 400;
    public static final int BRAND_OTHER = 500;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_brand;
    }

    @Override
    protected void initView() {
        // Only these five bars get this activity as their click listener, which is what lets
        // onClick cast the view to SettingBar.
        setOnClickListener(R.id.sb_brand_huawei, R.id.sb_brand_xiaomi, R.id.sb_brand_oppo,
                R.id.sb_brand_vivo, R.id.sb_brand_other);
    }

    @Override
    protected void initData() {

    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        int brandCode;
        if (viewId == R.id.sb_brand_huawei) {
            brandCode = BRAND_HUAWEI;
        } else if (viewId == R.id.sb_brand_xiaomi) {
            brandCode = BRAND_XIAOMI;
        } else if (viewId == R.id.sb_brand_oppo) {
            brandCode = BRAND_OPPO;
        } else if (viewId == R.id.sb_brand_vivo) {
            brandCode = BRAND_VIVO;
        } else if (viewId == R.id.sb_brand_other) {
            brandCode = BRAND_OTHER;
        } else {
            // Any other id returns without setting a result or finishing.
            return;
        }
        Intent intent = new Intent();
        // String.valueOf turns a null left text into the text "null".
        intent.putExtra("brandName", String.valueOf(((SettingBar) view).getLeftText()));
        intent.putExtra("brandCode", brandCode);
        // Leaving by the back button instead gives the default canceled result, with no extras.
        setResult(RESULT_BRAND, intent);
        finish();
    }
}
