/*
 * Passes TextToSpeech's init status to one of two static TTSHelper callbacks together with the
 * helper. Mode 0 goes to onReinitComplete, and any other mode goes to onInitComplete.
 */
package jf.dictionary.ui;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final int mode;
    public final TTSHelper helper;

    public TtsInitListener(TTSHelper helper, int mode) {
        this.mode = mode;
        this.helper = helper;
    }

    @Override
    public final void onInit(int status) {
        switch (this.mode) {
            case 0:
                TTSHelper.onReinitComplete(this.helper, status);
                return;
            default:
                TTSHelper.onInitComplete(this.helper, status);
                return;
        }
    }
}
