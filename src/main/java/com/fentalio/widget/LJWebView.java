/*
 * X5 WebView subclass that turns page events into PageListener calls and file-chooser requests
 * into OpenFileChooserCallBack calls. Each page start arms a main-thread timer of
 * Constant.NET_TIME_OUT. A page finish or a main-frame error disarms it, and if it fires first the
 * listener gets onWebViewLoadTimeout. Both listeners are optional and are checked for null at each
 * event. The settings setters only forward their flag to getSettings.
 */
package com.fentalio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.fentalio.utils.Constant;
import com.fentalio.utils.LogUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 网页控件：页面加载状态回调、文件选择回调
 */
public class LJWebView extends WebView {

    /**
     * When null, onShowFileChooser falls back to the default handling and openFileChooser does
     * nothing.
     */
    private OpenFileChooserCallBack openFileChooserCallBack;

    private PageListener pageListener;

    /**
     * true：页面内跳转由本控件加载
     */
    private boolean shouldOverrideUrlFlag;

    /**
     * Bound to the main looper, so the timeout always runs on the UI thread.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener is read when the timer fires, so one set or cleared after the page
            // started still applies.
            if (pageListener != null) {
                pageListener.onWebViewLoadTimeout();
            }
        }
    };

    public LJWebView(Context context) {
        super(context);
        init();
    }

    public LJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading here and returning true keeps the navigation inside this view.
                if (shouldOverrideUrlFlag) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Removing first leaves only one pending timer when pages start back to back, such
                // as during redirects, so only the latest start's countdown counts.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                timeoutHandler.postDelayed(timeoutRunnable, Constant.NET_TIME_OUT);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cancelled before notifying, so a finished page does not also report a timeout.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                if (pageListener != null) {
                    pageListener.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Error callback for older APIs; it carries no request, so no frame check is made.
                reportError(errorCode, description);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for subresources such as images or scripts are ignored, so they neither
                // stop the timer nor reach the listener.
                if (request.isForMainFrame()) {
                    reportError(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                // Every HTTP error status is logged, but only main-frame ones reach the listener;
                // the load timer stays armed here.
                LogUtil.e("onReceivedHttpError " + response.getStatusCode());
                if (request.isForMainFrame() && pageListener != null) {
                    pageListener.onReceivedHttpError(response.getStatusCode(), response.getReasonPhrase());
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (openFileChooserCallBack != null) {
                    // The capture argument is not passed on.
                    openFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (openFileChooserCallBack != null) {
                    // Returning true means the callback now owns filePathCallback and must invoke
                    // it, even with null, before another chooser can open.
                    return openFileChooserCallBack.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    /**
     * Shared by both error callbacks: it disarms the timeout first, then tells the listener.
     */
    private void reportError(int errorCode, String description) {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (pageListener != null) {
            pageListener.onReceivedError(errorCode, description);
        }
    }

    public void setJavaScriptEnabled(boolean flag) {
        getSettings().setJavaScriptEnabled(flag);
    }

    public void setBuiltInZoomControls(boolean flag) {
        getSettings().setBuiltInZoomControls(flag);
    }

    public void setSupportZoom(boolean flag) {
        getSettings().setSupportZoom(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        getSettings().setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setLoadWithOverviewMode(boolean flag) {
        getSettings().setLoadWithOverviewMode(flag);
    }

    public void setUseWideViewPort(boolean flag) {
        getSettings().setUseWideViewPort(flag);
    }

    public void setSupportMultipleWindows(boolean flag) {
        getSettings().setSupportMultipleWindows(flag);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        getSettings().setLoadsImagesAutomatically(flag);
    }

    public void setLightTouchEnabled(boolean flag) {
        getSettings().setLightTouchEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        getSettings().setDomStorageEnabled(flag);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean flag) {
        getSettings().setMediaPlaybackRequiresUserGesture(flag);
    }

    /**
     * 清除历史记录及缓存
     */
    public void clearHistoryAndCache() {
        clearHistory();
        // true also deletes the cached files on disk, not only the memory cache.
        clearCache(true);
    }

    public void setOpenFileChooserCallBack(OpenFileChooserCallBack openFileChooserCallBack) {
        this.openFileChooserCallBack = openFileChooserCallBack;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setShouldOverrideUrlFlag(boolean shouldOverrideUrlFlag) {
        this.shouldOverrideUrlFlag = shouldOverrideUrlFlag;
    }

    /**
     * 页面选择文件
     */
    public interface OpenFileChooserCallBack {

        /**
         * Request from the older single-file path; the caller answers through uploadMsg.
         */
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        /**
         * The return value is handed back to the web engine as onShowFileChooser's result.
         */
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }

    /**
     * 页面加载状态
     */
    public interface PageListener {

        void onPageFinished();

        void onReceivedError(int errorCode, String description);

        void onReceivedHttpError(int statusCode, String description);

        /**
         * Called on the main thread when a page has neither finished nor failed within
         * Constant.NET_TIME_OUT ms of starting.
         */
        void onWebViewLoadTimeout();
    }
}
