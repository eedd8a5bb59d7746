/*
 * Wraps one TextToSpeech engine. The constructor starts it, speak sets pitch and rate and then
 * speaks, and shutdown releases it.
 */
package com.valsato.help.common.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报. Each speak replaces what is still being spoken.
 */
public class TTSUtil {

    private TextToSpeech textToSpeech;

    public TTSUtil(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Chinese is selected only when the engine starts successfully. Otherwise the
                // engine's default language stays.
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.CHINA);
                }
            }
        });
    }

    public void speak(String text) {
        speak(text, 1.0f, 1.0f);
    }

    public void speak(String text, float pitch, float speechRate) {
        // Pitch and rate stay on the engine, and speak(text) puts both back to 1.0.
        textToSpeech.setPitch(pitch);
        textToSpeech.setSpeechRate(speechRate);
        // QUEUE_FLUSH drops whatever is queued or still being spoken.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public void shutdown() {
        textToSpeech.shutdown();
    }
}
