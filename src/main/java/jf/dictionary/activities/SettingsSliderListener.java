package jf.dictionary.activities;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

/**
 * Slider listener forwarding font size changes to JFsetting.
 */
public final class SettingsSliderListener implements Slider.OnChangeListener {

    public final JFsetting settings;
    public final TextView valueText;
    public final TextView minText;
    public final TextView maxText;

    /**
     * Field names differ from parameter names; arguments keep positional order valueText, minText,
     * maxText.
     */
    public SettingsSliderListener(JFsetting settings, TextView tvFontScaleValue, TextView tvAutoScalePreview, TextView tvFontScaleValue2) {
        this.settings = settings;
        this.valueText = tvFontScaleValue;
        this.minText = tvAutoScalePreview;
        this.maxText = tvFontScaleValue2;
    }

    @Override
    public final void onValueChange(Slider slider, float f, boolean z) {
        TextView minText = this.minText;
        // The three TextViews are passed in constructor order.
        settings.onFontSizeSliderChanged(this.valueText, minText, maxText, slider, f, z);
    }
}
