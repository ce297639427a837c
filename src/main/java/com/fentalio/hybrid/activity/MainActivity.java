/*
 * Hosts a hybrid web app in one activity and exposes device functions to page script through a
 * JsInterface object registered as "androidInterface". The page runs in an AgentWeb view on
 * QUAD-CORE models in the room build, and in the custom LJWebView everywhere else. Network
 * changes, push broadcasts, serial-port card reads and QR scans flow back into the page by calling
 * named script functions such as onNetworkLost, goClock, onGetCardId and onQrCodeReturn. Spoken
 * messages pass through two queues: handleMsg fills the static mediaBufferQueue, a 3-second task
 * moves one message at a time into mediaQueue, and playMedia plays a chime and then speaks the
 * text. Lifecycle methods pair up resources: the wake lock and the update timer follow resume and
 * pause/stop, while receivers, the player, the serial port and the LED timer are torn down in
 * onDestroy.
 */
package com.fentalio.hybrid.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.serialport.SerialPort;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.blankj.utilcode.util.NetworkUtils;
import com.fentalio.bean.BaseResponse;
import com.fentalio.bean.FootPushMessage;
import com.fentalio.bean.UpdateVersion;
import com.fentalio.callback.HttpCallBack;
import com.fentalio.callback.SpeechSynthesizerStopCallBack;
import com.fentalio.constant.AppGlobalData;
import com.fentalio.dialog.DialogCommon;
import com.fentalio.dialog.DialogUpdate;
import com.fentalio.hybrid.App;
import com.fentalio.hybrid.R;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.Constant;
import com.fentalio.utils.DateUtils;
import com.fentalio.utils.DeviceUtils;
import com.fentalio.utils.DownloadManagerUtil;
import com.fentalio.utils.ImageUtils;
import com.fentalio.utils.LedUtil;
import com.fentalio.utils.LocalBroadcastManager;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.MusicPlayer;
import com.fentalio.utils.NetUtils;
import com.fentalio.utils.PreferencesUtils;
import com.fentalio.widget.FullScreenLinearLayout;
import com.fentalio.widget.LJWebView;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * hybrid app
 * <p>
 * 纯对接H5版本
 */
public class MainActivity extends AppCompatActivity implements LJWebView.OpenFileChooserCallBack, LJWebView.PageListener, SpeechSynthesizerStopCallBack {

    /**
     * Set in onCreate from getApplication(). The serial-port methods reach the port through it,
     * which is why onCreate assigns it before calling initSerialPort.
     */
    protected App app;

    /**
     * Non-null only on the AgentWeb path. Almost every method tests this first and otherwise falls
     * back to showWV, so when it is set the hidden showWV is skipped by those branches.
     */
    protected AgentWeb mAgentWeb;

    protected FullScreenLinearLayout mAgentWebContainer;


    /**
     * Always looked up from the layout, but hidden on the AgentWeb path. evaluateJavascript only
     * ever targets this view.
     */
    LJWebView showWV;

    /**
     * Welcome overlay; onPageFinished hides it after a load completes.
     */
    LinearLayout rlWelcome;

    /**
     * Whether the page reports a logged-in user. JsInterface.setLogin sets it, and isHtmlLogin
     * forces it true for builds that are not the mobile apps. handleMsg drops spoken messages
     * while it is false.
     */
    private boolean isLogin = false;


    /**
     * Holds either "1" or "0". onNetworkAvailable and onNetworkLost write it, and
     * JsInterface.checkNetWork returns it verbatim, so before any callback the page sees "1".
     */
    private String networkState = "1";//0:网络中断；1：网络正常

    ProgressBar progressBar;

    LinearLayout llBottom;

    LinearLayout llHint;

    TextView tvHint;

    TextView tvVersion;

    TextView tvUrl;

    Button btnRefresh;

    /**
     * Update-check scheduler. initTimer creates a new one on every resume after shutting down the
     * previous one, and onStop shuts it down.
     */
    ScheduledExecutorService service;

    private final static String TAG = MainActivity.class.getSimpleName();

    private static final String VERSION_KEY = "version_key";

    /**
     * Shared preference helper behind the test URL, the download id, the cache date and any
     * key/value pair the page stores through saveData.
     */
    volatile PreferencesUtils preferencesUtils = PreferencesUtils.getInstance();

    /**
     * Preference key where setTestUrl stores an override address. getWebUrl prefers it over the
     * built-in address whenever it holds a non-empty value.
     */
    private String keyTestUrl = "test_url";

    /**
     * Runs the 3-second task that moves buffered messages into speech. initBaseService creates it
     * from onCreate, and onDestroy shuts it down.
     */
    public ScheduledExecutorService baseExecService;

    /**
     * Message 1 opens the serial port and message 2 closes it. Both run on the looper of the
     * thread that constructed the activity, which is the main thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    initSerialPort();
                    break;
                case 2:
                    closeSerialPort();
                    break;
            }
        }
    };


    /**
     * Sets up the window (screen kept on, hardware acceleration, full screen for the room build),
     * then picks the web view path and wires the refresh button. It then registers the message
     * receiver and network watcher, starts the speech-feeding task and opens the serial port on
     * card devices. handler is created before handleNetwork because network callbacks post through
     * it.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Writes "1" under the key "jsFlag" on every launch, before any page loads.
        preferencesUtils.commitString("jsFlag", "1");

        // Keeps the display on while the window is visible. mWakeLock is only created here;
        // onResume acquires it and onPause releases it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "appweb:WakeLock");
        }

        handler = new Handler();

        //检测手机权限
        checkPermission();

        //注册网络变化监听
        handleNetwork();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);//开启硬件加速
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The room build runs full screen with navigation hidden. onResume calls hideBottomUIMenu
        // again for the same build.
        if (Constant.APP_NAME_ROOM.equals("technician")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideBottomUIMenu();//隐藏底部虚拟按键
        }

        setContentView(R.layout.activity_h5);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        showWV = findViewById(R.id.showWV);
        rlWelcome = findViewById(R.id.rl_welcome);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // AgentWeb is used only on QUAD-CORE models in the room build. On that path, a download id
        // left in preferences by an earlier silent update is passed to clearCurrentTask at
        // startup.
        if (isQUAD_CORE() && Constant.APP_NAME_ROOM.equals("technician")) {
            showWV.setVisibility(View.GONE);

            initAgentWebView(savedInstanceState);

            downloadManagerUtil = new DownloadManagerUtil(MainActivity.this);
            String downloadId = preferencesUtils.getString(KEY_DOWNLOAD_ID);
            if (CommonUtil.isNotNull(downloadId)) {
                downloadManagerUtil.clearCurrentTask(Long.valueOf(downloadId));
            }
        } else {
            initLJWebView(savedInstanceState);
        }

        progressBar = findViewById(R.id.progressBar);
        llBottom = findViewById(R.id.ll_bottom);
        llHint = findViewById(R.id.ll_hint);
        tvHint = findViewById(R.id.tv_hint);
        //test version info
        tvVersion = findViewById(R.id.tvVersion);
        tvUrl = findViewById(R.id.tvUrl);
        if (tvVersion != null) {
            tvVersion.setText("客户端版本 " + DeviceUtils.getVersionName(this));
        }

        TextView tvSystemInfo = findViewById(R.id.tvSystemInfo);
        if (tvSystemInfo != null) {
            tvSystemInfo.setText(CommonUtil.getSystemInfo());
        }

        // The address label appears only when the base address contains "test" or "192"; any other
        // address hides the label.
        String url = getWebUrl();
        if (url.contains("test") || url.contains("192")) {
            tvUrl.setText(url);
        } else {
            tvUrl.setVisibility(View.GONE);
        }

        btnRefresh = findViewById(R.id.btn_refresh);
        // The refresh button loads a freshly built getUrl() rather than the address that failed,
        // so the timestamp and device parameters are regenerated.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAgentWeb != null) {
                    mAgentWeb.getWebCreator().getWebView().loadUrl(getUrl());
                } else if (showWV != null) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    showWV.loadUrl(getUrl());
                }
            }
        });


        /** 注册信息接受的广播接收器 */
        registerMessageReceiver();

        // Second call to handleNetwork. It returns at once when the first call already stored a
        // callback or receiver.
        handleNetwork();

        // Starts draining mediaBufferQueue every 3 seconds. This runs whether or not the user is
        // logged in, but handleMsg only queues messages while isLogin is true.
        initBaseService();

        try {
            LogUtil.d(TAG, Build.MODEL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Assigned before initSerialPort below, which takes the port from this object.
        app = (App) getApplication();

        // Card-reader models (QUAD-CORE or YF_XXXG) open the serial port at launch and call
        // MusicPlayer.play(4).
        if (isCardDevice()) {
            initSerialPort();
            MusicPlayer.getInstance(MainActivity.this).play(4);
        }

    }

    /**
     * Builds the AgentWeb view in the container and routes chooser requests into the activity's
     * webkit callback slots. Page-finished events go to onPageFinished. Certificate errors cancel
     * the load instead of proceeding. The page is requested twice in a row: once by go(getUrl())
     * and again by reloadPage, which clears the disk cache and history and loads a newly generated
     * URL. The time taken to build the view is logged in milliseconds.
     */
    private void initAgentWebView(Bundle savedInstanceState) {
        mAgentWebContainer = findViewById(R.id.container);

        long s1 = System.currentTimeMillis();

        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(mAgentWebContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//
                .closeIndicator()
                .setWebChromeClient(new WebChromeClient() {

                    // Returning true tells the WebView the chooser is handled. The stored callback
                    // must later get a value, either from onActivityResult or from the null that
                    // onResume sends.
                    @Override
                    public boolean onShowFileChooser(WebView webView, android.webkit.ValueCallback<Uri[]> filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
                        MainActivity.this.onShowFileChooser(filePathCallback);
                        return true;
                    }

                    @Override
                    public void openFileChooser(android.webkit.ValueCallback uploadMsg, String acceptType) {
                        MainActivity.this.openFileChooserCallBack(uploadMsg, acceptType);

                    }

                    // The older chooser signatures all funnel into the two-argument form, which
                    // stores the callback in mUploadMsgWebkit4.
                    @Override
                    public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg) {
                        openFileChooser(uploadMsg, "");
                    }

                    @Override
                    public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                        openFileChooser(uploadMsg, acceptType);
                    }
                })
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        MainActivity.this.onPageFinished();
                        super.onPageFinished(view, url);
                    }

