/*
 * Exercises the activity's device bridge under Robolectric. QR scanning and image picking are
 * driven by catching the started intent and answering it with receiveResult. LED codes are
 * captured by pointing LedUtil's shell command at a temp file. Card readers are fed by appending
 * text to App.SERIAL_PORT_PATH. Each test calls start first, then checks the WebView shadow's last
 * evaluated script, toasts or SoundPool plays. setUpDevices runs before every test, so each test
 * gets a fresh LED file and an unset MusicPlayer singleton.
 */
package com.fentalio.hybrid.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fentalio.hybrid.App;
import com.fentalio.hybrid.R;
import com.fentalio.utils.LedUtil;
import com.fentalio.utils.MusicPlayer;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * QR scan, file upload, LED light, card reader and sounds.
 */
public class DeviceTest extends AppTestCase {

    /**
     * Temp file that receives one line per LED code written; ledCodes reads it back in order.
     */
    private File led;

    @Before
    public void setUpDevices() throws Exception {
        led = File.createTempFile("plx_led", "");
        // The asserted lines such as "10" show that the word command is replaced by each code, so
        // every code sent becomes one appended line in the temp file.
        LedUtil.LIGHT_COMMAND = "echo command >> " + led.getPath();
        // Clears the MusicPlayer singleton between tests, so an instance from an earlier test is
        // not carried into this one.
        ReflectionHelpers.setStaticField(MusicPlayer.class, "sInstance", null);
    }

    private List<String> ledCodes() throws Exception {
        return Files.readAllLines(led.toPath());
    }

    /**
     * Reads MusicPlayer's private mSp SoundPool by reflection, so its shadow can report which raw
     * resources were played.
     */
    private ShadowSoundPool sounds() {
        return shadowOf((SoundPool) ReflectionHelpers.getField(MusicPlayer.getInstance(activity), "mSp"));
    }

    /**
     * Opens the serial device file in append mode and adds the text, so the reader sees it as
     * fresh card input after anything written earlier.
     */
    private void cardData(String data) throws Exception {
        FileOutputStream port = new FileOutputStream(App.SERIAL_PORT_PATH, true);
        port.write(data.getBytes());
        port.close();
    }

