/*
 * Runs the room terminal path. With APP_NAME_ROOM set to technician and a backend reply carrying a
 * higher verCode, the activity started on the QUAD-CORE model goes fullscreen and hides showWV. It
 * then loads the page in an AgentWeb WebView inside mAgentWebContainer. The test drives that
 * WebView's file chooser, card input and update download. restoreAppName runs after each test and
 * sets the static name back to room for the other tests.
 */
package com.fentalio.hybrid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fentalio.hybrid.App;
import com.fentalio.utils.Constant;
import com.fentalio.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Room terminal mode with AgentWeb on a QUAD-CORE device, and the plain WebView's file chooser.
 */
public class RoomTest extends AppTestCase {

    @After
    public void restoreAppName() {
        Constant.APP_NAME_ROOM = "room";
    }

    @Test
    public void roomTerminal() throws Exception {
        // The backend reply's top key is technician, matching the name set here, so the name must
        // be set before startBackend and start.
        Constant.APP_NAME_ROOM = "technician";
        startBackend("{\"technician\":{\"verCode\":\"3\",\"url\":\"http://127.0.0.1/room.apk\",\"desc\":\"\"}}");
        start("QUAD-CORE A64");

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, activity.showWV.getVisibility());
        // The AgentWeb view is the container's first child and carries the bridge under the name
        // androidInterface.
        final ShadowWebView web = shadowOf((WebView) activity.mAgentWebContainer.getChildAt(0));
        assertTrue(web.getLastLoadedUrl().startsWith("https://web.example?v="));
        assertTrue(web.getJavascriptInterface("androidInterface") instanceof MainActivity.JsInterface);

        final Uri[][] picked = new Uri[1][];
        Intent selector = nextStarted(new Runnable() {
            @Override
            public void run() {
                // The chooser is called with a null WebView, and the picked paths still come back
                // through the select_result extra.
                web.getWebChromeClient().onShowFileChooser(null, new ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        picked[0] = value;
                    }
                }, null);
            }
        }).intent;
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Collections.singletonList("/sdcard/b.png"))));
        assertEquals(Uri.parse("file:///sdcard/b.png"), picked[0][0]);

        // Ten digits written in one go reach the AgentWeb view as onGetCardId, not the hidden
        // showWV.
        FileOutputStream port = new FileOutputStream(App.SERIAL_PORT_PATH, true);
        port.write("1234567890".getBytes());
        port.close();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "onGetCardId(\"1234567890\")".equals(web.getLastEvaluatedJavascript());
            }
        });

        final ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // verCode 3 makes the terminal enqueue the download without asking, and the request id is
        // stored as a string under KEY_DOWNLOAD_ID.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloads.getRequestCount() == 1;
            }
        });
        String id = PreferencesUtils.getInstance().getString(activity.KEY_DOWNLOAD_ID);
        assertEquals("http://127.0.0.1/room.apk", shadowOf(downloads.getRequest(Long.parseLong(id))).getUri().toString());

        finish();
        start("QUAD-CORE A64");
        // After the restart the same shadow reports no requests, so the earlier download is gone.
        assertEquals(0, downloads.getRequestCount());
    }
}
