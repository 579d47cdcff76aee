/*
 * Runs a voice lookup with no layout of its own. onCreate launches the platform speech recognizer
 * for British English and asks for one result. onActivityResult then hands the recognized phrase
 * to JFactivity under EXTRA_WORD. The activity finishes once recognition returns, whether or not
 * speech was heard, and also finishes with a toast when no recognizer can be started.
 */
package jf.dictionary.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import jf.dictionary.activities.JFactivity;

public class JFTTSWidgetActivity extends Activity {
    private static final String EXTRA_WORD = "jf.dictionary.widget.EXTRA_WORD";
    /**
     * Has the same value as the literal 100 used in startVoiceRecognition and onActivityResult,
     * and the request code and the check must agree.
     */
    private static final int SPEECH_REQUEST_CODE = 100;

    private void startVoiceRecognition() {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.LANGUAGE", "en-GB");
        intent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", "en-GB");
        intent.putExtra("android.speech.extra.ONLY_RETURN_LANGUAGE_PREFERENCE", "en-GB");
        intent.putExtra("android.speech.extra.PROMPT", "Sap ṭawng thumal sawi rawh le...");
        // Only the top hypothesis is requested, which is the entry at index 0 that
        // onActivityResult reads back.
        intent.putExtra("android.speech.extra.MAX_RESULTS", 1);
        try {
            startActivityForResult(intent, 100);
        } catch (Exception unused) {
            Toast.makeText(this, "Voice recognition not available", 0).show();
            finish();
        }
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // -1 is RESULT_OK. A cancelled or empty result skips the lookup but still reaches
            // finish below.
            if (resultCode == -1 && data != null) {
                ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                if (results != null && !results.isEmpty()) {
                    String word = results.get(0);
                    Intent intent = new Intent(this, JFactivity.class);
                    // 335544320 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP, so activities
                    // above an existing JFactivity in its task are cleared.
                    intent.setFlags(335544320);
                    intent.putExtra(EXTRA_WORD, word);
                    startActivity(intent);
                    results.clear();
                }
            }
            if (data != null) {
                data.removeExtra("android.speech.extra.RESULTS");
            }
            finish();
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startVoiceRecognition();
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
    }
}
