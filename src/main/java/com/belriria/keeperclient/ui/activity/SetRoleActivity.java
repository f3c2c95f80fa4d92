/*
 * Lets the user pick a relationship label from a fixed list and submit it to the server, then
 * opens a follow-up screen. initView fills the adapter with nine labels and registers this
 * activity for row taps, which store the tapped label in mTextContent. The finish button checks
 * that a label exists and posts it through SetLoginRoleApi. The "type" intent extra, read in
 * initData, decides which of three checkboxes start checked or clickable, and after a successful
 * post it decides which activity opens.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.http.api.SetLoginRoleApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.ui.adapter.SetRoleAdapter;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

/**
 * 设置关系
 */
public final class SetRoleActivity extends AppActivity implements OnNavigationListener, CompoundButton.OnCheckedChangeListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_role;
    }
    private RecyclerView rvSelectRole;
    private SetRoleAdapter mSetRoleAdapter;
    private AppCompatCheckBox cbFirst;
    private AppCompatCheckBox cbSecond;
    private AppCompatCheckBox cbThird;
    private AppCompatTextView tvSetFirst;
    private AppCompatTextView tvSetSecond;
    private AppCompatTextView tvSetThird;
    private String mTextContent;
    private String mNursePerson;
    @Override
    protected void initView() {
        rvSelectRole =  findViewById(R.id.rv_select_role);
        cbFirst =findViewById(R.id.cb_first);
        cbSecond =findViewById(R.id.cb_second);
        cbThird =findViewById(R.id.cb_third);
        tvSetFirst =findViewById(R.id.tv_set_first);
        tvSetSecond =findViewById(R.id.tv_set_second);
        tvSetThird =findViewById(R.id.tv_set_third);
        mSetRoleAdapter = new SetRoleAdapter(getContext());
        // -1 leaves no row highlighted, so mTextContent stays null until the user taps a row and
        // the finish check rejects the submit.
        mSetRoleAdapter.setSelectedPosition(-1);
        mSetRoleAdapter.addItem(new MenuItemModel("护工"));
        mSetRoleAdapter.addItem(new MenuItemModel("女儿"));
        mSetRoleAdapter.addItem(new MenuItemModel("儿子"));
        mSetRoleAdapter.addItem(new MenuItemModel("孙子"));
        mSetRoleAdapter.addItem(new MenuItemModel("孙女"));
        mSetRoleAdapter.addItem(new MenuItemModel("侄子"));
        mSetRoleAdapter.addItem(new MenuItemModel("侄女"));
        mSetRoleAdapter.addItem(new MenuItemModel("朋友"));
        mSetRoleAdapter.addItem(new MenuItemModel("老伴"));

        mSetRoleAdapter.setOnNavigationListener(this);
        rvSelectRole.setAdapter(mSetRoleAdapter);
        cbFirst.setOnCheckedChangeListener(this);
        cbSecond.setOnCheckedChangeListener(this);
        cbThird.setOnCheckedChangeListener(this);
        setOnClickListener(R.id.tv_finish_set);
    }
    /**
     * Stays 0 when the intent carries no extras at all, because the default of 1 only applies when
     * a bundle exists but lacks the key; 0 takes the non-1 branch both here and after a successful
     * submit.
     */
    int iType;
    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            iType =  extras.getInt("type",1);
        }
        // For type 1 only the first box is checked and all three are locked. For any other value
        // the first box is locked and drawn as disabled, the second starts checked, and the second
        // and third stay user-selectable.
        if (iType == 1) {
            cbFirst.setChecked(true);
            cbFirst.setClickable(false);
            cbSecond.setChecked(false);
            cbSecond.setClickable(false);
            cbThird.setChecked(false);
            cbThird.setClickable(false);
        } else {
            cbFirst.setChecked(false);
            cbFirst.setClickable(false);
            cbFirst.setButtonDrawable(R.mipmap.ic_disable_checked_off);
            cbSecond.setChecked(true);
            cbSecond.setClickable(true);
            cbSecond.setButtonDrawable(R.drawable.checkbox_selector);
            cbThird.setChecked(false);
            cbThird.setClickable(true);
            cbThird.setButtonDrawable(R.drawable.checkbox_selector);
        }
    }
    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_finish_set) {
            // isEmpty also covers null, the state before any row has been tapped.
            if (TextUtils.isEmpty(mTextContent)){
                toast("请选择角色关系");
                return;
            }

            setLoginRole();
        }
    }
    @Override
    public boolean onNavigationItemSelected(int position) {
        // Highlights the row first, then reads its label so the later submit sends the text shown
        // at that position.
        mSetRoleAdapter.setSelectedPosition(position);
        MenuItemModel item = mSetRoleAdapter.getItem(position);

        mTextContent = item.getTextContent();
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only check events are handled, so the boxes behave as a single-choice group. The
        // setChecked(false) calls re-enter this listener with isChecked false and are ignored.
        // setChecked(true) on the box already checked fires nothing, so there is no recursion.
        // Unchecking a box by hand leaves mNursePerson unchanged.
        if (isChecked) {
            if (buttonView == cbFirst) {
                cbFirst.setChecked(true);
                cbSecond.setChecked(false);
                cbThird.setChecked(false);
                mNursePerson = tvSetFirst.getText().toString();

            }else if (buttonView == cbSecond){
                cbFirst.setChecked(false);
                cbSecond.setChecked(true);
                cbThird.setChecked(false);
                mNursePerson = tvSetSecond.getText().toString();
            }else if (buttonView == cbThird) {
                cbFirst.setChecked(false);
                cbSecond.setChecked(false);
                cbThird.setChecked(true);
                mNursePerson = tvSetThird.getText().toString();
            }

        }

    }

    @CheckNet
    private void setLoginRole() {
        SetLoginRoleApi setLoginRoleApi = new SetLoginRoleApi();
        // Only the relationship label is sent; the checkbox choice in mNursePerson is not part of
        // this request.
        setLoginRoleApi.setRole(mTextContent);
        EasyHttp.post(this)
                .api(setLoginRoleApi)

                .request(new HttpCallback<HttpData<SetLoginRoleApi.SetLoginRoleModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<SetLoginRoleApi.SetLoginRoleModel> responseBean, boolean cache) {
                        try {
                            // On code 200 the next screen depends on iType: 1 opens
                            // CreateGuardianActivity, anything else opens
                            // InviteCodeBindDeviceActivity. This activity is not finished here.
                            if (responseBean.getCode() == 200) {
                                if (iType == 1){
                                    startActivity(CreateGuardianActivity.class);
                                }
                                else{
                                    startActivity(InviteCodeBindDeviceActivity.class);
                                }

                            }else{
                                // For other codes, CommonUtils.haveLogin decides whether the code
                                // means the login has expired; if so, the user is sent back to
                                // login, otherwise the server's message is shown.
                                if (CommonUtils.haveLogin(responseBean.getCode())) {
                                    //跳转登录
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                }else {

                                    toast(responseBean.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in handling the response is only logged, so the user
                            // sees no feedback.
                            LogUtils.err(e.toString());
                        }
                    }

                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the adapter's reference back to this activity so row taps after destruction no
        // longer reach it.
        mSetRoleAdapter.setOnNavigationListener(null);
    }

}