    /**
     * Poll condition for await, true only once the WebView's last evaluated script equals js
     * exactly.
     */
    private Callable<Boolean> evaluated(final String js) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return js.equals(web().getLastEvaluatedJavascript());
            }
        };
    }

    private Callable<Boolean> toasted(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }

    @Test
    public void qrScan() {
        start(null);
        ShadowActivity.IntentForResult started = nextStarted(new Runnable() {
            @Override
            public void run() {
                bridge().qrCodeScan();
            }
        });
        // 8001 is the scanner's request code, and receiveResult must be given this same intent to
        // reach the scan branch.
        assertEquals(8001, started.requestCode);
        Intent scan = started.intent;
        assertEquals(ScanKitActivity.class.getName(), scan.getComponent().getClassName());
        // A non-empty HmsScan value reaches the page as onQrCodeReturn with the value quoted, here
        // "ABC123".
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("ABC123")));
        assertEquals("onQrCodeReturn(\"ABC123\")", web().getLastEvaluatedJavascript());
        // An empty scan value gives the empty-data toast instead of a script call.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("")));
        assertTrue(ShadowToast.showedToast("扫码失败，数据为空"));
    }

    @Test
    public void fileUpload() {
        start(null);
        // One-slot holder so the anonymous callback can store its result; a null value is stored
        // as an empty array, so the length check at the end reads 0 rather than failing.
        final Uri[][] picked = new Uri[1][];
        final ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value == null ? new Uri[0] : value;
            }
        };
        Runnable choose = new Runnable() {
            @Override
            public void run() {
                web().getWebChromeClient().onShowFileChooser((WebView) activity.showWV.getView(), callback, null);
            }
        };
        ShadowActivity.IntentForResult started = nextStarted(choose);
        // Request code 2 belongs to the file chooser, whose chosen paths come back in the
        // select_result string list extra.
        assertEquals(2, started.requestCode);
        Intent selector = started.intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Collections.singletonList("/sdcard/DCIM/a.jpg"))));
        assertArrayEquals(new Uri[]{Uri.parse("file:///sdcard/DCIM/a.jpg")}, picked[0]);

        selector = nextStarted(choose).intent;
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>()));
        // An empty select_result list gives the invalid-photo toast.
        assertTrue(ShadowToast.showedToast("所选照片无效，请重新选择"));

        // After the slot is reset, the test expects the still-pending chooser callback to be
        // answered with no URIs when the activity pauses and resumes.
        picked[0] = null;
        controller.pause().resume();
        assertEquals(0, picked[0].length);
    }

    @Test
    public void ledLight() throws Exception {
        start(null);
        bridge().ledLightOn("yellow");
        // With the default build model nothing is written; only the QUAD-CORE A64 model below
        // drives the LED.
        assertEquals(0, ledCodes().size());

        ShadowBuild.setModel("QUAD-CORE A64");
        bridge().ledLightOn("yellow");
        // yellow writes five codes: 10, 20 and 30, then 21 and 31.
        assertEquals(Arrays.asList("10", "20", "30", "21", "31"), ledCodes());
        bridge().ledLightOn("pink");
        // An unknown colour still writes 10, 20 and 30 before showing the unsupported-colour
        // toast, so the file ends with eight lines.
        assertEquals(Arrays.asList("10", "20", "30", "21", "31", "10", "20", "30"), ledCodes());
        assertTrue(ShadowToast.showedToast("不支持的颜色"));

        bridge().ledLightOn("green");
        // The loop is started with arguments "1" and "100". The await needs at least eight new
        // codes, which shows the loop keeps writing on its own.
        bridge().setLedLightLoopOn("1", "100");
        final int before = ledCodes().size();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ledCodes().size() >= before + 8;
            }
        });
        // After the loop is turned off and queued work has run, the count is sampled. It must not
        // grow during the next 400 ms.
        bridge().setLedLightLoopOff();
        idle();
        final int after = ledCodes().size();
        Thread.sleep(400);
        idle();
        assertEquals(after, ledCodes().size());

        // ledLightOn("loop") must return within one second and codes must still appear afterwards,
        // so the loop's writing continues after the call has returned.
        long begin = System.currentTimeMillis();
        bridge().ledLightOn("loop");
        assertTrue(System.currentTimeMillis() - begin < 1000);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ledCodes().size() > after;
            }
        });
    }

    @Test
    public void quadCoreCardReader() throws Exception {
        start("QUAD-CORE A64");
        // Starting on the QUAD-CORE model plays the dingdong sound before any card is read.
        assertTrue(sounds().wasResourcePlayed(R.raw.dingdong));
        // The 800 ms pause splits one id into two writes, and the reader must join "1" and
        // "234567890" into the ten-digit 1234567890 before the ccc sound plays.
        cardData("1");
        Thread.sleep(800);
        idle();
        cardData("234567890");
        await(evaluated("onGetCardId(\"1234567890\")"));
        assertTrue(sounds().wasResourcePlayed(R.raw.ccc));
        // Closing and then re-opening the serial port both answer "Y".
        assertEquals("Y", bridge().closeSerialPort());
        assertEquals("Y", bridge().initSerialPort());
    }

    @Test
    public void yfCardReader() throws Exception {
        start("YF_XXXG");
        // Five characters are rejected with the length toast, which quotes the input 12345.
        cardData("12345");
        await(toasted("ID卡序号异常，长度小于10。12345"));
        // Ten characters containing X, Y and Z are rejected with the toast quoting the whole
        // input.
        cardData("0AXYZ12345");
        await(toasted("ID卡序号异常，0AXYZ12345"));
        // Read as hex, the trailing 12345 is 74565, which padded to ten digits is the expected
        // 0000074565.
        cardData("0A00012345");
        await(evaluated("onGetCardId(\"0000074565\")"));
        finish();
        // Finishing the activity must leave the app's mSerialPort field null.
        assertNull(ReflectionHelpers.getField(activity.app, "mSerialPort"));
    }
}
