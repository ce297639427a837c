package com.baidu.tts.client;

/**
 * Stand-in for Baidu's TTS SDK mode (not served on Maven Central): Android's TextToSpeech has one.
 */
public enum TtsMode {
    ONLINE
}
