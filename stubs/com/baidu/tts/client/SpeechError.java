package com.baidu.tts.client;

/**
 * Stand-in for Baidu's TTS SDK error (not served on Maven Central): TextToSpeech's error code.
 */
public class SpeechError {

    public int code;

    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
