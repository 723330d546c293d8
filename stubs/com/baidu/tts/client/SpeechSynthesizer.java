package com.baidu.tts.client;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Baidu TTS's SpeechSynthesizer (a device and an online sign-in service): no sound.
 * speak reports onSpeechStart at once and onSpeechFinish after the time the text would take to
 * say (a quarter second a character), both on the main thread, to the listener set at that time;
 * stop drops what is pending. Parameters such as the speaker change nothing here.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    private static final long MS_PER_CHAR = 250;
    private static SpeechSynthesizer instance;

    private SpeechSynthesizerListener listener;
    private Handler handler;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public synchronized int speak(String text) {
        final SpeechSynthesizerListener to = listener;
        final String id = String.valueOf(utterances++);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (to != null) {
            handler.post(new Runnable() {
                public void run() {
                    to.onSpeechStart(id);
                }
            });
            handler.postDelayed(new Runnable() {
                public void run() {
                    to.onSpeechFinish(id);
                }
            }, MS_PER_CHAR * (text == null ? 0 : text.length()));
        }
        return 0;
    }

    public synchronized int stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        return 0;
    }
}