                    // Any certificate problem aborts the load. The logged URL is empty when error
                    // is null.
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        LogUtil.e("onReceivedSslError:" + (error == null ? "" : error.getUrl()));
                        handler.cancel();
                    }
                })
                .setPermissionInterceptor(mPermissionInterceptor)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .createAgentWeb()
                .ready()
                .go(getUrl());

        reloadPage();

        AgentWebConfig.debug();//显示webview 错误日志 （包括 Js的一些报错信息）
        AgentWebConfig.clearDiskCache(this);

        mAgentWeb.getWebCreator().getWebView().clearHistory();
        mAgentWeb.getWebCreator().getWebView().clearCache(true);

        // Registers the bridge under the same name as the LJWebView path, so page script calls it
        // the same way on both views.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("androidInterface", new JsInterface());

        long s2 = System.currentTimeMillis();

        LogUtil.d(TAG, "init used time:" + (s2 - s1));
    }

    /**
     * Enables JavaScript, DOM storage, autoplay without a gesture and multiple windows on
     * LJWebView, and sets this activity as its file-chooser and page listener. When
     * savedInstanceState is non-null nothing is loaded here, because onRestoreInstanceState
     * restores the saved page instead.
     */
    private void initLJWebView(Bundle savedInstanceState) {


        showWV.setJavaScriptEnabled(true);
        showWV.setBuiltInZoomControls(false);
        showWV.setSupportZoom(false);
        showWV.setJavaScriptCanOpenWindowsAutomatically(true);
        showWV
                .setLoadWithOverviewMode(true);
        showWV.setUseWideViewPort(true);
        showWV.setSupportMultipleWindows(true);
        showWV.setLoadsImagesAutomatically(true);
        showWV.setLightTouchEnabled(true);
        showWV.setDomStorageEnabled(true);
        showWV.setScrollbarFadingEnabled(false);
        showWV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        /**
         *  允许网页无需手动点击即可播放声音
         *  pagerlistener 监听页面加载状态
         *  openfileChooseCallBack 调用系统图片选择浏览器
         */
        showWV.setMediaPlaybackRequiresUserGesture(false);
        showWV.setOpenFileChooserCallBack(this);
        showWV.setPageListener(this);

        showWV.addJavascriptInterface(new JsInterface(), "androidInterface");


        // Only the room build starts with URL interception on. The page can change it later
        // through JsInterface.setShouldOverrideUrlFlag.
        if (Constant.APP_NAME_ROOM.equals("technician")) {
            showWV.setShouldOverrideUrlFlag(true);
        }

        String url = getUrl();

        if (savedInstanceState == null) {
            LogUtil.d(TAG, "加载页面。。。");
            showWV.clearHistoryAndCache();
            showWV.loadUrl(url);
        } else {
            LogUtil.d("没有加载网页************************");
        }
    }

    /**
     * Builds the address both views load: the base from getWebUrl plus query parameters v,
     * deviceId, uuid, pushToken and devType. v is the current time in milliseconds, so every load
     * gets a distinct URL. The method also stores today's date under VERSION_KEY when none is
     * stored, or when the negated day count from DateUtils.daysOfTwo reaches 7.
     */
    private String getUrl() {
        String model = CommonUtil.getModel();


        //每隔七天更新一次记录的日期
        String lastClearCacheVersion = PreferencesUtils.getInstance().getString(VERSION_KEY);
        if (CommonUtil.isNull(lastClearCacheVersion) || -DateUtils.daysOfTwo(lastClearCacheVersion, "yyyy-MM-dd") >= 7) {
            String currentDate = DateUtils.currentDate();
            PreferencesUtils.getInstance().commitString(VERSION_KEY, currentDate);
        }

        String param = "?v=" + System.currentTimeMillis() + "&deviceId=" + CommonUtil.getSerialNumber() + "&uuid=" + AppGlobalData.getUuid() + "&pushToken=" + JPushInterface.getRegistrationID(MainActivity.this) + "&devType=" + model;


        LogUtil.e("canLoadX5: " + QbSdk.canLoadX5(MainActivity.this));
        LogUtil.e("canLoadVideo: " + QbSdk.canLoadVideo(MainActivity.this));

        String url;

        boolean isAndroid5 = CommonUtil.isNotNull(model) && (model.startsWith("YF_XXXG") || model.startsWith("IdeaTab"));

        // Uses the fixed alternative address in the code, with the same parameters, when the X5
        // core cannot load and either the device runs API 23 or lower or its model starts with
        // YF_XXXG or IdeaTab. For example, an API 22 device without X5 gets the alternative, while
        // an API 28 device without X5 and another model prefix still gets the app page.
        if (!QbSdk.canLoadX5(MainActivity.this) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || isAndroid5)) {
            url = "http://debugtbs.qq.com" + param;
        } else {
            url = getWebUrl() + param;
        }

        LogUtil.e("param url", url);
        return url;
    }


    /**
     * 加载web url地址
     *
     * @return
     */
    private String getWebUrl() {
        // Returns the saved test URL when one is stored, otherwise the built-in address. isAppPage
        // compares against this value, so saving a test URL also changes which origin may call
        // setTestUrl afterwards.
        String url = null;
        if (CommonUtil.isNotNull(preferencesUtils.getString(keyTestUrl))) {
            url = preferencesUtils.getString(keyTestUrl);
        } else {
            url = "https://web.example";
        }
        return url;
    }

    private boolean isNeedPushToken() {
        return Constant.APP_NAME_TECHNICIAN.equals("technician") || Constant.APP_NAME_MANAGER.equals("technician");
    }


    /**
     * 设备是否带有rfid读卡设备
     *
     * @return
     */
    private boolean isCardDevice() {
        // Card-reader devices are identified only by model prefix, QUAD-CORE or YF_XXXG. These
        // devices get the serial port at launch and close it in onDestroy.
        return isQUAD_CORE() || isYF_XXXG();
    }

    /**
     * Reads CommonUtil.getModel() on every call. The QUAD-CORE check gates the AgentWeb path, LED
     * control, silent update downloads, back-key handling and card-number assembly.
     */
    public boolean isQUAD_CORE() {
        return CommonUtil.getModel().startsWith("QUAD-CORE");
    }

    public boolean isYF_XXXG() {
        return CommonUtil.getModel().startsWith("YF_XXXG");
    }


    private DialogCommon dialogCommon;
    private DialogCommon dialogNet;

    /**
     * While the dialog is showing, only its text changes. After it has been dismissed, the next
     * call creates a fresh dialog.
     */
    private void showCommonDialog(String msg) {
        if (dialogCommon == null || !dialogCommon.isShowing())
        {
            dialogCommon = new DialogCommon(this);
            dialogCommon.show();
        }
        dialogCommon.setMessage(msg);
    }


    private void dismissCommonDialog() {
        if (dialogCommon != null) {
            dialogCommon.dismiss();
        }
    }


    /**
     * Same reuse rule as showCommonDialog, used for the lost-network message.
     */
    private void showNetDialog(String msg) {
        if (dialogNet == null || !dialogNet.isShowing())
        {
            dialogNet = new DialogCommon(this);
            dialogNet.show();
        }
        dialogNet.setMessage(msg);
    }


    /**
     * Also drops the reference, so the next network loss always builds a new dialog.
     */
    private void dismissNetDialog() {
        if (dialogNet != null) {
            dialogNet.dismiss();
            dialogNet = null;
        }
    }

    /**
     * Called from connectivity callbacks, the connectivity broadcast receiver and checkNetwork. It
     * marks the network up, closes the lost-network dialog, calls the page's onNetworkAvailable()
     * and reloads the active view. The reload is posted to handler so the WebView is touched on
     * the main thread. On API 24+ the default-network callback reports an existing network right
     * after registration, so a reload can occur early in startup.
     */
    @SuppressLint("MissingPermission")
    private void onNetworkAvailable() {
        networkState = "1";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && NetworkUtils.isAvailable()) {
            dismissNetDialog();
        } else {
            dismissNetDialog();
        }
        onNetworkAvailableJsCall();
        if (mAgentWeb != null || showWV != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAgentWeb != null) {
                        mAgentWeb.getWebCreator().getWebView().reload();
                    } else {
                        showWV.reload();
                    }
                }
            });
        }
    }

    /**
     * Marks the network down, shows the lost-network dialog and calls the page's onNetworkLost().
     */
    private void onNetworkLost() {
        networkState = "0";
        showNetDialog("网络连接失败，请检查网络");
        onNetworkLostJsCall();
    }

    private NetworkChangeReceiver networkChangeReceiver;

    private ConnectivityManager.NetworkCallback networkCallback;

    private static final String NET_TAG = MainActivity.class.getSimpleName() + "_network";

    /**
     * Registers one network watcher chosen by API level: the default-network callback on API 24
     * and up, a network request on API 21 to 23, and the connectivity broadcast below that. The
     * guard turns repeat calls into no-ops once something is registered, and unregisterMyReceiver
     * removes whichever one was used.
     */
    private void handleNetwork() {
        if (networkCallback != null || networkChangeReceiver != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            handleNetworkN();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleNetworkLollipop();
        } else {
            registerNetworkChangeReceiver();
        }
    }


    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void handleNetworkN() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        // The callback is stored in networkCallback as part of the call, so unregisterMyReceiver
        // can remove it. Only onAvailable and onLost change state; the other overrides just log.
        connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.i(NET_TAG, "onAvailable: " + network);
                onNetworkAvailable();
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                Log.i(NET_TAG, "onLosing: " + network);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.i(NET_TAG, "onLost: " + network);
                onNetworkLost();
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                Log.i(NET_TAG, "onUnavailable: ");
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                Log.i(NET_TAG, "onCapabilitiesChanged: " + network);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                Log.i(NET_TAG, "onLinkPropertiesChanged: " + network);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void handleNetworkLollipop() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        // Requests a network built with no extra settings. As with the API 24 path, only
        // availability and loss are acted on.
        connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                LogUtil.e(NET_TAG, "onAvailable");
                onNetworkAvailable();
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                LogUtil.e(NET_TAG, "onLost");
                onNetworkLost();
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                LogUtil.e(NET_TAG, "onLinkPropertiesChanged");
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                LogUtil.e(NET_TAG, "onCapabilitiesChanged");

            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                LogUtil.e(NET_TAG, "onLosing");
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                LogUtil.e(NET_TAG, "onUnavailable");
            }
        });


    }


    /**
     * 检测版本更新
     */
    private void checkVersion() {
        // Asks the server for version info; if a check is already running it only shows a
        // "checking" toast. AppGlobalData.checkFlag is set before the request and cleared on
        // success, on a failed result and on a network error. When the server's version code is
        // higher, QUAD-CORE devices download silently, cancelling any earlier download and saving
        // the new id. Other devices show DialogUpdate unless it is already showing.
        LogUtil.e("checkVersion,checkFlag = " + AppGlobalData.checkFlag);
        if (AppGlobalData.checkFlag) {
            showMsg("正在检查升级...");
            return;
        }
        AppGlobalData.checkFlag = true;
        NetUtils.getVersion(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                NetUtils.getResult("获取升级接口", response, new TypeToken<BaseResponse<UpdateVersion>>() {
                }.getType(), new HttpCallBack<UpdateVersion>() {

                    @Override
                    public void success(String message, UpdateVersion data) {
                        AppGlobalData.checkFlag = false;
                        if (isNeedUp(data)) {
                            String desc = "";
                            // A failure reading the description leaves desc empty for the dialog.
                            try {
                                desc = data.getDesc();
                            } catch (Exception ex) {

                            }
                            String url = data.getUrl();

                            if (isQUAD_CORE()) {
                                if (downloadId != 0) {
                                    downloadManagerUtil.clearCurrentTask(downloadId);
                                }
                                // The id is kept in the field and in preferences under
                                // KEY_DOWNLOAD_ID, so both the next check and the next launch can
                                // clear this download.
                                downloadId = downloadManagerUtil.download(url, title, data.getDesc());
                                preferencesUtils.commitString(KEY_DOWNLOAD_ID, String.valueOf(downloadId));
                            } else {
                                if (dialogUpdate == null || !dialogUpdate.isShowing())
                                {
                                    dialogUpdate = new DialogUpdate(MainActivity.this, url, desc);
                                    dialogUpdate.show();
                                }
                            }
                        }
                    }

                    @Override
                    public void failed(String message, int code, String errorMsg) {
                        AppGlobalData.checkFlag = false;
                        showToast("检查更新失败");
                        LogUtil.e("检查应用更新失败:code=" + code + ", errorMessage = " + errorMsg);
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppGlobalData.checkFlag = false;
                showToast("网络异常,获取应用更新信息失败");
                LogUtil.e("网络异常,获取应用更新信息失败");
            }
        }, getClass().getName());
    }


    /**
     * Shows the toast through ToastUtils without a thread hop. showMsg is the delayed variant that
     * goes through handler.
     */
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * Null data means no update. Otherwise verCode is parsed as a decimal int and compared with
     * the installed code: "15" against 14 returns true, "14" against 14 returns false.
     */
    private boolean isNeedUp(UpdateVersion updateVersion) {
        if (updateVersion == null) {
            return false;
        }
        return Integer.parseInt(updateVersion.getVerCode()) > DeviceUtils.getVersionCode(this);
    }


    /**
     * Saves the active view's state. On recreation initLJWebView sees a non-null bundle and skips
     * its own load, so the restored page is the one shown.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().saveState(outState);
        } else if (showWV != null) {
            showWV.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().restoreState(savedInstanceState);
        } else if (showWV != null) {
            showWV.restoreState(savedInstanceState);
        }
    }


    /**
     * 定义记录用户首次点击返回键的时间
     */
    public long currentTime;

    /**
     * For builds that are not the mobile apps, two presses within 2000 ms go to the home screen.
     * For example, a press at 10000 ms stores currentTime, and a press at 11500 ms (1500 ms later)
     * calls backHome. currentTime starts at 0, so the first press never qualifies. Every press
     * that does not go home reaches onBack, which only acts for the mobile apps.
     */
    public void clickBackExit() {
        if (!isMobileApp()) {
            if (System.currentTimeMillis() - currentTime <= 2 * 1000) {
                backHome();
                return;
            }
            currentTime = System.currentTimeMillis();
        }
        onBack();
    }

    /**
     * 回到桌面
     */
    public void backHome() {
        // Brings the launcher's home screen to the front; this activity is not finished.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }


    /**
     * Shows the toast 200 ms later through handler, which lets bridge-thread callers such as
     * getSystemWifiInfo use it.
     */
    public void showMsg(String msg) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
            }
        }, 200);
    }


    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. QUAD-CORE devices ignore it entirely, and other devices go
        // through clickBackExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isQUAD_CORE()) {
                clickBackExit();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Set whenever requestPermissions runs.
     */
    private boolean isRequestPermission;

    /**
     * Requests the whole permission set at once if any one of them is missing.
     */
    private void checkPermission() {
        if (!(hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(Manifest.permission.CAMERA)
                && hasPermission(Manifest.permission.READ_PHONE_STATE)
                && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && hasPermission(Manifest.permission.WRITE_SETTINGS)
                && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && hasPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS)
                && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(Manifest.permission.BLUETOOTH)
        )) {
            requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_SETTINGS,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.BLUETOOTH
            );
        }
        // On non-card devices from API 23 that cannot yet write system settings, opens the system
        // settings screen for this package. Its return arrives in onActivityResult with
        // REQUEST_CODE_WRITE_SETTINGS.
        try {
            if ((!isCardDevice()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, Constant.REQUEST_CODE_WRITE_SETTINGS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Below API 24, each permission reported as missing, plus CHANGE_NETWORK_STATE, is also
        // requested one at a time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (!hasPermission(Manifest.permission.CHANGE_NETWORK_STATE)) {
                requestPermissions(Manifest.permission.CHANGE_NETWORK_STATE);
            }

            if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!hasPermission(Manifest.permission.CAMERA)) {
                requestPermissions(Manifest.permission.CAMERA);
            }

            if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                requestPermissions(Manifest.permission.READ_PHONE_STATE);
            }

            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!hasPermission(Manifest.permission.WRITE_SETTINGS)) {
                requestPermissions(Manifest.permission.WRITE_SETTINGS);
            }

            if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (!hasPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                requestPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }

            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!hasPermission(Manifest.permission.BLUETOOTH)) {
                requestPermissions(Manifest.permission.BLUETOOTH);
            }
        }

    }


    /**
     * 当前应用是否拥有该权限
     *
     * @param permission
     * @return
     */
    public boolean hasPermission(String permission) {
        // Reports true when the check throws, so a failing check counts as granted.
        try {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 申请权限
     *
     * @param permissions
     */
    public void requestPermissions(String... permissions) {
        // Always uses request code 1.
        isRequestPermission = true;
        try {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {

        /**
         *
         * @param url
         * @param permissions
         * @param action 请求权限的动作
         * @return true 该Url对应页面请求权限进行拦截 ， false 表示不拦截。
         */
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            // Logs the page URL, the permissions as a JSON array and the action, then returns
            // false so the request is not intercepted here.
            Log.i(TAG, "mUrl:" + url + "  permission:" + JSON.toJSONString(permissions) + " action:" + action);
            return false;
        }
    };


    /**
     * Four pending chooser callbacks: X5 single and multiple, webkit single and multiple. Each
     * chooser entry point fills one slot and opens ImageUtils.showImageSelector. onActivityResult
     * and onResume answer the filled slots and clear them.
     */
    private ValueCallback<Uri> mUploadMsg4;
    private ValueCallback<Uri[]> mUploadMsg5;
    private android.webkit.ValueCallback<Uri> mUploadMsgWebkit4;
    private android.webkit.ValueCallback<Uri[]> mUploadMsgWebkit5;


    /**
     * X5 single-file chooser. The callback waits here until onActivityResult delivers a picture or
     * onResume answers with null.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.mUploadMsg4 = uploadMsg;
        ImageUtils.showImageSelector(this);
    }

    public void openFileChooserCallBack(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType) {
        this.mUploadMsgWebkit4 = uploadMsg;
        ImageUtils.showImageSelector(this);
    }

    /**
     * Returning true keeps the X5 view from handling the chooser itself; the array callback is
     * answered in onActivityResult or onResume.
     */
    @Override
    public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
        this.mUploadMsg5 = filePathCallback;
        ImageUtils.showImageSelector(this);
        return true;
    }


    public boolean onShowFileChooser(android.webkit.ValueCallback<Uri[]> filePathCallback) {
        this.mUploadMsgWebkit5 = filePathCallback;
        ImageUtils.showImageSelector(this);
        return true;
    }

    /**
     * Dispatches three returns: picked images for file uploads, QR scan results and the
     * write-settings screen. When data is null no branch runs, which leaves any chooser slots for
     * onResume to answer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            switch (requestCode) {

                case ImageUtils.REQUEST_IMAGE: {
                    ArrayList<String> images = data.getStringArrayListExtra("select_result");
                    // These early returns leave the chooser slots set, and onResume answers them
                    // with null.
                    if (images == null || images.size() == 0) {
                        Toast.makeText(this, "所选照片无效，请重新选择", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (mUploadMsg4 == null && mUploadMsg5 == null&&mUploadMsgWebkit4 == null && mUploadMsgWebkit5 == null) {
                        Toast.makeText(this, "您手机的安卓版本不支持图片上传", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only the first selected path is used.
                    String picPath = images.get(0);
                    Log.d("AndyOn", "选择图片的地址picPath==" + picPath);
                    try {
                        File file = new File(picPath);

                        Uri uri = Uri.fromFile(file);
                        Log.d("AndyOn", "选择图片的地址uri==" + uri.toString());

                        uri = Uri.parse(Uri.decode(uri.toString()));

                        Log.d("AndyOn", "选择图片的地址uri==" + uri.toString());

                        // Every pending slot gets the picture: single slots as a Uri and multiple
                        // slots as a one-element array.
                        if (mUploadMsg4 != null) {
                            mUploadMsg4.onReceiveValue(uri);
                        }
                        if (mUploadMsgWebkit4 != null) {
                            mUploadMsgWebkit4.onReceiveValue(uri);
                        }

                        if (mUploadMsg5 != null) {
                            Uri[] uris = new Uri[1];
                            uris[0] = uri;
                            mUploadMsg5.onReceiveValue(uris);
                        }
                        if (mUploadMsgWebkit5 != null) {
                            Uri[] uris = new Uri[1];
                            uris[0] = uri;
                            mUploadMsgWebkit5.onReceiveValue(uris);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The slots are cleared even when delivery threw, so a later chooser starts
                    // clean.
                    mUploadMsg4 = null;
                    mUploadMsg5 = null;
                    mUploadMsgWebkit4 = null;
                    mUploadMsgWebkit5 = null;

                }

                break;

                // Only a RESULT_OK scan with a non-empty originalValue reaches the page through
                // qrCodeScanCallBack. An empty result shows a toast, and a cancelled scan does
                // nothing.
                case Constant.REQUEST_CODE_SCAN: {
                    if (resultCode == RESULT_OK) {
                        HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                        String result = null;
                        if (obj != null) {
                            result = obj.originalValue;
                        }
                        if (CommonUtil.isNull(result)) {
                            showToast("扫码失败，数据为空");
                            return;
                        }
                        qrCodeScanCallBack(result);
                    }
                }
                break;
                case Constant.REQUEST_CODE_WRITE_SETTINGS: {
                    // 申请WRITE_SETTINGS权限后返回
                    isSettingReturn = true;
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isSettingReturn = false;

    /**
     * 初始化定时器
     */
    public void initTimer() {

        // Replaces any earlier scheduler, then checks for updates after 1 second and every 43200
        // seconds (12 hours) after that. The task clears AppGlobalData.checkFlag first, so a flag
        // left set by an unfinished check cannot block the scheduled one.
        shutdownService();
        service = new ScheduledThreadPoolExecutor(5);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.e("开始检测更新。。。。。");
                AppGlobalData.checkFlag = false;
                checkVersion();
            }
        };

        service.scheduleAtFixedRate(runnable, 1, 12 * 60 * 60, TimeUnit.SECONDS);
    }


    @SuppressLint("MissingPermission")
    private void checkNetwork()
    {
        // Triggers one of the two network handlers from NetworkUtils' current
        // connected-and-available state.
        if (NetworkUtils.isConnected() && NetworkUtils.isAvailable()) {
            onNetworkAvailable();
        } else {
            onNetworkLost();
        }
    }


    /**
     * Order matters. isForeground is set before refreshPage, so an r_code from a push that arrived
     * while paused is delivered now. Chooser callbacks still pending are answered with null, which
     * closes a chooser that ended without onActivityResult delivering a picture. The wake lock is
     * acquired, and the update timer is restarted each time and stopped again in onStop.
     */
    @Override
    protected void onResume() {
        LogUtil.d("onResume .........................................................................");
        if (Constant.APP_NAME_ROOM.equals("technician")) {
            hideBottomUIMenu();
        }

        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }

        isHtmlLogin();

        isForeground = true;
        super.onResume();
        if (mUploadMsg4 != null) {
            mUploadMsg4.onReceiveValue(null);
            mUploadMsg4 = null;
        }

        if (mUploadMsgWebkit4 != null) {
            mUploadMsgWebkit4.onReceiveValue(null);
            mUploadMsgWebkit4 = null;
        }

        if (mUploadMsg5 != null) {
            mUploadMsg5.onReceiveValue(null);
            mUploadMsg5 = null;
        }
        if (mUploadMsgWebkit5 != null) {
            mUploadMsgWebkit5.onReceiveValue(null);
            mUploadMsgWebkit5 = null;
        }
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }

        refreshPage();

        initTimer();


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the update schedule while the activity is not visible; onResume starts a new one.
        shutdownService();
    }

    @Override
    protected void onPause() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        isForeground = false;
        super.onPause();

        // Releases the lock acquired in onResume, keeping acquire and release balanced across
        // pause/resume cycles.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the feeding task and empties both queues. mediaBufferQueue is static and would
        // otherwise carry messages into the next instance. Then it releases the player,
        // unregisters receivers and the callback, closes the serial port on card devices and
        // cancels the LED timer.
        shutdownBaseService();
        if (mediaQueue != null) {
            mediaQueue.clear();
        }

        if (mediaBufferQueue != null) {
            mediaBufferQueue.clear();
        }
        releaseMediaPlayer();
        unregisterMyReceiver();
        closeSerialPort();


        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        destroyLedTimer();
        super.onDestroy();
    }


    /**
     * Static, so it reflects whichever instance last resumed or paused. refreshPage uses it to
     * decide whether to deliver r_code now or wait.
     */
    public static boolean isForeground = false;

    /**
     * After each finished load, hides the welcome screen, bottom bar, progress bar, refresh button
     * and hint, then asks for login state again. A reload can therefore turn spoken messages on or
     * off.
     */
    @Override
    public void onPageFinished() {
        LogUtil.d("onPageFinish");

        if (rlWelcome != null) {
            rlWelcome.setVisibility(View.GONE);
        }

        if (llBottom != null) {
            llBottom.setVisibility(View.GONE);//底部控件
        }

        if (progressBar != null) {

            progressBar.setVisibility(View.GONE);
        }
        if (btnRefresh != null) {
            btnRefresh.setVisibility(View.GONE);

        }
        if (llHint != null) {
            llHint.setVisibility(View.GONE);
        }

        isHtmlLogin();
    }

    /**
     * All three load failures share one path: a toast with the code or reason, then showBtnRefresh
     * restores the refresh button and hint and hides the progress bar.
     */
    @Override
    public void onReceivedError(int errorCode, String description) {
        LogUtil.e("onReceivedError");
        showToast("加载网页错误！" + errorCode + " - " + description);
        showBtnRefresh();
    }

    @Override
    public void onReceivedHttpError(int statusCode, String description) {
        LogUtil.e("onReceivedHttpError");
        showToast("加载网页错误！Http " + statusCode + " - " + description);
        showBtnRefresh();
    }

    @Override
    public void onWebViewLoadTimeout() {
        LogUtil.e("onWebViewLoadTimeout");
        showToast("加载网页超时！请检查网络状态。");
        showBtnRefresh();
    }

    /**
     * Posted through runOnUiThread so it can be called from any thread.
     */
    private void hideProgressBar() {
        if (progressBar != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Also shows the hint row without changing its text, since showHint gets null.
     */
    private void showBtnRefresh() {
        if (btnRefresh != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnRefresh.setVisibility(View.VISIBLE);
                }
            });
        }

        if (llHint != null) {
            showHint(null);
        }

        hideProgressBar();
    }


    /**
     * Shows the hint row and replaces its text only when hint is non-empty.
     */
    private void showHint(final String hint) {
        if (btnRefresh != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llHint.setVisibility(View.VISIBLE);
                    if (CommonUtil.isNotNull(hint)) {
                        tvHint.setText(hint);
                    }
                }
            });
        }
    }


    /**
     * Runs script in showWV and logs the returned value. Exceptions are printed, so callers get no
     * signal of failure.
     */
    private void evaluateJavascript(final String js) {
        try {
            showWV.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogUtil.e(TAG, "java 调用 js 接口:" + js + ", 返回数据 ： " + value);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null, and shows a toast with the raw text, when msg is not valid JSON.
     */
    private JSONObject getJSONObject(String msg) {
        try {
            return new JSONObject(msg);
        } catch (JSONException e) {
            showMsg("数据转换异常！" + msg);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Bridge methods run when page script calls them, on the WebView's bridge thread rather than
     * the main thread. setLogin and setTestUrl therefore move their work onto the main thread
     * before touching playback or the view.
     */
    public class JsInterface {

        private static final String TAG = "JsInterface";


        /**
         * Changes interception on showWV only; on the AgentWeb path it just logs.
         */
        @JavascriptInterface
        /**
         * 设置是否拦截网址跳转规则
         */
        public void setShouldOverrideUrlFlag(boolean flag) {
            LogUtil.e(TAG, "setShouldOverrideUrlFlag : " + flag);
            if (showWV != null) {
                showWV.setShouldOverrideUrlFlag(flag);
            }
        }


        /**
         * Returns the push registration id, the same value getUrl sends as pushToken.
         */
        @JavascriptInterface

        /**
         * 获取Push RegistrationID
         * @return
         */
        public String getPushToken() {
            String registrationID = JPushInterface.getRegistrationID(App.getContext());
            LogUtil.e(TAG, "getPushToken : " + registrationID);
            return registrationID;
        }


        /**
         * Logging in resumes push if it was stopped and, through handler, starts the speech chain
         * when nothing is playing. Logging out stops push. handleMsg reads the same flag, so
         * messages arriving while logged out are discarded rather than queued.
         */
        @JavascriptInterface
        /**
         * set checkLogin state
         */
        public void setLogin(boolean login) {
            LogUtil.e(TAG, "setLogin : " + login);
            isLogin = login;
            LogUtil.d("isPushStopped " + JPushInterface.isPushStopped(App.getContext()));
            if (isLogin) {
                if (JPushInterface.isPushStopped(App.getContext())) {
                    JPushInterface.resumePush(App.getContext());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPlaying) {
                            loopPlayMedia();
                        }
                    }
                });
            } else {
                if (!JPushInterface.isPushStopped(App.getContext())) {
                    JPushInterface.stopPush(App.getContext());
                }
            }
        }

        /**
         * 停止播报。。。
         *
         * @return
         */
        @JavascriptInterface
        public String stopSpeech() {
            // Stops the current synthesis through CommonUtil and reports the call through
            // addAliyunLog. Queued messages stay queued.
            LogUtil.e(TAG, "stopSpeech---------");
            CommonUtil.stopSpeech(MainActivity.this);
            Map<String, String> logMap = new HashMap<String, String>(2);
            logMap.put("method", "stopSpeech");
            addAliyunLog(logMap);
            return null;
        }

        /**
         * speak msg
         *
         * @return
         */
        @JavascriptInterface
        public String speakMsg(String text) {
            // Builds a message dated now with repeat "1" and hands it to handleMsg, so it is
            // spoken once, and only while logged in. Empty text is logged but not queued.
            LogUtil.e(TAG, "speakMsg : " + text);
            Map<String, String> logMap = new HashMap<String, String>(2);
            logMap.put("method", "speakMsg");
            logMap.put("msg", text);
            addAliyunLog(logMap);

            if (CommonUtil.isNotNull(text)) {
                FootPushMessage footPushMessage = new FootPushMessage();
                footPushMessage.setDate(new Date());
                footPushMessage.setRepeat("1");

                footPushMessage.setText(text);
                handleMsg(footPushMessage);
            }

            return null;
        }


        /**
         * speak msg
         *
         * @return
         */
        @JavascriptInterface
        public String speakMsg(String text, String repeat) {
            // Same as the one-argument form, except that repeat comes from the page. For example,
            // "3" speaks the text three times, and a null or non-numeric value falls back to one
            // time in playMedia.
            LogUtil.e(TAG, "speakMsg : " + text + ", repeat = " + repeat);
            Map<String, String> logMap = new HashMap<String, String>(2);
            logMap.put("method", "speakMsg");
            logMap.put("repeat", repeat);
            logMap.put("msg", text);
            addAliyunLog(logMap);
            if (CommonUtil.isNotNull(text)) {
                FootPushMessage footPushMessage = new FootPushMessage();
                footPushMessage.setDate(new Date());
                footPushMessage.setText(text);
                footPushMessage.setRepeat(repeat);
                handleMsg(footPushMessage);
            }
            return null;
        }

        /**
         * speak msg
         *
         * @return
         */
        @JavascriptInterface
        public String speakMsg(String text, String repeat, String speed, String level) {
            // A level of exactly "999" first empties both speech queues and stops the current
            // synthesis, so the new text goes ahead of everything that was waiting. speed is
            // stored on the message and passed to CommonUtil.speechEx.
            LogUtil.e(TAG, "speakMsg : " + text + ", repeat = " + repeat + ", speed = " + speed + ", level = " + level);
            Map<String, String> logMap = new HashMap<String, String>(4);
            logMap.put("method", "speakMsg");
            logMap.put("repeat", repeat);
            logMap.put("msg", text);
            logMap.put("speed", speed);
            logMap.put("level", level);
            addAliyunLog(logMap);

            if ("999".equals(level)) {
                if (mediaQueue != null) {
                    mediaQueue.clear();
                }
                mediaBufferQueue.clear();
                CommonUtil.stopSpeech(MainActivity.this);
            }
            if (CommonUtil.isNotNull(text)) {
                FootPushMessage footPushMessage = new FootPushMessage();
                footPushMessage.setDate(new Date());
                footPushMessage.setText(text);
                footPushMessage.setRepeat(repeat);
                footPushMessage.setSpeed(speed);
                handleMsg(footPushMessage);
            }

            return null;
        }


        /**
         * 扫码
         */
        @JavascriptInterface
        public void qrCodeScan() {
            // Opens the scanner limited to QR codes. The result returns through onActivityResult
            // with REQUEST_CODE_SCAN and reaches the page as onQrCodeReturn.
            LogUtil.e(TAG, "qrCodeScan");

            ScanUtil.startScan(MainActivity.this, Constant.REQUEST_CODE_SCAN, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());

        }

        /**
         * 检查应用版本
         *
         * @return
         */
        @JavascriptInterface
        public String checkAppVersion() {
            // Starts an update check and returns at once with the installed version as name then
            // code in parentheses, for example "1.2.0(12)".
            LogUtil.e(TAG, "checkAppVersion-------------------");
            checkVersion();
            return DeviceUtils.getVersionName(getApplication()) + "(" + DeviceUtils.getVersionCode(getApplication()) + ")";
        }

        /**
         * 检查操作系统版本
         *
         * @return
         */
        @JavascriptInterface
        public String getOsVersion() {
            // Returns "Android " followed by the release string of the running system.
            LogUtil.e(TAG, "getOsVersion:  " + Build.VERSION.RELEASE);
            return "Android " + Build.VERSION.RELEASE;
        }

        /**
         * check网络网络
         *
         * @return
         */
        @JavascriptInterface
        public String checkNetWork() {
            LogUtil.e(TAG, "checkNetWork------------------- networkState = " + networkState);
            return networkState;
        }


        /**
         * 保存数据
         *
         * @return
         */
        @JavascriptInterface
        public String saveData(String key, String value) {
            // Stores the pair in the shared preferences helper and returns the key whether or not
            // the write succeeded.
            LogUtil.e(TAG, "saveData : key = " + key + ", value = " + value);
            try {
                preferencesUtils.commitString(key, value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return key;
        }

        /**
         * 获取数据
         *
         * @return
         */
        @JavascriptInterface
        public String getData(String key) {
            // Returns "" for a missing or empty value and, in that case, writes the key back as
            // "", so later reads find a stored empty string.
            LogUtil.e(TAG, "getData : key = " + key);
            String v = "";
            try {
                v = preferencesUtils.getString(key);
                if (CommonUtil.isNull(v)) {
                    preferencesUtils.commitString(key, "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                v = "";
            }
            LogUtil.e(TAG, "getData : " + v);
            return v;
        }

        /**
         * led灯光亮起颜色
         *
         * @return
         */
        @JavascriptInterface
        public void ledLightOn(String color) {
            // Remembers the colour for the flashing timer, then applies it immediately. On devices
            // that are not QUAD-CORE, setLedLightOn does nothing.
            LogUtil.e(TAG, "ledLightOn : color = " + color);
            currentLedColor = color;
            setLedLightOn(color);
        }

        /**
         * led灯光闪烁
         *
         * @return
         */
        @JavascriptInterface
        public void setLedLightLoopOn(String interval, String period) {
            // interval counts timer ticks, and period is the tick length in milliseconds;
            // unparsable values fall back to 3 ticks and 1000 ms. The light stays on for interval
            // ticks and off for one, so interval 3 with period 1000 gives 3 s on and 1 s off. The
            // timer only starts on QUAD-CORE devices after a colour has been set.
            LogUtil.e(TAG, "setLedLightLoopOn : interval = " + interval + ", period = " + period);
            ledLoopOn = true;
            try {
                ledFlashInterval = Integer.parseInt(interval);
            } catch (NumberFormatException e) {
                ledFlashInterval = 3;
            }

            try {
                ledFlashPeriod = Integer.parseInt(period);
            } catch (NumberFormatException e) {
                ledFlashPeriod = 1000;
            }
            startLedTimer();
        }

        /**
         * set Led Light Loop Off
         *
         * @return
         */
        @JavascriptInterface
        public void setLedLightLoopOff() {
            // Stops the flashing and resets the tick count, leaving the LED as the last tick set
            // it.
            LogUtil.e(TAG, "setLedLightLoopOff ------------");
            ledLoopOn = false;
            timerCnt = 0;
            destroyLedTimer();
        }


        /**
         * 是否为读卡设备
         *
         * @return
         */
        @JavascriptInterface
        public String isCardDevice() {
            // Returns "Y" for QUAD-CORE or YF_XXXG models, and "N" otherwise, including when the
            // check throws.
            LogUtil.e(TAG, "isCardDevice ");
            String flag = "N";
            try {
                if (MainActivity.this.isCardDevice()) {
                    flag = "Y";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LogUtil.e(TAG, "isCardDevice : " + flag);
            return flag;
        }

        /**
         * 开启读卡监听的接口
         *
         * @return
         */
        @JavascriptInterface
        public String initSerialPort() {
            // Returns "Y" unless setStopReadIdCard throws. The port itself is opened by the
            // activity's initSerialPort at launch.
            LogUtil.e(TAG, "initSerialPort ");
            String flag = "Y";
            try {
                setStopReadIdCard(false);
            } catch (Exception ex) {
                ex.printStackTrace();
                flag = "N";
            }
            return flag;
        }

        /**
         * 停止读卡监听的接口
         *
         * @return
         */
        @JavascriptInterface
        public String closeSerialPort() {
            // Mirrors the start call with true. Only the activity's closeSerialPort closes the
            // port.
            LogUtil.e(TAG, "closeSerialPort ");
            String flag = "Y";
            try {
                setStopReadIdCard(true);
            } catch (Exception ex) {
                ex.printStackTrace();
                flag = "N";
            }
            return flag;
        }

        /**
         * 获取当前连接的wifi信息
         *
         * @return
         */
        @JavascriptInterface
        public String getWifiInfo() {
            // Returns a JSON string with SSID and BSSID, or "{}" when the data cannot be read.
            LogUtil.e(TAG, "getWifiInfo -------------");
            return getSystemWifiInfo();
        }

        /**
         * 在浏览器中打开
         *
         * @return
         */
        @JavascriptInterface
        public String openSystemBrowser(String url) {
            // Hands the address to whatever app handles ACTION_VIEW and returns "success".
            // startActivity throws when no app can handle the address.
            LogUtil.e(TAG, "openSystemBrowser ： " + url);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

            return "success";
        }


        /**
         * reload page
         */
        @JavascriptInterface
        public void reload() {
            // Loads a fresh getUrl() after clearing caches and history.
            LogUtil.e(TAG, "reloadPage -------------");
            reloadPage();
        }


        /**
         * 回到桌面
         */
        @JavascriptInterface
        public void exit() {
            // Goes to the home screen through backHome; the activity is not finished.
            LogUtil.e(TAG, "exit -------------");
            backHome();
        }


        /**
         * set test url
         */
        @JavascriptInterface
        public void setTestUrl(final String url) {
            // Runs on the main thread because isAppPage reads the WebView's current address, which
            // must happen there. The address is saved only when the current page shares scheme,
            // host and port with getWebUrl(). reloadPage then loads the new base address.
            LogUtil.e(TAG, "setTestUrl:" + url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAppPage()) {
                        LogUtil.e(TAG, "setTestUrl: not called from the app's page");
                        return;
                    }
                    preferencesUtils.commitString(keyTestUrl, url);
                    reloadPage();
                }
            });
        }
    }

    /**
     * 当前页面是否为应用自己的网页（与加载地址同源）
     */
    private boolean isAppPage() {
        // Compares the current page's scheme, host (ignoring case) and port with the base address.
        // A page that differs only in host letter case or path matches, since both ports are -1
        // when no port is written. The same host on an explicit different port does not match. A
        // null page address parses as empty and never matches.
        String pageUrl = mAgentWeb != null ? mAgentWeb.getWebCreator().getWebView().getUrl() : showWV.getUrl();
        Uri page = Uri.parse(pageUrl == null ? "" : pageUrl);
        Uri web = Uri.parse(getWebUrl());
        return web.getHost() != null && web.getHost().equalsIgnoreCase(page.getHost())
                && String.valueOf(web.getScheme()).equalsIgnoreCase(page.getScheme()) && web.getPort() == page.getPort();
    }


    /**
     * 获取手机当前连接wifi信息
     */
    public String getSystemWifiInfo() {

        // On API 26 and up without fine location, requests the permission and returns "{}" at
        // once, so the page must ask again after it is granted. A missing Wi-Fi manager also gives
        // "{}", and a null connection info gives an empty JSON object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LogUtil.e("ACCESS_FINE_LOCATION 定位权限未开启");
            showMsg("定位未开启，开启定位后重试");
            return "{}";
        }

        WifiManager wifiMgr = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            showMsg("WiFiManager为空");
            LogUtil.e("wifiMgr is null");
            return "{}";
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        Map<String, String> paramMap = new HashMap<String, String>(3);
        if (info != null) {
            // Surrounding quotes are removed. For example, a reported "\"Office\"" becomes Office.
            String ssid = info.getSSID().replace("\"", "");
            String bssid = info.getBSSID();

            //SSID未知时从已保存的网络配置中查找
            if (WIFI_SSID_NONE.equals(ssid)) {
                // When the system reports the SSID as unknown, the name is taken from the saved
                // configuration with the same networkId. It stays unknown when no saved network
                // matches.
                int netId = info.getNetworkId();
                List<WifiConfiguration> wifiConfigurations = wifiMgr.getConfiguredNetworks();
                if (wifiConfigurations == null) {
                    wifiConfigurations = new ArrayList<>();
                }
                for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                    LogUtil.e("wifiConfiguration: " + wifiConfiguration.toString());
                    if (wifiConfiguration.networkId == netId) {
                        ssid = wifiConfiguration.SSID.replace("\"", "");
                        break;
                    }
                }
            }


            paramMap.put("SSID", ssid);
            paramMap.put("BSSID", bssid);
        }
        LogUtil.e(TAG, "wifi info = " + JSON.toJSONString(paramMap));

        return JSON.toJSONString(paramMap);
    }

    public static final String WIFI_SSID_NONE = "<unknown ssid>";


    /**
     * 定义 音乐播放
     */

    public static volatile Queue<FootPushMessage> mediaBufferQueue = new ConcurrentLinkedQueue<>();

    /**
     * Second-stage queue that speechMsg fills and playMedia drains one message per playback. It is
     * created on the first speechMsg, and loopPlayMedia treats null as empty.
     */
    private volatile Queue<FootPushMessage> mediaQueue;
    /**
     * Created once by playMedia together with its listeners, reset for each message and released
     * in onDestroy.
     */
    private IjkMediaPlayer mPlayer = null;
    /**
     * True from the moment playMedia takes a message until loopPlayMedia finds the queue empty.
     * speechMsg and setLogin start playback only while it is false, so a single playback chain
     * runs.
     */
    private volatile boolean isPlaying = false;

    /**
     * Used as the download title when QUAD-CORE devices fetch an update.
     */
    String title = "房间足友宝";

    /**
     * dingding提醒音频
     */
    private String musicUrl = "https://media.example/foot-bath-room/dingdong.mp3";


    /**
     * 定义支付语音提示
     *
     */
    private String payMusicUrl = "https://media.example/foot-app/money_coming.mp3";


    public static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * The continuation point after each chime-and-speech cycle, after errors and after a stop. It
     * plays the next queued message or, when the queue is empty or missing, marks playback idle so
     * the next speechMsg starts a new chain.
     */
    private void loopPlayMedia() {
        LogUtil.d("loopPlayMedia....");
        if (mediaQueue != null && mediaQueue.size() > 0) {
            playMedia();
        } else {
            isPlaying = false;
        }
    }

    /**
     * 判断当前消息是否是空消息
     *
     * @param footPushMessage
     * @return
     */

    private boolean isNotNullMsg(FootPushMessage footPushMessage) {
        // True when currHallMsg, the message just polled, has non-empty text.
        return currHallMsg != null && CommonUtil.isNotNull(currHallMsg.getText());
    }


    /**
     * The message being played. playMedia sets it, and the completion listener reads it to build
     * the speech text.
     */
    private volatile FootPushMessage currHallMsg;


    /**
     * Polls one message. If it has text, the player is reset and the chime is prepared
     * asynchronously: payMusicUrl when APP_NAME_MANAGER is "technician", musicUrl otherwise.
     * onPrepared starts the chime, and on completion the text is spoken through
     * CommonUtil.speechEx. Speech finishing or failing calls loopPlayMedia for the next message.
     * Messages without text skip straight to loopPlayMedia, and any exception is reported through
     * addAliyunLog and also moves on.
     */
    public void playMedia() {
        try {
            if (mPlayer == null) {
                mPlayer = new IjkMediaPlayer();
                mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        LogUtil.e("music onCompletion .. " + JSON.toJSONString(currHallMsg));
                        if (isNotNullMsg(currHallMsg)) {

                            String text = currHallMsg.getText();
                            if (!Constant.APP_NAME_MANAGER.equals("technician")) {
                                // For builds where APP_NAME_MANAGER is not "technician", the text
                                // is repeated with "~~~~" between copies: text "A" with repeat "3"
                                // becomes "A~~~~A~~~~A". A null or non-numeric repeat stays 1
                                // because Integer.valueOf throws NumberFormatException for both.
                                // Zero or negative values also give one copy.
                                int repeat = 1;
                                try {
                                    repeat = Integer.valueOf(currHallMsg.getRepeat());
                                } catch (NumberFormatException ex) {
                                    LogUtil.e("repeat转换错误" + JSON.toJSONString(currHallMsg));
                                }
                                if (repeat > 1) {
                                    for (int i = 1; i < repeat; i++) {
                                        text += "~~~~" + currHallMsg.getText();
                                    }
                                }
                            }
                            LogUtil.e("最终播报的语音： " + text);
                            CommonUtil.speechEx(text, currHallMsg.getSpeed(), new SpeechSynthesizerListener() {
                                @Override
                                public void onSynthesizeStart(String s) {

                                }

                                @Override
                                public void onSynthesizeDataArrived(String s, byte[] bytes, int i, int i1) {

                                }

                                @Override
                                public void onSynthesizeFinish(String s) {

                                }

                                @Override
                                public void onSpeechStart(String s) {

                                }

                                @Override
                                public void onSpeechProgressChanged(String s, int i) {

                                }

                                @Override
                                public void onSpeechFinish(String s) {
                                    loopPlayMedia();
                                }

                                @Override
                                public void onError(String s, SpeechError speechError) {
                                    try {
                                        Map<String, String> logMap = new HashMap<String, String>(2);
                                        logMap.put("method", "onError");
                                        logMap.put("remark", "百度语音播报失败");
                                        logMap.put("msg", JSON.toJSONString(currHallMsg));
                                        logMap.put("speechError", JSON.toJSONString(speechError));
                                        addAliyunLog(logMap);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    loopPlayMedia();
                                }
                            });
                        } else {
                            loopPlayMedia();
                        }
                    }
                });
                mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        LogUtil.e("music onPrepared .. ");
                        mp.start();
                    }
                });
            }

            // poll returns null on an empty queue. isNotNullMsg then fails, and loopPlayMedia sets
            // isPlaying back to false.
            currHallMsg = mediaQueue.poll();
            isPlaying = true;
            LogUtil.e("play msg " + currHallMsg);
            if (isNotNullMsg(currHallMsg)) {

                LogUtil.d("set music Url " + musicUrl);
                mPlayer.reset();
                if (Constant.APP_NAME_MANAGER.equals("technician")) {
                    mPlayer.setDataSource(payMusicUrl);
                } else {
                    mPlayer.setDataSource(musicUrl);
                }

                mPlayer.prepareAsync();
            } else {
                loopPlayMedia();
            }
        } catch (Exception ex) {
            loopPlayMedia();
            ex.printStackTrace();
            try {
                Map<String, String> logMap = new HashMap<String, String>(2);
                logMap.put("method", "playMedia");
                logMap.put("remark", "播放语音失败");
                logMap.put("msg", JSON.toJSONString(ex));
                addAliyunLog(logMap);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Calls stop only while a message is playing, then resets and releases the player and clears
     * the field, so a later playMedia builds a new player.
     */
    private void releaseMediaPlayer() {
        if (mPlayer != null) {
            if (isPlaying) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * rfid 读卡
     */

    private InputStream mInputStream;
    /**
     * ReadThread is started by initSerialPort and interrupted by closeSerialPort.
     */
    private ReadThread readThread;
    private boolean isStopReadIdCard;
    private SerialPort serialPort;

    /**
     * 关闭定时器
     */
    private void shutdownService() {
        // After shutdown no new tasks start, and under the executor's default policy the repeating
        // check is cancelled.
        LogUtil.e("shutdownService ================= ");

        if (service != null) {
            service.shutdown();
        }
    }

    /**
     * 信息推送
     */

    private MessageReceiver mMessageReceiver;

    /**
     * Action that push-message broadcasts must carry. "message" holds the text to speak and
     * "extras" an optional FootPushMessage as JSON.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Registers MessageReceiver with the LocalBroadcastManager helper for MESSAGE_RECEIVED_ACTION;
     * unregisterMyReceiver removes it.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }


    /**
     * 注册网络变化接受的广播接收器
     */
    private void registerNetworkChangeReceiver() {
        // Fallback below API 21. The receiver is stored so that handleNetwork does not register
        // twice and unregisterMyReceiver can remove it.
        LogUtil.e("registerNetworkChangeReceiver********************************");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        intentFilter.addAction(ANDROID_NET_CHANGE_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
    }


    /**
     * Maps every connectivity broadcast onto onNetworkAvailable or onNetworkLost according to
     * DeviceUtils.isNetworkConnected. A change between two connected networks therefore also
     * triggers a reload.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "NetworkChangeReceiver: received:" + intent.getAction());
            if (intent == null || intent.getAction() == null) {
                Log.i(TAG, "NetworkChangeReceiver: 异常");
                return;
            }
            if (intent.getAction().equals(ANDROID_NET_CHANGE_ACTION)) {
                Log.i(TAG, "NetworkChangeReceiver: 网络发生变化");
                if (DeviceUtils.isNetworkConnected(getApplication())) {
                    Log.i(TAG, "NetworkChangeReceiver: 网络连接成功");
                    onNetworkAvailable();
                } else {
                    Log.i(TAG, "NetworkChangeReceiver: 网络连接失败");
                    onNetworkLost();
                }
            }

        }
    }


    /**
     * Removes whichever of the message receiver, connectivity receiver and network callback was
     * registered.
     */
    private void unregisterMyReceiver() {
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Pending value from the latest push extras. refreshPage passes it once to the page's goClock
     * and then clears it, and keeps it while the activity is in the background.
     */
    private String r_code;

    /**
     * 刷新页面
     */
    private void refreshPage() {

        // Delivers r_code only when APP_NAME_TECHNICIAN is "technician", the activity is in the
        // foreground and a code is pending. MessageReceiver calls this for immediate delivery, and
        // onResume calls it for a code that arrived while paused.
        if (Constant.APP_NAME_TECHNICIAN.equals("technician") && isForeground && CommonUtil.isNotNull(r_code)) {
            if (mAgentWeb != null) {
                mAgentWeb.getJsAccessEntrace().quickCallJs("goClock", r_code);
            } else {
                String js = "goClock(\"" + r_code + "\")";
                LogUtil.e(TAG, js);
                evaluateJavascript(js);
            }
            r_code = null;
        } else {
            LogUtil.e("r_code is null");
        }
        if (Constant.APP_NAME_ROOM.equals("technician")) {
            LogUtil.e(TAG, "refresh()");
        }
    }

    /**
     * Builds a fresh URL, clears caches and history, and loads it through post on the view's own
     * thread. The LJWebView path first deletes the webview.db and webviewCache.db databases.
     */
    private void reloadPage() {
        final String url = getUrl();
        LogUtil.e("reloadPage:" + url);

        if (mAgentWeb != null) {
            AgentWebConfig.clearDiskCache(this);
            mAgentWeb.getWebCreator().getWebView().post(new Runnable() {
                @Override
                public void run() {
                    mAgentWeb.getWebCreator().getWebView().clearHistory();
                    mAgentWeb.getWebCreator().getWebView().clearCache(true);
                    mAgentWeb.getWebCreator().getWebView().loadUrl(url);
                }
            });
        } else {
            getApplication().deleteDatabase("webview.db");
            getApplication().deleteDatabase("webviewCache.db");

            showWV.post(new Runnable() {
                @Override
                public void run() {
                    showWV.clearHistoryAndCache();
                    showWV.loadUrl(url);
                }
            });
        }


    }


    /**
     * 判断页面是否已登录
     */
    private void isHtmlLogin() {
        // Builds other than the two mobile apps treat the user as always logged in. The mobile
        // apps call the page's isLogin(). The script's return value is only logged, so isLogin
        // here changes only when the page calls setLogin.
        LogUtil.e("isHtmlLogin-------------------------------------");
        if (!Constant.APP_NAME_TECHNICIAN.equals("technician") && !Constant.APP_NAME_MANAGER.equals("technician")) {
            isLogin = true;
        } else if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("isLogin");
        } else {
            String js = "isLogin()";
            LogUtil.e(TAG, "技师判断页面是否登录js 脚本：" + js);
            evaluateJavascript(js);
        }
    }

    private boolean isTechnician() {
        return Constant.APP_NAME_TECHNICIAN.equals("technician");
    }

    private boolean isManager() {
        return Constant.APP_NAME_MANAGER.equals("technician");
    }

    /**
     * True for either mobile build. These builds hand the back key to the page and ask the page
     * for login state.
     */
    private boolean isMobileApp() {
        return isTechnician() || isManager();
    }

    /**
     * 通知页面返回
     */
    private void onBack() {
        // Forwards back to the page's onBack() for the mobile builds; other builds do nothing
        // here.
        LogUtil.e("onBack-------------------------------------");
        if (isMobileApp()) {
            if (mAgentWeb != null) {
                mAgentWeb.getJsAccessEntrace().quickCallJs("onBack");
            } else {
                String js = "onBack()";
                LogUtil.e(TAG, "触发页面返回：" + js);
                evaluateJavascript(js);
            }
        }
    }

    /**
     * 扫码结果回调H5
     */
    private void qrCodeScanCallBack(String result) {
        // JSONObject.quote turns the scan text into an escaped, quoted string literal. For
        // example, He said "hi" becomes "He said \"hi\"", so quotes in the code do not end the
        // script's string early.
        LogUtil.e("qrCodeScanCallBack code = " + result);
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("onQrCodeReturn", result);
        } else {
            String js = "onQrCodeReturn(" + JSONObject.quote(result) + ")";
            LogUtil.e(TAG, "扫一扫回调H5 js 脚本：" + js);
            evaluateJavascript(js);
        }
    }

    /**
     * Both network notifications are posted to handler because they start on connectivity callback
     * threads, while the WebView must be called on the main thread.
     */
    private void onNetworkAvailableJsCall() {
        LogUtil.e("onNetworkAvailableJsCall-------------------------------------");
        try {
            LogUtil.e(TAG, "网络正常 js回调 脚本：" + "onNetworkAvailable()");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAgentWeb != null) {
                        mAgentWeb.getJsAccessEntrace().quickCallJs("onNetworkAvailable");
                    } else {
                        LogUtil.e(TAG, "网络正常 js回调 脚本：" + "onNetworkAvailable()");
                        evaluateJavascript("onNetworkAvailable()");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onNetworkLostJsCall() {
        try {
            LogUtil.e(TAG, "网络丢失 js回调 脚本：" + "onNetworkLost()");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAgentWeb != null) {
                        mAgentWeb.getJsAccessEntrace().quickCallJs("onNetworkLost");
                    } else {
                        LogUtil.e(TAG, "网络丢失 js回调 脚本：" + "onNetworkLost()");
                        evaluateJavascript("onNetworkLost()");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 自定义消息广播接收器
     */
    public class MessageReceiver extends BroadcastReceiver {

        /**
         * With extras, the JSON becomes a FootPushMessage that keeps its own date and repeat. Its
         * r_code is stored, refreshPage tries to deliver it, and the broadcast text replaces the
         * parsed text. Without extras, a message dated now with repeat "1" is built. In both cases
         * handleMsg decides whether it is spoken. An exception, such as malformed JSON, is printed
         * and the broadcast is dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

                    String text = intent.getStringExtra(KEY_MESSAGE);

                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    LogUtil.d(extras);
                    FootPushMessage footPushMessage = null;
                    if (CommonUtil.isNotNull(extras)) {

                        footPushMessage = JSON.parseObject(extras, FootPushMessage.class);


                        r_code = footPushMessage.getR_code();
                        footPushMessage.setText(text);

                        refreshPage();
                    } else {
                        footPushMessage = new FootPushMessage();
                        footPushMessage.setText(text);
                        footPushMessage.setDate(new Date());
                        footPushMessage.setRepeat("1");
                    }

                    handleMsg(footPushMessage);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 600000 ms, ten minutes. Messages whose date is this far or farther from now are dropped.
     */
    private long timeDiff = 10 * 60 * 1000;

    /**
     * Accepts a message only if its date is less than ten minutes from now in either direction,
     * and only while logged in. For example, a push dated 9 minutes ago (540000 ms) is queued,
     * while one dated 11 minutes ago (660000 ms) or one with no date is logged and dropped.
     * Accepted messages go to mediaBufferQueue, which initBaseService drains.
     */
    private void handleMsg(FootPushMessage footPushMessage) {
        if (footPushMessage != null && footPushMessage.getDate() != null) {
            LogUtil.e("推送数据间隔： " + (System.currentTimeMillis() - (footPushMessage.getDate().getTime())));
        }
        if (footPushMessage != null && footPushMessage.getDate() != null && Math.abs(System.currentTimeMillis() - footPushMessage.getDate().getTime()) < timeDiff) {
            if (mediaBufferQueue == null) {
                mediaBufferQueue = new ConcurrentLinkedQueue<>();
            }
            if (isLogin) {
                mediaBufferQueue.add(footPushMessage);
            }
        } else {
            LogUtil.e("date is null? or over 10 minute ");
        }
    }


    /**
     * True between setLedLightLoopOn and setLedLightLoopOff. Timer ticks count and switch the LED
     * only while it is set.
     */
    private boolean ledLoopOn;
    /**
     * The colour-cycle thread started by the "loop" colour. It is kept so that only one cycle runs
     * at a time.
     */
    private Thread ledTestThread;
    private Timer ledTimer;
    private TimerTask ledTimerTask;
    /**
     * Created in onCreate on the main thread. Timer ticks, network callbacks and bridge calls post
     * through it.
     */
    private Handler handler;


    /**
     * Tick counter for flashing. It rises on every tick while looping, returns to 0 after the
     * light turns back on, and is reset on loop off and in destroyLedTimer.
     */
    private int timerCnt = 0;

    /**
     * 记录led当前标志位
     */
    private String currentLedColor;
    /**
     * 灯闪烁间隔（计时次数）
     */
    private int ledFlashInterval = 1;
    /**
     * 计时周期
     */
    private int ledFlashPeriod = 1//秒
            * 1000;//毫秒


    /**
     * FULL_WAKE_LOCK created in onCreate, acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;


    /**
     * Always cancels the current timer first, so repeated calls from the page restart the count
     * instead of stacking timers. It runs only on QUAD-CORE devices with a colour set; the first
     * tick fires immediately and later ones every |ledFlashPeriod| ms.
     */
    private void startLedTimer() {
        destroyLedTimer();

        if (isQUAD_CORE() && !CommonUtil.isNull(currentLedColor)) {

            initLedTimerTask();
            ledTimer = new Timer();
            ledTimer.schedule(ledTimerTask, 0, Math.abs(ledFlashPeriod));

        }
    }


    /**
     * Each tick hops to the main thread through handler, so timerCnt and the LED calls are touched
     * only there. With interval 3, ticks at counts 0, 1 and 2 do nothing, count 3 turns everything
     * off, and count 4 lights the colour and resets the count, which the increment then makes 1.
     */
    private void initLedTimerTask() {
        ledTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("ledTimerTask ************* " + currentLedColor + ", ledLoopOn= " + ledLoopOn + ", timerCnt = " + timerCnt);

                        if (ledLoopOn) {
                            final int interval = ledFlashInterval + 1;
                            if (timerCnt >= ledFlashInterval && timerCnt % ledFlashInterval == 0) {
                                LogUtil.d("ledTask ************* off");
                                LedUtil.turnOffAll();
                            }
                            if (timerCnt >= interval && (timerCnt % interval) == 0) {
                                LogUtil.d("ledTask ************* on");
                                setLedLightOn(currentLedColor);
                                timerCnt = 0;
                            }
                            timerCnt++;
                        }
                    }
                });

            }
        };
    }

    /**
     * Acts only when a timer exists. Clearing the task as well lets startLedTimer build a new
     * TimerTask, since a cancelled task cannot be scheduled again.
     */
    private void destroyLedTimer() {

        if (ledTimer != null) {
            ledTimer.cancel();
            ledTimer = null;
            ledTimerTask = null;
            timerCnt = 0;
        }
    }

    /**
     * Created while the activity is constructed and replaced in onCreate on the AgentWeb path.
     * checkVersion uses it for silent downloads.
     */
    DownloadManagerUtil downloadManagerUtil = new DownloadManagerUtil(this);

    public final String KEY_DOWNLOAD_ID = "KEY_DOWNLOAD_ID";
    DialogUpdate dialogUpdate;

    /**
     * Id of the current silent update download, or 0 when there is none. checkVersion clears the
     * previous download before starting a new one.
     */
    long downloadId = 0;

    /**
     * Every 3 seconds, moves at most one message from mediaBufferQueue into speechMsg on the main
     * thread, which spaces out a burst. For example, five messages arriving together are handed on
     * over five ticks, 12 seconds from first to last.
     */
    public void initBaseService() {
        shutdownBaseService();
        baseExecService = new ScheduledThreadPoolExecutor(5);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaBufferQueue != null && mediaBufferQueue.size() > 0) {
                            FootPushMessage message = mediaBufferQueue.poll();
                            speechMsg(message);
                        }
                    }
                });

            }
        };
        baseExecService.scheduleAtFixedRate(runnable, 0, 3, TimeUnit.SECONDS);
    }

    /**
     * Appends the message and starts playback only if no chain is running; otherwise the running
     * chain reaches it through loopPlayMedia.
     */
    public void speechMsg(FootPushMessage footPushMessage) {
        if (mediaQueue == null) {
            LogUtil.e("******************** mediaQueue is null");
            mediaQueue = new ConcurrentLinkedQueue<>();
        }
        LogUtil.e("speechMsg, isPlaying = " + isPlaying + ", mediaQueue size = " + mediaQueue.size());
        mediaQueue.add(footPushMessage);
        if (!isPlaying) {
            playMedia();
        }
    }

    /**
     * 关闭定时器
     */
    private void shutdownBaseService() {
        // Stops the speech-feeding task; called before a new one is created and in onDestroy.
        LogUtil.d("shutdownBaseService ================= ");

        if (baseExecService != null) {
            baseExecService.shutdown();
        }
    }


    /**
     * 读卡开关，当前不做处理
     *
     * @param flag
     */
    private void setStopReadIdCard(boolean flag) {
    }

    /**
     * 对rfid读卡器进行去反初始化
     */
    private void closeSerialPort() {
        // Card devices only: interrupts the reader, drops the port reference and asks App to close
        // the port. uiHandler message 2 and onDestroy also lead here.
        if (isCardDevice()) {
            if (readThread != null) {
                readThread.interrupt();
            }
            isStopReadIdCard = true;
            serialPort = null;
            app.closeSerialPort();
        }
    }


    /**
     * Takes the port from App and starts a new ReadThread on its input stream. A failure, such as
     * a missing port, is printed and reading does not start.
     */
    private void initSerialPort() {
        LogUtil.e("initSerialPort++++++++++++++++++++++++");
        try {
            serialPort = app.getSerialPort();
            mInputStream = serialPort.getInputStream();
            /** 开一个线程读串口数据 */
            readThread = new ReadThread();
            readThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 读卡操作活跃线程
     */
    private class ReadThread extends Thread {
        /**
         * Each pass allocates a fresh 512-byte buffer, so the array handed to onDataReceived is
         * not overwritten by the next read while the UI thread still uses it. The loop ends on
         * interrupt, an IOException, an InterruptedException or a null stream. QUAD-CORE models
         * pause 300 ms between reads.
         */
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    byte[] buffer = new byte[512];
                    if (mInputStream == null) return;
                    int size = mInputStream.read(buffer);
                    if (size > 0) {
                        onDataReceived(buffer, size);
                    }
                    if (isQUAD_CORE()) {
                        Thread.sleep(300);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }


    /**
     * Collects card-number pieces from QUAD-CORE readers until exactly ten characters are present.
     * It is touched only on the UI thread inside onDataReceived.
     */
    private volatile StringBuffer pwznCardBuffer = new StringBuffer();


    /**
     * 读取串口数据
     *
     * @param buffer
     * @param size
     */
    protected void onDataReceived(final byte[] buffer, final int size) {
        // Decodes the bytes with the platform charset, trims them and ignores empty reads.
        // QUAD-CORE data is assembled into a ten-character id, and YF_XXXG data is converted from
        // hex. When CommonUtil.isFastCall returns true, nothing is delivered. Otherwise
        // readCardCallBack runs, which ignores an empty id, and MusicPlayer.play(3) follows.
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    String finalId = "";

                    String dataDetected = new String(buffer, 0, size).trim();
                    LogUtil.e("读出来的原始数据 = " + dataDetected);

                    if (CommonUtil.isNull(dataDetected)) {
                        return;
                    }

                    // A one-character piece goes to the front and a nine-character piece to the
                    // back. So "A" then "123456789", or the same pieces in reverse order, both
                    // give "A123456789". A ten-character read replaces the buffer, and pieces of
                    // other lengths, or arriving at other buffer sizes, leave it unchanged.
                    if (isQUAD_CORE()) {
                        //卡号可能分段到达，需拼接成10位
                        if (dataDetected.length() == 1 && (pwznCardBuffer.length() == 9 || pwznCardBuffer.length() == 0)) {
                            pwznCardBuffer.insert(0, dataDetected);
                        } else if (dataDetected.length() == 9 && (pwznCardBuffer.length() == 1 || pwznCardBuffer.length() == 0)) {
                            pwznCardBuffer.append(dataDetected);
                        } else if (dataDetected.length() == 10) {
                            pwznCardBuffer.setLength(0);
                            pwznCardBuffer.append(dataDetected);
                        }

                        // Fewer than ten characters means a piece is still missing, so the read
                        // waits for the next one.
                        if (pwznCardBuffer.length() < 10) {
                            return;
                        }

                        // Anything longer than ten is reported and discarded. Exactly ten becomes
                        // the id and empties the buffer for the next card.
                        if (pwznCardBuffer.length() > 10) {
                            showToast("卡号获取异常，" + pwznCardBuffer.toString());
                            pwznCardBuffer.setLength(0);
                            return;
                        } else {
                            finalId = pwznCardBuffer.toString();
                            pwznCardBuffer.setLength(0);
                        }
                    } else if (isYF_XXXG()) {
                        // Reads shorter than ten characters are rejected, and longer ones are cut
                        // to the first ten.
                        if (dataDetected.length() < 10) {
                            showToast("ID卡序号异常，长度小于10。" + dataDetected);
                            return;
                        }
                        if (dataDetected.length() > 10) {
                            dataDetected = dataDetected.substring(0, 10);
                        }

                        // The first two characters are dropped and the remaining eight are read as
                        // hex. For example, "AB12345678" gives 0x12345678 = 305419896, and a
                        // non-hex character rejects the read with a toast.
                        String idStr = dataDetected.substring(2);
                        Long f;
                        try {
                            f = Long.parseLong(idStr, 16);
                        } catch (NumberFormatException ex) {
                            showToast("ID卡序号异常，" + dataDetected);
                            return;
                        }
                        finalId = String.valueOf(f);
                        LogUtil.e("serial finalId 1 = " + finalId);
                        // When the hex part starts with 0, zeros pad the decimal up to the hex
                        // length and "00" is prefixed. For example, "AB00001F2C" parses to 7980,
                        // the width is 8 - 4 = 4, and the result is "0000007980". When the decimal
                        // is longer than the hex, as with "0FFFFFFF" = 268435455, the width is
                        // negative, no zeros are added and the result is "00268435455".
                        if (idStr.startsWith("0")) {
                            int width = idStr.length() - finalId.length();
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < width; i++) {
                                sb.append("0");
                            }
                            finalId = "00" + sb.toString() + finalId;
                        }
                        LogUtil.e("serial id = " + f);
                        LogUtil.e("serial finalId = " + finalId);
                    }

                    if (CommonUtil.isFastCall()) {
                        LogUtil.d("serial 读卡过快，禁止回调");
                        return;
                    }

                    readCardCallBack(finalId);

                    MusicPlayer.getInstance(MainActivity.this).play(3);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Produces two uppercase hex digits per byte, high nibble first. Masking with 0xFF maps
     * negative bytes to 0..255, so bytes 0x1F and (byte) 0xA0 (-96) give "1FA0". Null input
     * returns null, and an empty array returns "".
     */
    public static String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 读卡设置回调
     */
    private void readCardCallBack(String id) {
        // Empty ids are ignored. On the LJWebView path the id is placed between double quotes, as
        // in onGetCardId("0000007980").
        LogUtil.e("readCardCallBack id = " + id);
        if (CommonUtil.isNull(id)) return;
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("onGetCardId", id);
        } else {
            String js = "onGetCardId(\"" + id + "\")";
            LogUtil.e(TAG, "串口读卡回调H5 js 脚本：" + js);
            evaluateJavascript(js);
        }
    }


    /**
     * 添加阿里云日志
     */
    private void addAliyunLog(final Map<String, String> logMap) {
        // Adds source "androidApp" to the caller's map, which changes the map. The map is then
        // wrapped as JSON content under product "lavipeditumTechnician" and sent through NetUtils.
        // Both handlers are empty and exceptions are printed, so callers never see a logging
        // failure.
        try {
            logMap.put("source", "androidApp");
            Map<String, String> project = new HashMap<String, String>(2);
            project.put("product", "lavipeditumTechnician");
            project.put("content", JSON.toJSONString(logMap));
            NetUtils.addAliyunLog(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, this.getClass().getName(), project);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * When synthesis is stopped, the chain continues with loopPlayMedia, which plays the next
     * queued message or marks playback idle.
     */
    @Override
    public void onSpeechSynthesizerStop() {
        LogUtil.d("停止语音播报回调 onSpeechSynthesizerStop----------------------");
        loopPlayMedia();
        LogUtil.d("停止语音播报回调 isPlaying ： " + isPlaying);
    }

    /**
     * 设置led灯颜色
     *
     * @param color
     */
    private void setLedLightOn(String color) {

        // QUAD-CORE only.
        if (!isQUAD_CORE()) {
            return;
        }

        try {


            // Colour names map to an index, and the index picks the LedUtil call. A null colour
            // makes the string switch throw; the catch only logs the message.
            int index = -1;
            switch (color) {
                case "red": {
                    index = 0;
                }
                break;
                case "green": {
                    index = 1;
                }
                break;
                case "blue": {
                    index = 2;
                }
                break;
                case "yellow": {
                    index = 3;
                }
                break;
                case "purple": {
                    index = 4;
                }
                break;
                case "cyan": {
                    index = 5;
                }
                break;
                case "white": {
                    index = 6;
                }
                break;
                case "loop": {
                    index = 7;
                }
                break;
            }
            switch (index) {
                case 0: {
                    LedUtil.redOn();
                }
                break;
                case 1: {
                    LedUtil.greenOn();
                }
                break;
                case 2: {
                    LedUtil.blueOn();
                }
                break;
                case 3: {
                    LedUtil.yellowOn();
                }
                break;
                case 4: {
                    LedUtil.purpleOn();
                }
                break;
                case 5: {
                    LedUtil.cyanOn();
                }
                break;
                case 6: {
                    LedUtil.whiteOn();
                }
                break;
                // "loop" starts the colour-cycle test on a background thread unless an earlier
                // cycle is still running.
                case 7: {
                    //灯光测试在子线程中进行，同一时间只有一轮
                    if (ledTestThread == null || !ledTestThread.isAlive()) {
                        ledTestThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                testLed("red");
                            }
                        });
                        ledTestThread.start();
                    }
                }
                break;
                // An empty or unknown colour turns every LED off and stops the flashing timer.
                // Only a non-empty unknown name shows a toast.
                default: {
                    LedUtil.turnOffAll();
                    destroyLedTimer();
                    if (CommonUtil.isNotNull(color)) {
                        showToast("不支持的颜色");
                    }
                }
                break;
            }


        } catch (Exception ex) {
            LogUtil.e("ledLightOn error: " + ex.getMessage());
        }
    }


    /**
     * Lights red, green, blue, yellow, purple, cyan and white for one second each, for four rounds
     * in all (28 seconds). loopIndex reaches 5 after the fourth white, and the loop exits with
     * white still lit. An interrupt during sleep ends the cycle silently through the catch.
     */
    private void testLed(String color) {

        int index = 1;
        int loopIndex = 1;
        try {
            boolean isLoop = true;
            while (isLoop) {


                switch (color) {
                    case "red": {
                        LedUtil.redOn();
                    }
                    break;
                    case "green": {
                        LedUtil.greenOn();
                    }
                    break;
                    case "blue": {
                        LedUtil.blueOn();
                    }
                    break;
                    case "yellow": {
                        LedUtil.yellowOn();
                    }
                    break;
                    case "purple": {
                        LedUtil.purpleOn();
                    }
                    break;
                    case "cyan": {
                        LedUtil.cyanOn();
                    }
                    break;
                    case "white": {
                        LedUtil.whiteOn();
                    }
                    break;
                    default: {
                        LedUtil.turnOffAll();
                        if (CommonUtil.isNotNull(color)) {
                            showToast("不支持的颜色");
                        }
                    }
                    break;
                }

                // index counts the colours already shown. After white, index becomes 8, so it
                // wraps to 1 with red and counts one more round.
                index++;
                Thread.sleep(1000);
                if (index == 2) {
                    color = "green";
                } else if (index == 3) {
                    color = "blue";
                } else if (index == 4) {
                    color = "yellow";
                } else if (index == 5) {
                    color = "purple";
                } else if (index == 6) {
                    color = "cyan";
                } else if (index == 7) {
                    color = "white";
                } else if (index > 7) {
                    index = 1;

                    color = "red";

                    loopIndex++;

                    if (loopIndex >= 5) {
                        isLoop = false;
                    }
                } else {
                    color = "red";

                }
            }
        } catch (Exception ex) {

        }

    }


    /**
     * 隐藏底部虚拟按键
     */
    protected void hideBottomUIMenu() {
        // From API 19, hides the navigation and status bars in sticky immersive mode. A swipe
        // reveals them briefly, and they hide again on their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

}
