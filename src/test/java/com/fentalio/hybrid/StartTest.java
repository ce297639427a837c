/*
 * Robolectric test that starts MainActivity against a local backend server and checks how it
 * starts. It starts BackendServer with a version file, points Constant.BASE_URL at its port,
 * builds the activity through setup and drains the main looper. Then it reads the URL and
 * JavaScript bridge registered on the underlying WebView and prints them. It renders the window
 * into target/start.png, stops the server, and asserts the URL format, the bridge, the version
 * label and the hidden URL view.
 */
package com.fentalio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.fentalio.backend.BackendServer;
import com.fentalio.hybrid.activity.MainActivity;
import com.fentalio.utils.Constant;
import com.fentalio.widget.LJWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host creates App and MainActivity from the manifest, with the backend
 * stand-in on 127.0.0.1; prints the start URL and the bridge and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        // The port actually bound is read back from the server's address on the next line.
        HttpServer backend = BackendServer.start(0, new File("stubs/backend/version.json"), new File("target/backend-log.txt"));
        // Set before the activity is built, because NetUtils reads BASE_URL each time it builds a
        // request.
        Constant.BASE_URL = "http://127.0.0.1:" + backend.getAddress().getPort();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main thread during startup before the WebView is inspected.
        ShadowLooper.idleMainLooper();

        // getView gives the platform WebView inside the X5 view, which is what Robolectric can
        // shadow.
        ShadowWebView web = shadowOf((android.webkit.WebView) ((LJWebView) activity.findViewById(R.id.showWV)).getView());
        String url = web.getLastLoadedUrl();
        Object bridge = web.getJavascriptInterface("androidInterface");
        System.out.println("start URL: " + url);
        System.out.println("bridge androidInterface: " + (bridge == null ? "missing" : bridge.getClass().getName()));

        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window: a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream png = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        // A delay of 0 stops the server at once; it is stopped before the asserts so a failing
        // assert still frees the port.
        backend.stop(0);

        // Expects a numeric version, a device id, a 36-character hex-and-dash uuid in
        // AppGlobalData.getUuid's form, a word-character push token and devType robolectric.
        assertTrue(url, url.matches("https://web\\.example\\?v=\\d+&deviceId=[^&]+&uuid=[-0-9a-f]{36}&pushToken=\\w+&devType=robolectric"));
        assertNotNull(bridge);
        assertEquals("客户端版本 1.0.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tvUrl).getVisibility());
    }
}
