/*
 * Keeps one shared Android TextToSpeech engine: getInstance creates it lazily, the init callback
 * sets US English and raises the ready flag, and speak stays silent until that flag is set.
 * shutdown releases the engine and clears the shared instance, so the next getInstance builds a
 * fresh helper.
 */
package jf.dictionary.ui;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TTSHelper {
    private static TTSHelper instance;
    private TextToSpeech tts;
    private boolean isInitialized = false;

    private TTSHelper(Context context) {
        // The application context keeps this long-lived singleton from holding on to the calling
        // activity.
        tts = new TextToSpeech(context.getApplicationContext(), new TtsInitListener(this, 1));
    }

    /**
     * Init results for TtsInitListener: the first init and a re-init set the language and mark the
     * engine ready on success.
     */
    static void onInitComplete(TTSHelper helper, int status) {
        // On any status other than SUCCESS the flag stays false, so speak does nothing and
        // reinitialize will try again.
        if (status == TextToSpeech.SUCCESS) {
            helper.tts.setLanguage(Locale.US);
            helper.isInitialized = true;
        }
    }

    static void onReinitComplete(TTSHelper helper, int status) {
        onInitComplete(helper, status);
    }

    public static synchronized TTSHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TTSHelper(context);
        }
        return instance;
    }

    public boolean isReady() {
        return tts != null && isInitialized;
    }

    // Recreate the TTS engine unless it is already initialized
    public void reinitialize(Context context) {
        if (tts == null || !isInitialized) {
            // After shutdown, tts still points at the released engine but isInitialized is false,
            // so this branch builds a new engine.
            tts = new TextToSpeech(context.getApplicationContext(), new TtsInitListener(this, 0));
        }
    }

    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            isInitialized = false;
            // Once the singleton is cleared, getInstance returns a new helper, and this object
            // stays silent unless reinitialize is called on it.
            instance = null;
        }
    }

    public void speak(String text) {
        if (isInitialized && tts != null) {
            // QUEUE_FLUSH drops anything still being spoken or queued, so each call replaces the
            // previous utterance.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    public void stop() {
        if (tts != null) {
            tts.stop();
        }
    }
}
