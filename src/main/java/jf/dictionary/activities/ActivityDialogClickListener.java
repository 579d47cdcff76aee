/*
 * Forwards a dialog button press to one of two activity handlers, chosen by the kind fixed at
 * construction. The held activity must be the subclass that kind expects, or the cast in onClick
 * throws ClassCastException.
 */
package jf.dictionary.activities;

import android.content.DialogInterface;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseDrawerActivity activity;
    public final int kind;

    public ActivityDialogClickListener(BaseDrawerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0 -> {
                JFactivity jfActivity = (JFactivity) activity;
                JFactivity.completeUpdateFromDialog(
                        jfActivity,
                        dialog,
                        which
                );
            }
            // Every kind other than 0 lands here, so any unknown value still needs a JFsetting.
            default -> ((JFsetting) activity).performAccountDeletion();
        }
    }
}
