/*
 * Plays two roles. As a Task listener, it routes a completed load or delete of score entries to
 * one of eight FirebaseUtils handlers. As a palette listener, it passes a chosen ThemePalette to
 * JFsetting.applyPalettePreview. The first constructor takes kind from the caller and fills the
 * fields with strings, counters, flags, names and a DeletePlayerDataCallback. The second
 * constructor fixes kind at 8 and fills the same fields with a color array, three views and a
 * button. Each method casts the fields to the types only its matching constructor stores.
 */
package jf.dictionary.ui;

import android.view.View;
import android.widget.Button;

import java.io.Serializable;

import jf.dictionary.activities.JFsetting;

/** Forwards task completions and palette selections to the handler picked by {@code kind}. */
public final class PaletteTaskListener
        implements com.google.android.gms.tasks.OnCompleteListener,
                jf.dictionary.adapter.PaletteAdapter.OnPaletteSelectedListener {
    /**
     * Values 0 to 6 pick a named handler. Any other value goes to onWordsearchWeeklyEntriesLoaded,
     * including 7 and the 8 set by the palette constructor.
     */
    public final int kind;
    public final int[] ids;
    /**
     * Serializable because it holds either the String text from the first constructor or the int[]
     * colors from the second, and Java arrays are Serializable.
     */
    public final Serializable text;
    public final Object text2;
    public final int[] counts;
    /**
     * flags, names and callback, like text2, are Object so they can carry views and a button in
     * the palette form instead of the arrays and callback of the task form.
     */
    public final Object flags;
    public final Object names;
    public final Object callback;

    public PaletteTaskListener(int[] ids, String text, String text2, int[] counts, boolean[] flags, String[] names, FirebaseUtils.DeletePlayerDataCallback callback, int kind) {
        this.kind = kind;
        this.ids = ids;
        this.text = text;
        this.text2 = text2;
        this.counts = counts;
        this.flags = flags;
        this.names = names;
        this.callback = callback;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // Cast once before the switch because every branch passes the name array. The cast needs
        // names to be a String[], which holds only for the first constructor.
        final String[] nameArray = (String[]) this.names;
        switch (this.kind) {
            case 0: {
                FirebaseUtils.onWordconnectAlltimeEntriesLoaded(ids, (String) text, (String) text2, counts, (boolean[]) flags, nameArray, (FirebaseUtils.DeletePlayerDataCallback) callback, task);
                break;
            }
            case 1: {
                FirebaseUtils.onWordconnectWeeklyEntriesLoaded(ids, (String) text, (String) text2, counts, (boolean[]) flags, nameArray, (FirebaseUtils.DeletePlayerDataCallback) callback, task);
                break;
            }
            case 2: {
                FirebaseUtils.onAlltimeEntriesDeleted(ids, (String) text, (String) text2, counts, (boolean[]) flags, nameArray, (FirebaseUtils.DeletePlayerDataCallback) callback, task);
                break;
            }
            case 3: {
                FirebaseUtils.onWeeklyEntriesLoaded(ids, (String) text, (String) text2, counts, (boolean[]) flags, nameArray, (FirebaseUtils.DeletePlayerDataCallback) callback, task);
                break;
            }
            case 4: {
                FirebaseUtils.onQuizAlltimeEntriesLoaded(ids, (String) text, (String) text2, counts, (boolean[]) flags, nameArray, (FirebaseUtils.DeletePlayerDataCallback) callback, task);
                break;
            }
            case 5: {
                FirebaseUtils.onQuizWeeklyEntriesLoaded(ids, (String) text, (String) text2, counts, (boolean[]) flags, nameArray, (FirebaseUtils.DeletePlayerDataCallback) callback, task);
                break;
            }
            case 6: {
                FirebaseUtils.onAlltimeEntriesLoaded(ids, (String) text, (String) text2, counts, (boolean[]) flags, nameArray, (FirebaseUtils.DeletePlayerDataCallback) callback, task);
                break;
            }
            default: {
                FirebaseUtils.onWordsearchWeeklyEntriesLoaded(ids, (String) text, (String) text2, counts, (boolean[]) flags, nameArray, (FirebaseUtils.DeletePlayerDataCallback) callback, task);
                break;
            }
        }
    }

    @Override
    public void onPaletteSelected(ThemePalette palette) {
        // ids and counts pass through unchanged. text is read as the color array, text2, flags and
        // names as the three views, and callback as the button, in the order the second
        // constructor stored them.
        JFsetting.applyPalettePreview(this.ids, this.counts, (int[]) this.text, (View) this.text2, (View) this.flags, (View) this.names, (Button) this.callback, palette);
    }

    public PaletteTaskListener(int[] ids, int[] counts, int[] colors, View firstView, View secondView, View thirdView, Button button) {
        this.kind = 8;
        this.ids = ids;
        this.counts = counts;
        this.text = colors;
        this.text2 = firstView;
        this.flags = secondView;
        this.names = thirdView;
        this.callback = button;
    }
}
