/*
 * Static helpers for device details, empty-string checks, a one-second repeat-call guard and
 * text-to-speech. The speech helpers share one lazily created Baidu synthesizer in online mode. It
 * is set up on first use with App's context and the credentials from Constant, so App.onCreate
 * must have run before any speech call.
 */
package com.fentalio.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.fentalio.callback.SpeechSynthesizerStopCallBack;
import com.fentalio.hybrid.App;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 两次调用的最短间隔（毫秒）
     */
    private static final long FAST_CALL_INTERVAL = 1000;

    /**
     * Time of the previous isFastCall in milliseconds; it starts at 0, so the first call is never
     * fast, and tests reset it between runs.
     */
    private static long lastCallTime;

    /**
     * 默认语速
     */
    private static final String DEFAULT_SPEED = "5";

    private static SpeechSynthesizer speechSynthesizer;

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    /**
     * 设备序列号
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber() {
        try {
            // Build.getSerial exists from API 26 and throws SecurityException without permission;
            // in that case, and on older versions, the older Build.SERIAL field is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            }
        } catch (SecurityException e) {
            LogUtil.e("getSerial: " + e.getMessage());
        }
        return Build.SERIAL;
    }

    /**
     * 系统信息：安卓版本及设备型号
     */
    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")  " + getModel();
    }

    /**
     * 一秒内再次调用返回true
     */
    public static synchronized boolean isFastCall() {
        long now = System.currentTimeMillis();
        // Example: calls at 10000 and 10800 ms give 800 < 1000, so the second is fast; every call
        // updates lastCallTime, so calls kept 800 ms apart stay fast forever.
        boolean fast = now - lastCallTime < FAST_CALL_INTERVAL;
        lastCallTime = now;
        return fast;
    }

    /**
     * Synchronized so two threads cannot both see null and configure the synthesizer twice.
     */
    private static synchronized SpeechSynthesizer getSpeechSynthesizer() {
        if (speechSynthesizer == null) {
            speechSynthesizer = SpeechSynthesizer.getInstance();
            speechSynthesizer.setContext(App.getContext());
            speechSynthesizer.setAppId(Constant.BAIDU_TTS_APP_ID);
            speechSynthesizer.setApiKey(Constant.BAIDU_TTS_APP_KEY, Constant.BAIDU_TTS_SECRET_KEY);
            speechSynthesizer.initTts(TtsMode.ONLINE);
        }
        return speechSynthesizer;
    }

    /**
     * 语音播报
     *
     * @param speed 语速，为空时使用默认语速
     */
    public static void speechEx(String text, String speed, SpeechSynthesizerListener listener) {
        SpeechSynthesizer synthesizer = getSpeechSynthesizer();
        // Each call replaces the listener on the shared synthesizer, so only the most recent
        // caller's listener receives events.
        synthesizer.setSpeechSynthesizerListener(listener);
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, isNotNull(speed) ? speed : DEFAULT_SPEED);
        synthesizer.speak(text);
    }

    /**
     * 停止播报并回调
     */
    public static void stopSpeech(SpeechSynthesizerStopCallBack callBack) {
        getSpeechSynthesizer().stop();
        // The callback runs on the calling thread right after stop() returns.
        callBack.onSpeechSynthesizerStop();
    }
}
