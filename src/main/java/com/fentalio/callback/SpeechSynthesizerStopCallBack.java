/*
 * Callback that CommonUtil.stopSpeech invokes right after telling the synthesizer to stop.
 */
package com.fentalio.callback;

/**
 * 停止语音播报回调
 */
public interface SpeechSynthesizerStopCallBack {

    void onSpeechSynthesizerStop();
}
