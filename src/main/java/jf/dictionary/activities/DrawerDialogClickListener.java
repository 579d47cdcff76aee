/*
 * Binds a BaseDrawerActivity and an AlertDialog to a view click. Kinds 0 and 1 go to
 * BaseDrawerActivity handlers, and any other kind goes to TranslateActivity.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DrawerDialogClickListener implements View.OnClickListener {
    public final BaseDrawerActivity activity;
    public final AlertDialog dialog;
    public final int kind;

    public DrawerDialogClickListener(BaseDrawerActivity activity, AlertDialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> BaseDrawerActivity.launchPurchaseFromPromo(activity, dialog, v);
            case 1 -> BaseDrawerActivity.restartAfterPremiumDialog(activity, dialog, v);
            // Only this fallback branch casts, so kinds 0 and 1 accept any BaseDrawerActivity,
            // while other kinds need a TranslateActivity.
            default -> TranslateActivity.onUpgradeClick(
                    (TranslateActivity) activity,
                    dialog,
                    v
            );
        }
    }
}
