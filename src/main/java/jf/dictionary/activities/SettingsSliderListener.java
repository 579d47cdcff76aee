/*
 * Relays every font size slider change, whether from the user or set in code, to JFsetting. The
 * handler receives the preview, percentage and size labels captured at construction, along with
 * the slider, its value and the fromUser flag.
 */
package jf.dictionary.activities;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

/**
 * Slider listener forwarding font size changes to JFsetting.
 */
public final class SettingsSliderListener implements Slider.OnChangeListener {

    public final JFsetting settings;
    public final TextView preview;
    public final TextView percentage;
    public final TextView fontSizeText;

    /**
     * Arguments keep positional order preview, percentage, fontSizeText.
     */
    public SettingsSliderListener(JFsetting settings, TextView preview, TextView percentage, TextView fontSizeText) {
        this.settings = settings;
        this.preview = preview;
        this.percentage = percentage;
        this.fontSizeText = fontSizeText;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // fromUser is passed through unchanged, so the handler can tell drags from programmatic
        // changes.
        settings.onFontSizeSliderChanged(this.preview, this.percentage, this.fontSizeText, slider, value, fromUser);
    }
}
