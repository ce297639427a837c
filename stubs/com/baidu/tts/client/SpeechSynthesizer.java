package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * Stand-in for Baidu's TTS SDK SpeechSynthesizer (not served on Maven Central). It hands the
 * text on to Android's TextToSpeech and reports start, finish and errors to the listener on the
 * main thread. The app id and keys have no server to go to and are not used.
 */
public class SpeechSynthesizer {

    /**
     * Speed from 0 to 15; 5 is normal speed.
     */
    public static final String PARAM_SPEED = "speed";

    private static final float NORMAL_SPEED = 5f;

    private static SpeechSynthesizer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;

    private TextToSpeech textToSpeech;

    private boolean ready;

    private String pendingText;

    private SpeechSynthesizerListener listener;

    private float speechRate = 1f;

    private int utteranceCount;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * Only the speed key is acted on. Any other key, such as the voice, volume or pitch that
     * Baidu's SDK takes, is ignored and still answers 0.
     */
    public int setParam(String key, String value) {
        if (PARAM_SPEED.equals(key)) {
            try {
                speechRate = Math.max(Integer.parseInt(value), 1) / NORMAL_SPEED;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return 0;
    }

    public int initTts(TtsMode mode) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (ready && pendingText != null) {
                    speak(pendingText);
                }
                pendingText = null;
            }
        });
        // Only speech start, finish and error reach the listener. The synthesize and progress
        // callbacks that Baidu's SDK also makes are never called here.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                report(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSpeechStart(utteranceId);
                    }
                });
            }

            @Override
            public void onDone(final String utteranceId) {
                report(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSpeechFinish(utteranceId);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                onError(utteranceId, TextToSpeech.ERROR);
            }

            @Override
            public void onError(final String utteranceId, final int errorCode) {
                report(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(utteranceId, new SpeechError(errorCode, "TextToSpeech error " + errorCode));
                    }
                });
            }
        });
        return 0;
    }

    private void report(Runnable callback) {
        if (listener != null) {
            mainHandler.post(callback);
        }
    }

    public int speak(String text) {
        if (!ready) {
            pendingText = text;
            return 0;
        }
        textToSpeech.setSpeechRate(speechRate);
        return textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(++utteranceCount));
    }

    public int stop() {
        pendingText = null;
        return textToSpeech == null ? 0 : textToSpeech.stop();
    }
}
