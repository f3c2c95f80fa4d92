/*
 * Base fragment that inflates the layout from getLayoutId(), then runs initView() and initData()
 * once the views exist. It is registered with EventBus only between onViewCreated and
 * onDestroyView. Tasks from post() and postDelayed() go to one main-thread Handler shared by every
 * instance, tagged with the fragment as token, so onDestroyView drops just this fragment's pending
 * tasks. The host activity is cached from onAttach to onDetach, and toasts go through it while it
 * is set, else through the Application.
 */
package com.belriria.keeperclient.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.manager.ActivityManager;
import com.hjq.http.listener.OnHttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's fragments: inflates the layout, then calls initView and initData; tells
 * {@link #onFragmentResume(boolean)} each time it resumes.
 */
public abstract class AppFragment<A extends AppActivity> extends Fragment
        implements OnHttpListener<Object>, View.OnClickListener {

    /**
     * One handler for all fragments; each fragment's tasks are told apart by the token passed to
     * postAtTime, not by the handler.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private A mActivity;
    private View mRootView;
    /**
     * An instance field, so it outlives view recreation: coming back from the back stack reports
     * false.
     */
    private boolean mFirstResume = true;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast erases to AppActivity, so a host that is not an AppActivity throws
        // ClassCastException here; requireActivity throws if there is no host.
        mActivity = (A) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached to the container: returning the container instead of the layout would hand
        // the wrong view to the fragment manager.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first so initData can fill views already looked up.
        initView();
        initData();
        // Messages arrive only while the views exist.
        if (!EventBus.getDefault().isRegistered(this)) {
            // The guard avoids EventBus throwing on a second register of the same subscriber.
            EventBus.getDefault().register(this);
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only after the call: the first resume passes true, every later one
        // false.
        onFragmentResume(mFirstResume);
        mFirstResume = false;
    }

    /**
     * Called from onResume; first is true only for the first resume of this fragment.
     */
    protected void onFragmentResume(boolean first) {
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removes only tasks posted with this fragment as token; the detached toast in
        // toast(CharSequence) is posted without one and still shows.
        HANDLER.removeCallbacksAndMessages(this);
        super.onDestroyView();
        // From here findViewById returns null, so setOnClickListener(int...) silently skips every
        // id.
        mRootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * The host activity, or null once detached.
     */
    public A getAttachActivity() {
        return mActivity;
    }

    public Application getApplication() {
        Activity activity = getActivity();
        // Falls back to the tracked Application while detached.
        return activity != null ? activity.getApplication() : ActivityManager.getInstance().getApplication();
    }

    @ColorInt
    public int getColor(@ColorRes int id) {
        return ContextCompat.getColor(requireContext(), id);
    }

    public <V extends View> V findViewById(@IdRes int id) {
        // Null before onCreateView and after onDestroyView, as well as when the id is absent.
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    public void setOnClickListener(@IdRes int... ids) {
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
        // Fragments that register clicks override this.
    }

    public void startActivity(Class<? extends Activity> clazz) {
        // requireContext throws once the fragment is detached.
        startActivity(new Intent(requireContext(), clazz));
    }

    public void startActivity(Class<? extends Activity> clazz, Bundle bundle) {
        Intent intent = new Intent(requireContext(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Finishes the host activity.
     */
    public void finish() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public Handler getHandler() {
        return HANDLER;
    }

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    /**
     * Runs the task on the main thread after the delay, unless the view is destroyed first.
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // A negative delay is clamped to 0, so postDelayed(r, -5) runs on the next loop pass; the
        // uptime clock does not advance in deep sleep.
        return HANDLER.postAtTime(runnable, this, android.os.SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
    }

    /**
     * Shows a short toast; callable from any thread and after the fragment is detached.
     */
    public void toast(CharSequence text) {
        // The activity's toast handles worker threads and empty text itself.
        if (mActivity != null) {
            mActivity.toast(text);
            return;
        }
        Application application = ActivityManager.getInstance().getApplication();
        // Empty text is dropped here too, matching the activity path.
        if (application == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Posted to the main thread so a call from a worker thread can still show the toast.
        HANDLER.post(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
    }

    public void toast(@StringRes int id) {
        // Works while detached as long as the Application is known; otherwise nothing shows.
        Application application = getApplication();
        if (application != null) {
            toast(application.getText(id));
        }
    }

    /**
     * App-wide messages, delivered on the main thread while the view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageEvent(MessageBusModel messageBusModel) {
    }

    @Override
    public void onSucceed(Object result) {
    }

    @Override
    public void onFail(Exception e) {
        if (e != null) {
            // A null message reaches the empty-text check and shows nothing.
            toast(e.getMessage());
        }
    }
}
