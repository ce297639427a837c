/*
 * Tests how push messages and bridge speech calls are queued and spoken. push sends the
 * message-received broadcast with an extra JSON holding date, repeat, speed and r_code, then runs
 * the posted work. spoken() finds the newest TextToSpeech shadow on first use and reports a
 * successful init, so queued text can start. setUpSpeech registers a 200 ms ding-dong media source
 * and clears both synthesizer singletons, so each test builds its own engine.
 */
package com.fentalio.hybrid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import cn.jpush.android.api.JPushInterface;

import com.baidu.tts.client.SpeechSynthesizer;
import com.fentalio.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Push messages and bridge calls are spoken after the ding-dong; login and push.
 */
public class SpeechTest extends AppTestCase {

    private ShadowTextToSpeech tts;

    @Before
    public void setUpSpeech() {
        // MediaInfo(200, 0) gives the ding-dong a 200 ms length, so speech queued behind it waits
        // that long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.example/foot-bath-room/dingdong.mp3"),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        ReflectionHelpers.setStaticField(CommonUtil.class, "speechSynthesizer", null);
        ReflectionHelpers.setStaticField(SpeechSynthesizer.class, "instance", null);
        tts = null;
    }

    /**
     * What the TextToSpeech engine has spoken; it reports ready once it exists.
     */
    private List<String> spoken() {
        // tts is kept after the first lookup, so onInit is delivered only once per test.
        if (tts == null) {
            if (ShadowTextToSpeech.getLastTextToSpeechInstance() == null) {
                return Collections.emptyList();
            }
            tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return tts.getSpokenTextList();
    }

    private Callable<Boolean> spokenIs(final String... texts) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spoken().equals(java.util.Arrays.asList(texts));
            }
        };
    }

    private void push(String text, long date, String rCode) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, text)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"date\":" + date + ",\"repeat\":\"2\",\"speed\":\"5\",\"r_code\":\"" + rCode + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    @Test
    public void pushIsSpokenAfterDingDongThenTheNext() throws Exception {
        start(null);
        bridge().setLogin(true);
        // A null message is skipped. A message with text calls goClock with its r_code at once,
        // and speech follows the ding-dong in arrival order, A1 before A2.
        push(null, System.currentTimeMillis(), "A0");
        push("到钟", System.currentTimeMillis(), "A1");
        assertEquals("goClock(\"A1\")", web().getLastEvaluatedJavascript());
        push("加钟", System.currentTimeMillis(), "A2");
        await(spokenIs("到钟~~~~到钟"));
        await(spokenIs("到钟~~~~到钟", "加钟~~~~加钟"));
    }

    @Test
    public void oldMessagesAndMessagesWhileLoggedOutAreDropped() {
        start(null);
        push("到钟", System.currentTimeMillis(), "A1");
        // While logged out a push is not queued, and once logged in a message dated 11 minutes
        // back is dropped as well.
        assertTrue(MainActivity.mediaBufferQueue.isEmpty());
        bridge().setLogin(true);
        push("到钟", System.currentTimeMillis() - 11 * 60 * 1000, "A1");
        assertTrue(MainActivity.mediaBufferQueue.isEmpty());
    }

    @Test
    public void bridgeSpeechClearsStopsAndLogs() throws Exception {
        startBackend("{}");
        start(null);
        bridge().setLogin(true);
        bridge().speakMsg("请到前台");
        await(spokenIs("请到前台"));

        // Each new speakMsg stops the engine and keeps only the newest text queued. Of "二", "三"
        // and "四", only "四" is spoken, twice for its repeat "2".
        bridge().speakMsg("二", "1");
        bridge().speakMsg("三", "1");
        bridge().speakMsg("四", "2", "5", "999");
        assertTrue(tts.isStopped());
        assertEquals(1, MainActivity.mediaBufferQueue.size());
        await(spokenIs("请到前台", "四~~~~四"));

        // stopSpeech stops the engine, and later speech still works.
        bridge().stopSpeech();
        assertTrue(tts.isStopped());
        bridge().speakMsg("五");
        await(spokenIs("请到前台", "四~~~~四", "五"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String log = new String(Files.readAllBytes(logFile.toPath()), "UTF-8");
                // The JSON sent to the log nests the speakMsg arguments as escaped JSON, so the
                // check looks for backslash-quoted keys.
                return log.contains("stopSpeech") && log.contains("\\\"msg\\\":\\\"五\\\"") && log.contains("androidApp");
            }
        });
    }

    @Test
    public void loginSwitchesPushAndTokenIsInTheStartUrl() {
        start(null);
        // setLogin(false) stops push and setLogin(true) resumes it.
        bridge().setLogin(false);
        assertTrue(JPushInterface.isPushStopped(activity));
        bridge().setLogin(true);
        assertFalse(JPushInterface.isPushStopped(activity));
        String token = bridge().getPushToken();
        assertEquals(JPushInterface.getRegistrationID(activity), token);
        // The token equals the registration id and sits between other parameters of the start URL,
        // hence the & on both sides.
        assertTrue(web().getLastLoadedUrl().contains("&pushToken=" + token + "&"));
    }
}
