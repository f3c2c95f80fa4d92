/*
 * Gives each screen a fixed start-up sequence and shared helpers. onCreate calls initActivity,
 * which sets the layout from getLayoutId before initView and initData run. Intent extras are read
 * through getBundle, with null or default values when absent. Clicks on registered views all
 * arrive at the screen's onClick. Tasks go to one static main-thread Handler, tagged with the
 * screen so onDestroy can clear them. A result callback is stored under a random request code, and
 * onActivityResult looks it up, removes it and calls it.
 */
package com.belriria.keeperclient.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belriria.keeperclient.action.ActivityAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * Base of every screen: sets the layout, then calls initView and initData in that order.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements ActivityAction, View.OnClickListener {

    /**
     * Shared by every screen; callbacks posted here run on the main thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Result callbacks by request code.
     */
    private SparseArray<OnActivityCallback> mActivityCallbacks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the window and any restored state exist before the layout
        // is set.
        initActivity();
    }

    /**
     * initLayout must come first because views looked up in initView come from the content it
     * sets; initData runs last so it can fill views already found.
     */
    protected void initActivity() {
        initLayout();
        initView();
        initData();
    }

    protected void initLayout() {
        // A layout id of 0 or less skips setContentView and leaves the subclass to set its content
        // itself.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Returns the same Handler for every instance; only tasks posted through post or postDelayed
     * carry this screen as token.
     */
    public Handler getHandler() {
        return HANDLER;
    }

    public boolean post(Runnable runnable) {
        // A zero delay queues the task behind work already waiting on the main loop.
        return postDelayed(runnable, 0);
    }

    /**
     * Runs the task on the main thread after the delay, unless the screen is destroyed first.
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // The screen is the token so onDestroy drops only its own tasks. A negative delay such as
        // -200 is clamped to 0 and the task is due at once. Handler.postAtTime returns false when
        // the looper is quitting.
        return HANDLER.postAtTime(runnable, this, android.os.SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
    }

    // ---- intent extras ----

    @Nullable
    public Bundle getBundle() {
        // Null when the screen was started without extras; each getter below then returns its
        // default.
        return getIntent().getExtras();
    }

    @SuppressWarnings("unchecked")
    public <S extends Serializable> S getSerializable(String key) {
        Bundle bundle = getBundle();
        // The cast is unchecked, so a stored value of another type fails with ClassCastException
        // where the result is assigned.
        return bundle == null ? null : (S) bundle.getSerializable(key);
    }

    public String getString(String key) {
        Bundle bundle = getBundle();
        return bundle == null ? null : bundle.getString(key);
    }

    public int getInt(String key) {
        // A missing key or missing extras both give 0.
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Bundle bundle = getBundle();
        return bundle == null ? defaultValue : bundle.getInt(key, defaultValue);
    }

    public ArrayList<String> getStringArrayList(String key) {
        Bundle bundle = getBundle();
        return bundle == null ? null : bundle.getStringArrayList(key);
    }

    // ---- clicks ----

    /**
     * Registers this screen as click listener of the views with these ids.
     */
    public void setOnClickListener(@IdRes int... ids) {
        // Ids not found in the current layout are skipped, so this only works after initLayout has
        // run.
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Screens that register clicks override this.
    }

    // ---- activities ----

    @Override
    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    @Override
    public void startActivity(Class<? extends Activity> clazz, Bundle bundle) {
        // A null bundle starts the screen with no extras.
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<? extends Activity> clazz, OnActivityCallback callback) {
        startActivityForResult(new Intent(this, clazz), null, callback);
    }

    public void startActivityForResult(Intent intent, @Nullable Bundle options, OnActivityCallback callback) {
        // Made on first use; most screens register few callbacks, hence the initial size of 1.
        if (mActivityCallbacks == null) {
            mActivityCallbacks = new SparseArray<>(1);
        }
        // FragmentActivity accepts only the low 16 bits as a request code.
        int requestCode = new Random().nextInt((int) Math.pow(2, 16));
        // Stored before the launch so the result can always find its callback.
        mActivityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        OnActivityCallback callback;
        if (mActivityCallbacks != null && (callback = mActivityCallbacks.get(requestCode)) != null) {
            // Removed before the call, so each registered callback fires at most once.
            mActivityCallbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
            return;
        }
        // Codes not registered here, such as those from plain startActivityForResult calls, get
        // the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tasks posted directly on getHandler() without this screen as token are not removed here.
        HANDLER.removeCallbacksAndMessages(this);
    }

    /**
     * Receives the result code and data for one request started with a callback.
     */
    public interface OnActivityCallback {

        void onActivityResult(int resultCode, @Nullable Intent data);
    }
}
