package jf.dictionary.activities;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter delegating to JFsetting.filterUsername.
 */
public final class SettingsInputFilter implements InputFilter {

    /**
     * All arguments are passed unchanged to JFsetting.filterUsername.
     */
    @Override
    public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
        return JFsetting.filterUsername(charSequence, i, i2, spanned, i3, i4);
    }
}
