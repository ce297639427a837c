/*
 * Checks how the main activity's WebView page reacts to load events, network changes, stored
 * values, device queries, back presses and lifecycle steps. Events are fired by calling the shadow
 * WebView's client callbacks, or the shadow ConnectivityManager's registered callbacks, directly.
 * idle() then lets posted UI work run before views, toasts and dialogs are asserted. Bridge calls
 * go through bridge(), and their effect on the page is read from the last evaluated script or the
 * last loaded URL.
 */
package com.fentalio.hybrid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentalio.dialog.DialogCommon;
import com.fentalio.hybrid.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/**
 * Page feedback, network watch, storage, device info, navigation and lifecycle.
 */
public class PageTest extends AppTestCase {

    @Test
    public void pageFeedbackAndRefresh() {
        start(null);
        WebView view = (WebView) activity.showWV.getView();
        // Finishing the first loaded URL hides the welcome layer, the progress bar and the refresh
        // button, and asks the page isLogin().
        web().getWebViewClient().onPageFinished(view, web().getLastLoadedUrl());
        idle();
        assertEquals(View.GONE, activity.rlWelcome.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.btnRefresh.getVisibility());
        assertEquals("isLogin()", web().getLastEvaluatedJavascript());

        // The error code and description are joined into the toast as "-2 -
        // net::ERR_NAME_NOT_RESOLVED", and the refresh button and hint become visible.
        web().getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://web.example");
        idle();
        assertTrue(ShadowToast.showedToast("加载网页错误！-2 - net::ERR_NAME_NOT_RESOLVED"));
        assertEquals(View.VISIBLE, activity.btnRefresh.getVisibility());
        assertEquals(View.VISIBLE, activity.llHint.getVisibility());

        // Loading about:blank first shows that refresh loads the start URL with a new v= query and
        // shows the progress bar, not that it reloads the current URL.
        activity.showWV.loadUrl("about:blank");
        activity.btnRefresh.performClick();
        assertTrue(web().getLastLoadedUrl().startsWith("https://web.example?v="));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void loadTimeout() {
        start(null);
        web().getWebViewClient().onPageStarted((WebView) activity.showWV.getView(), "https://web.example", null);
        // No toast appears after 29 seconds of looper time, but one does after 31, so the load
        // timeout falls between those marks and also shows the refresh button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(ShadowToast.showedToast("加载网页超时！请检查网络状态。"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.showedToast("加载网页超时！请检查网络状态。"));
        assertEquals(View.VISIBLE, activity.btnRefresh.getVisibility());
    }

    @Test
    public void networkLostAndBack() {
        start(null);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every registered callback gets onLost, so the test does not depend on which callback the
        // activity registered.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        idle();
        DialogCommon dialog = (DialogCommon) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络连接失败，请检查网络", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // checkNetWork answers "0" while offline and "1" once the network is back, and each change
        // is reported to the page by a script call.
        assertEquals("0", bridge().checkNetWork());
        assertEquals("onNetworkLost()", web().getLastEvaluatedJavascript());

        // The reload count is read before reconnecting, so the later comparison proves that
        // onAvailable triggers a reload and closes the dialog.
        int reloads = web().getReloadInvocations();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("1", bridge().checkNetWork());
        assertEquals("onNetworkAvailable()", web().getLastEvaluatedJavascript());
        assertTrue(web().getReloadInvocations() > reloads);
    }

    @Test
    public void storageKeepsStrings() {
        start(null);
        bridge().saveData("shop", "店铺A");
        assertEquals("店铺A", bridge().getData("shop"));
        // A key that was never saved reads as an empty string.
        assertEquals("", bridge().getData("unknown"));
        // A saved value is still there after the activity is finished and started again.
        finish();
        start(null);
        assertEquals("店铺A", bridge().getData("shop"));
    }

    @Test
    public void deviceInfo() {
        start(null);
        assertEquals("Android 15", bridge().getOsVersion());
        // The default model answers "N" and model YF_XXXG-2 answers "Y".
        assertEquals("N", bridge().isCardDevice());
        ShadowBuild.setModel("YF_XXXG-2");
        assertEquals("Y", bridge().isCardDevice());

        // Without location permission the answer is "{}", and the location toast follows within
        // 300 ms of looper time.
        assertEquals("{}", bridge().getWifiInfo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowToast.showedToast("定位未开启，开启定位后重试"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("shop-wifi");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // With permission and a connection info set, the answer is JSON with BSSID before SSID,
        // and shop-wifi appears without extra quotes.
        assertEquals("{\"BSSID\":\"aa:bb:cc:dd:ee:ff\",\"SSID\":\"shop-wifi\"}", bridge().getWifiInfo());
    }

    @Test
    public void navigation() {
        start(null);
        // On the default model, back is handed to the page as onBack().
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("onBack()", web().getLastEvaluatedJavascript());
        web().getWebViewClient().onPageFinished((WebView) activity.showWV.getView(), "");
        ShadowBuild.setModel("QUAD-CORE A64");
        // On the QUAD-CORE model back evaluates no script, so the last one stays the isLogin()
        // sent by onPageFinished.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("isLogin()", web().getLastEvaluatedJavascript());

        // openSystemBrowser answers "success" and starts an ACTION_VIEW intent for the same URL,
        // while exit starts an intent with the home category.
        Intent view = nextStarted(new Runnable() {
            @Override
            public void run() {
                assertEquals("success", bridge().openSystemBrowser("https://shop.example/help"));
            }
        }).intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example/help", view.getDataString());
        Intent home = nextStarted(new Runnable() {
            @Override
            public void run() {
                bridge().exit();
            }
        }).intent;
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // A new test URL is loaded with a v= query and clears the cache. When it names the page
        // already loaded, as other.example does below, the loaded URL stays as it was.
        bridge().setTestUrl("https://test.web.example");
        idle();
        assertTrue(web().getLastLoadedUrl().startsWith("https://test.web.example?v="));
        assertTrue(web().wasClearCacheCalled());
        activity.showWV.loadUrl("https://other.example/");
        bridge().setTestUrl("https://other.example");
        idle();
        assertEquals("https://other.example/", web().getLastLoadedUrl());
        // The test URL outlives a restart and is shown in the visible tvUrl view.
        finish();
        start(null);
        assertEquals("https://test.web.example", activity.tvUrl.getText().toString());
        assertEquals(View.VISIBLE, activity.tvUrl.getVisibility());
    }

    @Test
    public void urlInterception() {
        start(null);
        WebView view = (WebView) activity.showWV.getView();
        // URLs load in place until setShouldOverrideUrlFlag(true). After that the client claims
        // the URL and loads it itself.
        assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(view, "https://web.example/next"));
        bridge().setShouldOverrideUrlFlag(true);
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(view, "https://web.example/next"));
        assertEquals("https://web.example/next", web().getLastLoadedUrl());
    }

    @Test
    public void lifecycle() {
        start(null);
        // The wake lock is held while resumed and released on pause, stop shuts down service, and
        // destroy shuts down baseExecService and unregisters every network callback.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.stop();
        assertTrue(activity.service.isShutdown());
        // The manager is fetched before destroy, so its shadow can still be read afterwards.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        controller.destroy();
        controller = null;
        assertTrue(activity.baseExecService.isShutdown());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
