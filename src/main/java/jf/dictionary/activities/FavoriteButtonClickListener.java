/*
 * Packs up to three extra objects with an activity so one View.OnClickListener class can serve
 * three screens. Kind 0 goes to JFrandom, kind 1 to an instance method of JFscrambleGame, and any
 * other value to JFwordDetail. The untyped slots are narrowed only inside onClick, so their
 * meaning depends entirely on kind.
 */
package jf.dictionary.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.google.android.material.textfield.TextInputLayout;

public final class FavoriteButtonClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    /**
     * Holds a String for kind 0 and the default branch, or an EditText for kind 1. The secondary
     * slot is likewise a String or a TextInputLayout.
     */
    public final Object primary;
    public final Object secondary;
    /**
     * Typed as KeyEvent.Callback because both stored types implement it: a MaterialFavoriteButton,
     * which is a View, for kind 0 and the default branch, and an AlertDialog for kind 1.
     */
    public final KeyEvent.Callback tertiary;
    public final int kind;

    public FavoriteButtonClickListener(
            AppCompatActivity activity,
            Object primary,
            Object secondary,
            KeyEvent.Callback tertiary,
            int kind
    ) {
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> JFrandom.favoriteClick(
                    (JFrandom) activity,
                    (String) primary,
                    (String) secondary,
                    (MaterialFavoriteButton) tertiary,
                    v
            );
            // Unlike the other two branches, this calls an instance method, handing the activity
            // the input field, its layout and the dialog together with the clicked view.
            case 1 -> ((JFscrambleGame) activity).submitPlayerName(
                    (EditText) primary,
                    (TextInputLayout) secondary,
                    (AlertDialog) tertiary,
                    v
            );
            default -> JFwordDetail.toggleFavorite(
                    (JFwordDetail) activity,
                    (String) primary,
                    (String) secondary,
                    (MaterialFavoriteButton) tertiary,
                    v
            );
        }
    }
}
