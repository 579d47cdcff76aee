/*
 * Routes a dialog button click to one of five static handlers, chosen by action, and passes along
 * objects captured when the dialog was built. Action 0 confirms a colour pick and action 2 resets
 * the theme, both on JFsetting. Actions 1, 3 and any other value forward a name EditText and its
 * TextInputLayout to a game activity's name submission. Each case casts the stored fields, so the
 * caller must pair the action with matching objects, or the click throws ClassCastException.
 */
package jf.dictionary.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import jf.dictionary.ui.ThemeManager;

public final class DialogActionClickListener implements View.OnClickListener {

    public final int action;

    public final Object target;
    /**
     * Holds an int array, an EditText or a ThemeManager, depending on action.
     */
    public final Object primary;
    /**
     * Typed as KeyEvent.Callback because it holds either an AlertDialog or a TextInputLayout, and
     * both Dialog and View implement that interface.
     */
    public final KeyEvent.Callback secondary;

    /**
     * Argument order differs from field order: secondary comes before target and primary.
     */
    public DialogActionClickListener(int action, KeyEvent.Callback secondary, Object target, Object primary) {
        this.action = action;
        this.target = target;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                int[] iArr = (int[]) primary;
                AlertDialog alertDialog = (AlertDialog) secondary;
                JFsetting.confirmColorPicker((JFsetting.OnColorSelectedListener) target, iArr, alertDialog, view);
                return;
            case 1:
                EditText editText = (EditText) primary;
                TextInputLayout textInputLayout = (TextInputLayout) secondary;
                JFQuizActivity.submitPlayerName((JFQuizActivity) target, editText, textInputLayout, view);
                return;
            case 2:
                ThemeManager themeManager = (ThemeManager) primary;
                AlertDialog alertDialog2 = (AlertDialog) secondary;
                JFsetting.onResetThemeClicked((JFsetting) target, themeManager, alertDialog2, view);
                return;
            case 3:
                EditText editText2 = (EditText) primary;
                TextInputLayout textInputLayout2 = (TextInputLayout) secondary;
                WordConnectActivity.onPlayerNameSubmitted((WordConnectActivity) target, editText2, textInputLayout2, view);
                return;
            default:
                EditText editText3 = (EditText) primary;
                TextInputLayout textInputLayout3 = (TextInputLayout) secondary;
                WordSearchActivity.submitNameClick((WordSearchActivity) target, editText3, textInputLayout3, view);
                return;
        }
    }
}
