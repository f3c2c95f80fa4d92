package com.belriria.keeperclient.app;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.base.BaseActivity;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.http.listener.OnHttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: title bar, status bar, wait dialog, toasts, EventBus messages and
 * the default answer to HTTP callbacks.
 */
public abstract class AppActivity extends BaseActivity
        implements OnHttpListener<Object>, OnTitleBarListener {

    private TitleBar mTitleBar;
    private ImmersionBar mImmersionBar;
    private Dialog mWaitDialog;
    private TextView mWaitMessageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when an object registers twice, so a subclass that already registered is
        // left as it is.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        if (getTitleBar() != null) {
            getTitleBar().setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
            // The title bar moves below the transparent status bar.
            if (getTitleBar() != null) {
                ImmersionBar.setTitleBar(this, getTitleBar());
            }
        }
    }

    /**
     * The first TitleBar of the layout, or null when it has none.
     */
    @Nullable
    public TitleBar getTitleBar() {
        // Only a found bar is cached; a layout without one is searched again on every call.
        if (mTitleBar == null) {
            // android.R.id.content holds the layout this screen set.
            mTitleBar = findTitleBar(findViewById(android.R.id.content));
        }
        return mTitleBar;
    }

    /**
     * The first TitleBar in this view tree, depth first.
     */
    static TitleBar findTitleBar(View view) {
        // A null view is neither type, so the search returns null.
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar titleBar = findTitleBar(group.getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    /**
     * The title bar's back button acts like the Back key.
     */
    @Override
    public void onLeftClick(TitleBar titleBar) {
        onBackPressed();
    }

    // ---- status bar ----

    /**
     * Whether this screen styles the status bar (transparent, font shade from
     * {@link #isStatusBarDarkFont()}).
     */
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Dark status bar text, for the light backgrounds most screens have.
     */
    protected boolean isStatusBarDarkFont() {
        return true;
    }

    public ImmersionBar getStatusBarConfig() {
        // Built on first use; isStatusBarDarkFont is read only then.
        if (mImmersionBar == null) {
            mImmersionBar = createStatusBarConfig();
        }
        return mImmersionBar;
    }

    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this)
                .statusBarDarkFont(isStatusBarDarkFont());
    }

    // ---- wait dialog ----

    /**
     * Shows the wait dialog; type 1 says a device is being connected, other types just ask to
     * wait. Callable from any thread.
     */
    public void showDialog2(int type) {
        // Off the main thread, the call is handed over and re-enters here on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> showDialog2(type));
            return;
        }
        // A dialog cannot be shown on a finishing or destroyed screen, so the call is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Built once and reused; later calls only change the message.
        if (mWaitDialog == null) {
            mWaitDialog = new AppCompatDialog(this, R.style.BaseDialogTheme);
            mWaitDialog.setContentView(R.layout.dialog_base_wait);
            // The user cannot dismiss it, so it stays until hideDialog or onDestroy.
            mWaitDialog.setCancelable(false);
            mWaitDialog.setCanceledOnTouchOutside(false);
            mWaitMessageView = mWaitDialog.findViewById(R.id.tv_base_wait_message);
        }
        mWaitMessageView.setText(type == 1 ? R.string.base_wait_connecting : R.string.base_wait_loading);
        // Calling again while it shows only updates the message.
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    /**
     * Hides the wait dialog if it shows. Callable from any thread.
     */
    public void hideDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(this::hideDialog);
            return;
        }
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    // ---- toasts ----

    /**
     * Shows a short toast; callable from any thread. Empty text shows nothing.
     */
    public void toast(CharSequence text) {
        // null counts as empty.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Not tied to this screen: a toast from a worker still shows after it closes.
            getHandler().post(() -> toast(text));
            return;
        }
        // The application context keeps the toast from holding this screen.
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void toast(@StringRes int id) {
        // The resource is resolved before the thread check, from any thread.
        toast(getApplicationContext().getText(id));
    }

    // ---- EventBus ----

    /**
     * App-wide messages, delivered on the main thread; screens override it to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageEvent(MessageBusModel messageBusModel) {
    }

    // ---- HTTP ----

    @Override
    public void onSucceed(Object result) {
    }

    /**
     * A request that could not complete shows its reason.
     */
    @Override
    public void onFail(Exception e) {
        if (e != null) {
            // A null or empty message shows no toast, because toast skips empty text.
            toast(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so the dialog does not leak the screen's window.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
        // A showDialog2 posted after this returns at the destroyed check and does not build a new
        // dialog.
        mWaitDialog = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // super runs last, so the cleanup above runs while the screen is still intact.
        super.onDestroy();
    }
}
