/*
 * Loads one URL from the intent into a BrowserView that has this activity as its lifecycle owner.
 * A progress bar is shown when a page starts, fed by progress callbacks, and hidden when the page
 * finishes. Each non-empty page title becomes the screen title. The back key steps through web
 * history before leaving, while the title bar's left button closes at once; the view is destroyed
 * explicitly in onDestroy.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.widget.BrowserView;
import com.hjq.bar.TitleBar;

/**
 * ui.activity：自带加载进度条的网页加载
 */
public final class PublicBrowserActivity extends AppActivity {

    private static final String INTENT_KEY_IN_URL = "url";

    @CheckNet
    public static void start(Context context, String url) {
        // A null or empty URL starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, PublicBrowserActivity.class);
        intent.putExtra(INTENT_KEY_IN_URL, url);
        // Starting from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private ProgressBar pbBrowserProgress;
    private BrowserView wvBrowserView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_public_browser;
    }

    @Override
    protected void initView() {
        pbBrowserProgress = findViewById(R.id.pb_browser_progress);
        wvBrowserView = findViewById(R.id.wv_browser_view);
        wvBrowserView.setLifecycleOwner(this);
    }

    @Override
    protected void initData() {
        // Both clients are set before loadUrl so events from the first page load reach the
        // progress bar and the title.
        wvBrowserView.setBrowserViewClient(new AppBrowserViewClient());
        wvBrowserView.setBrowserChromeClient(new AppBrowserChromeClient(wvBrowserView));
        wvBrowserView.loadUrl(getString(INTENT_KEY_IN_URL));
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // The left button closes the screen directly, even if the web view has pages to go back
        // to.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is only consumed while web history exists; otherwise default handling runs
        // and the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvBrowserView.canGoBack()) {
            wvBrowserView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wvBrowserView.onDestroy();
    }

    /**
     * Declared as an inner (non-static) class so it can reach the progress bar field of the
     * enclosing activity.
     */
    private class AppBrowserViewClient extends BrowserView.BrowserViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 加载网页的时候显示进度条
            pbBrowserProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 加载网页完成的时候隐藏进度条
            pbBrowserProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Also an inner class, so it can call setTitle and update the progress bar of the enclosing
     * activity.
     */
    private class AppBrowserChromeClient extends BrowserView.BrowserChromeClient {

        private AppBrowserChromeClient(BrowserView view) {
            super(view);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 当前网页的标题必须不为空
            if (TextUtils.isEmpty(title)) {
                return;
            }
            setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 更新加载进度条进度
            pbBrowserProgress.setProgress(newProgress);
        }
    }
}
