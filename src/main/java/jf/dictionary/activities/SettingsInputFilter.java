/*
 * Username input filter with no state of its own; each call passes InputFilter's arguments
 * unchanged to JFsetting.filterUsername and returns its result.
 */
package jf.dictionary.activities;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter delegating to JFsetting.filterUsername.
 */
public final class SettingsInputFilter implements InputFilter {

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return JFsetting.filterUsername(source, start, end, dest, dstart, dend);
    }
}
