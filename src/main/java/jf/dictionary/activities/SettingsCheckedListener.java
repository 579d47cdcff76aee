package jf.dictionary.activities;

import android.widget.CompoundButton;

/**
 * Checked-change listener for JFsetting switches; the action selects the handler.
 */
public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final int action;

    public final JFsetting settings;

    /**
     * action picks the handler: 0 theme switch, 1 random quote, anything else top AI searches.
     */
    public SettingsCheckedListener(JFsetting settings, int action) {
        this.action = action;
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (action) {
            case 0:
                settings.onThemeSwitchChanged(compoundButton, isChecked);
                return;
            case 1:
                settings.onRandomQuoteChanged(compoundButton, isChecked);
                return;
            // Every unmatched action value goes to the top AI searches handler.
            default:
                settings.onTopAiSearchesChanged(compoundButton, isChecked);
                return;
        }
    }
}
