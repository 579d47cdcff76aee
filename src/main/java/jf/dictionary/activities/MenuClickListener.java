/*
 * Click handler for dialog buttons that keeps only the dialog and an action code, and forwards
 * both, plus the clicked view, to a static method. Codes 0 and 1 go to BaseDrawerActivity, 2
 * through 10 go to JFsetting, and 11 goes to TranslateActivity. Every other value, negative ones
 * included, falls to TranslateActivity.dismissInfoDialog, so an out-of-range code does not throw
 * here but quietly picks that handler.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Click listener for dialog buttons; the action selects the handler.
 */
public final class MenuClickListener implements View.OnClickListener {

    public final int action;

    public final AlertDialog dialog;

    /**
     * Takes the dialog before the code. No activity reference is kept, so each handler receives
     * only the dialog and the view.
     */
    public MenuClickListener(AlertDialog dialog, int i) {
        this.action = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                BaseDrawerActivity.dismissPremiumStatusDialog(dialog, view);
                return;
            case 1:
                BaseDrawerActivity.dismissSubscriptionPromoDialog(dialog, view);
                return;
            case 2:
                JFsetting.dismissUsernameDialog(dialog, view);
                return;
            case 3:
                JFsetting.dismissThemePaletteDialog(dialog, view);
                return;
            case 4:
                JFsetting.dismissFontChooser(dialog, view);
                return;
            case 5:
                JFsetting.onDialogButtonClicked(dialog, view);
                return;
            case 6:
                JFsetting.dismissFontSizeChooser(dialog, view);
                return;
            case 7:
                JFsetting.dismissFontSizeDialog(dialog, view);
                return;
            case 8:
                JFsetting.dismissDeleteGameDataDialog(dialog, view);
                return;
            case 9:
                JFsetting.dismissSignOutDialog(dialog, view);
                return;
            case 10:
                JFsetting.dismissCooldownDialog(dialog, view);
                return;
            case 11:
                TranslateActivity.dismissUpgradeDialog(dialog, view);
                return;
            default:
                TranslateActivity.dismissInfoDialog(dialog, view);
                return;
        }
    }
}
