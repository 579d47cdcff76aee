/*
 * A pass-through activity that applies the saved light or dark style, starts JFsetting with a fade
 * transition, and finishes itself at once so it does not stay on the back stack.
 */
package jf.dictionary.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import jf.dictionary.R;
import jf.dictionary.activities.JFsetting;

public class Theme extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate, or the chosen style would not apply to the
        // window being created.
        applyThemeMode();
        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, JFsetting.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void applyThemeMode() {
        SharedPreferences settings = getSharedPreferences("jf_settings", MODE_PRIVATE);
        int themeMode = settings.getInt("theme", 0);

        // A value of 1 selects the dark style; 0 (the value used when nothing is saved) and any
        // other value use the normal style.
        if (themeMode == 1) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(R.style.JFTheme);
        }
    }
}
