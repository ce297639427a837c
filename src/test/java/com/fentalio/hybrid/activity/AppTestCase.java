/*
 * Base class for Robolectric tests that drive MainActivity. Before each test it resets global
 * state: BASE_URL points at a loopback address, the update-check flag is cleared, the serial port
 * path is a fresh temp file and the fast-call timer is zeroed. A subclass may start a backend
 * server with given version data, then start the activity with an optional device model. Helpers
 * reach the WebView shadow, the JavaScript bridge, the next started activity and the main looper.
 * After each test the activity is paused, stopped and destroyed, and the server is stopped.
 */
package com.fentalio.hybrid.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.fentalio.backend.BackendServer;
import com.fentalio.constant.AppGlobalData;
import com.fentalio.hybrid.App;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts MainActivity as the host does, from the manifest, with the backend on 127.0.0.1 only.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<MainActivity> controller;

    protected MainActivity activity;

    protected HttpServer backend;

    protected File logFile;

    @Before
    public void setUpApp() throws Exception {
        // Default for tests that start no backend; startBackend replaces it, and requests stay on
        // the loopback host either way.
        Constant.BASE_URL = "http://127.0.0.1:9";
        AppGlobalData.checkFlag = false;
        // App.getSerialPort opens this path, so a temp file keeps tests away from device nodes.
        App.SERIAL_PORT_PATH = File.createTempFile("ttyS", "").getPath();
        // Zeroed so a call from an earlier test cannot make this test's first isFastCall report a
        // fast call.
        ReflectionHelpers.setStaticField(CommonUtil.class, "lastCallTime", 0L);
    }

    @After
    public void tearDownApp() {
        // controller is null if the test never started the activity or already called finish, so
        // finish runs at most once.
        if (controller != null) {
            finish();
        }
        if (backend != null) {
            backend.stop(0);
        }
    }

    /**
     * Backend stand-in answering this version data.
     */
    protected void startBackend(String versions) throws Exception {
        // The version data goes to a temp file because BackendServer.start takes a file; logFile
        // stays in a field so tests can inspect what the server wrote.
        File versionFile = File.createTempFile("version", ".json");
        Files.write(versionFile.toPath(), versions.getBytes("UTF-8"));
        logFile = File.createTempFile("backend", ".log");
        backend = BackendServer.start(0, versionFile, logFile);
        Constant.BASE_URL = "http://127.0.0.1:" + backend.getAddress().getPort();
    }

    protected MainActivity start(String model) {
        if (model != null) {
            // Set before the activity is built, so startup code that reads Build.MODEL sees it;
            // null keeps the default model.
            ShadowBuild.setModel(model);
        }
        // setup runs create, start, resume and makes the activity visible, so the first layout has
        // happened.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Leaves the activity as the host does: pause, stop, destroy.
     */
    protected void finish() {
        controller.pause().stop().destroy();
        controller = null;
    }

    protected ShadowWebView web() {
        // showWV is the activity's LJWebView; getView gives the platform WebView that Robolectric
        // shadows.
        return shadowOf((WebView) activity.showWV.getView());
    }

    protected MainActivity.JsInterface bridge() {
        // Null if the activity registered no bridge under that name.
        return (MainActivity.JsInterface) web().getJavascriptInterface("androidInterface");
    }

    /**
     * The next activity started after this call.
     */
    protected ShadowActivity.IntentForResult nextStarted(Runnable action) {
        // The empty loop drains intents already queued, so the result is only what action starts,
        // or null if it starts nothing.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drop the intents of the start-up
        }
        action.run();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper and lets real time pass until the condition holds.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            // Each round moves the main looper clock 100 ms and sleeps 40 ms of real time so
            // network threads can deliver; 250 rounds give about 10 s real before the final assert
            // fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
        assertTrue(condition.call());
    }
}
