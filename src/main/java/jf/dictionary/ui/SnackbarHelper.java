package jf.dictionary.ui;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper{
    /**
     * Muestra un {@link Snackbar} con el color primario del tema como fondo
     * y un color de texto que contrasta con él.
     * <p>
     * No hace nada si {@code viewToShow} es null.
     *
     * @param viewToShow Vista a la que se ancla el Snackbar.
     * @param message    Texto a mostrar.
     * @param duration   Duración del Snackbar.
     */
    public static void show(View viewToShow, String message, int duration){
        // Guards against detached or missing views so callers need no check.
        if(viewToShow == null) return;

        Context context = viewToShow.getContext();

        // A ThemeManager is built on every call, so the color follows the current theme.
        ThemeManager themeManager = new ThemeManager(context);
        int currentColor = themeManager.getPrimaryColor();
        // Text color is derived from the background so the message stays readable on light and
        // dark primaries.
        int contrastColor = ThemeManager.getContrastColor(currentColor);

        Snackbar snackbar = Snackbar.make(viewToShow, message, duration);
        snackbar.setBackgroundTint(currentColor);
        snackbar.setTextColor(contrastColor);
        snackbar.show();
    }
    public static void show(View viewToShow, String message) {
        show(viewToShow, message, Snackbar.LENGTH_SHORT);
    }
    /**
     * The int must be a string resource id; an invalid id throws from getString before anything is
     * shown.
     */
    public static void show(View viewToShow, int stringCode, int duration){
        if(viewToShow == null) return;

        Context context = viewToShow.getContext();
        String message = context.getString(stringCode);

        show(viewToShow, message, duration);
    }
}
