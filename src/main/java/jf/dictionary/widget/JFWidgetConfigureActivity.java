/*
 * Takes a typed word from the lookup widget and opens it in JFactivity. The OK button and the
 * keyboard's search or Enter action all go through performLookup. It trims the text and rejects an
 * empty word with a toast; otherwise it starts JFactivity with the word under EXTRA_WORD and
 * closes. Cancel only closes.
 */
package jf.dictionary.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jf.dictionary.R;
import jf.dictionary.activities.JFactivity;

public class JFWidgetConfigureActivity extends Activity {
    /**
     * Uses the same key string as JFTTSWidgetActivity, so both entry points deliver the word to
     * JFactivity in the same way.
     */
    private static final String EXTRA_WORD = "jf.dictionary.widget.EXTRA_WORD";
    private EditText wordInput;

    private void performLookup() {
        // Trimming turns "  cat " into "cat" and whitespace-only input into an empty string, which
        // the check below rejects.
        String word = this.wordInput.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            Toast.makeText(this, "Eng thu nge i zawn duh?", 0).show();
            return;
        }
        Intent intent = new Intent(this, JFactivity.class);
        intent.setFlags(335544320);
        intent.putExtra(EXTRA_WORD, word);
        startActivity(intent);
        finish();
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_word_configure);
        this.wordInput = findViewById(R.id.widget_word_input);
        Button okBtn = findViewById(R.id.widget_ok_button);
        Button cancelBtn = findViewById(R.id.widget_cancel_button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                JFWidgetConfigureActivity.this.performLookup();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                JFWidgetConfigureActivity.this.finish();
            }
        });
        this.wordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Search action or Enter key down triggers the lookup
                if (actionId != 3 && (keyEvent == null || keyEvent.getKeyCode() != 66 || keyEvent.getAction() != 0)) {
                    // Any other action returns false, so the editor keeps its default handling.
                    return false;
                }
                // actionId 3 is IME_ACTION_SEARCH, keycode 66 is KEYCODE_ENTER and action 0 is
                // ACTION_DOWN. Matching only the down event stops one Enter press from running the
                // lookup twice.
                JFWidgetConfigureActivity.this.performLookup();
                return true;
            }
        });
        this.wordInput.requestFocus();
    }
}
