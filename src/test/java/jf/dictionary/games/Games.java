/*
 * Gives the game, leaderboard and profile tests a common base, where a JUnit rule opens activities
 * and every test begins with the whole database tree deleted. The static helpers write to and read
 * from Firebase Realtime Database and then run the main looper, so listeners and task results have
 * landed before the test looks at them. Other helpers read a screen's private fields by
 * reflection, reach views in the latest dialog that is still showing, and put the player's
 * identity into the app's "jf_settings" preferences.
 */
package jf.dictionary.games;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jf.dictionary.Screens;

/**
 * Shared steps of the game, leaderboard and profile tests: each starts from an empty database and
 * ends its screens; the in-memory database and dialogs.
 */
abstract class Games {

    /**
     * Subclasses open their activities through this rule as screens.open(class, intent).
     */
    @Rule
    public final Screens screens = new Screens();

    @Before
    public void startFromAnEmptyDatabase() {
        // JUnit runs this before any @Before of a subclass, so a subclass setUp always sees the
        // empty tree.
        clearDatabase();
    }

    /** A field of the screen's own state, read to know where a player would touch. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A player who has chosen a name before. */
    static void named() {
        // apply() updates the in-memory preferences at once, so the screen opened next in the same
        // test already reads this player.
        prefs().edit().putString("player_id", "p-me").putString("player_name", "Mimi")
                .putString("player_name_key", "mimi").apply();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
    }

    /** The database stand-in keeps one tree per process: each test starts from an empty one. */
    static void clearDatabase() {
        // Setting null at the root deletes every path, whichever game or board wrote it.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        ShadowLooper.idleMainLooper();
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        ShadowLooper.idleMainLooper();
    }

    static DataSnapshot read(String path) {
        // get() only returns a Task; getResult() on a task that has not completed throws
        // IllegalStateException, so the looper runs in between.
        Task<DataSnapshot> task = FirebaseDatabase.getInstance().getReference(path).get();
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This is null when no dialog was ever shown or the latest one was dismissed, so callers
        // can also check that a dialog has closed.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    static void clickDialog(int id) {
        // Precondition: the latest dialog is showing and holds this id, otherwise this throws
        // NullPointerException.
        dialogView(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(View view) {
        // Only for TextView and its subclasses such as Button and EditText; any other view throws
        // ClassCastException.
        return ((TextView) view).getText().toString();
    }
}
