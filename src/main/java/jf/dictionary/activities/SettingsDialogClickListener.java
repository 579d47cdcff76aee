/*
 * Forwards a JFsetting dialog button click, with the dialog and the view, to one of three instance
 * methods: 0 handles the chosen font, 1 the confirmed font size, and any other value the sign-out
 * confirmation.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Click listener for JFsetting dialogs; the action selects the handler.
 */
public final class SettingsDialogClickListener implements View.OnClickListener {

    public final int action;

    public final JFsetting settings;
    public final AlertDialog dialog;

    /**
     * Here the action comes last, after the settings object and the dialog.
     */
    public SettingsDialogClickListener(JFsetting settings, AlertDialog dialog, int i) {
        this.action = i;
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                settings.onFontChosen(dialog, view);
                return;
            case 1:
                settings.onFontSizeConfirmed(dialog, view);
                return;
            default:
                settings.onSignOutConfirmed(dialog, view);
                return;
        }
    }
}
