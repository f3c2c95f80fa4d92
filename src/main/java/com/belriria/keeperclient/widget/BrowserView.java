package com.belriria.keeperclient.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.belriria.keeperclient.app.AppApplication;

/**
 * 浏览器控件: a WebView set up for ordinary web pages that can follow a lifecycle owner
 * (paused and resumed with it, destroyed with it).
 */
public final class BrowserView extends WebView implements LifecycleEventObserver {

    private boolean mDestroyed;

    public BrowserView(Context context) {
        super(context);
        init();
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        // Compatibility mode lets some http content load inside https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Pages open in this view, not in an outside browser.
        setWebViewClient(new BrowserViewClient());
        // The default chrome client is bound to this view.
        setWebChromeClient(new BrowserChromeClient(this));
    }

    /**
     * Pauses, resumes and finally destroys this view with the owner's lifecycle.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        // The observer removes itself on ON_DESTROY.
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                onResume();
                break;
            case ON_PAUSE:
                onPause();
                break;
            case ON_DESTROY:
                // Removing the observer first stops further events from reaching a destroyed view.
                source.getLifecycle().removeObserver(this);
                onDestroy();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // A destroyed WebView must not be called again, so later lifecycle events are ignored.
        if (mDestroyed) {
            return;
        }
        super.onResume();
        // resumeTimers and pauseTimers apply to every WebView in the process, not only this one.
        resumeTimers();
    }

    @Override
    public void onPause() {
        if (mDestroyed) {
            return;
        }
        super.onPause();
        pauseTimers();
    }

    /**
     * Stops loading, leaves the parent and frees the web view. Safe to call more than once.
     */
    public void onDestroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        // destroy is called only after the view has left the view hierarchy, as WebView requires.
        stopLoading();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    /**
     * Pages follow the host setting like the app's requests (AppApplication.toHost).
     */
    @Override
    public void loadUrl(String url) {
        // Only this overload goes through toHost. loadUrl(String, Map) loads the address as given.
        super.loadUrl(AppApplication.toHost(url));
    }

    public void setBrowserViewClient(BrowserViewClient client) {
        // A client set here replaces the one from init.
        setWebViewClient(client);
    }

    public void setBrowserChromeClient(BrowserChromeClient client) {
        setWebChromeClient(client);
    }

    /**
     * Keeps http(s) pages in the view; other schemes (tel:, mailto:, app links) go to the app
     * that handles them.
     */
    public static class BrowserViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            // Relative addresses have no scheme and stay in the view.
            if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The view's context may not be an activity, so NEW_TASK is needed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // Nothing handles it: the link is ignored.
            }
            // Returning true stops the WebView from loading the link itself.
            return true;
        }
    }

    /**
     * Chrome client bound to its browser view.
     */
    public static class BrowserChromeClient extends WebChromeClient {

        private final BrowserView mWebView;

        public BrowserChromeClient(BrowserView view) {
            // The client always holds a view.
            if (view == null) {
                throw new IllegalArgumentException("BrowserView must not be null");
            }
            mWebView = view;
        }

        protected BrowserView getBrowserView() {
            return mWebView;
        }
    }
}
