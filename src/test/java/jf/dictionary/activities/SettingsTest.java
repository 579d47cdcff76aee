/*
 * Drives the settings screen end to end: the theme palette and custom colours, font and font size,
 * the on/off switches, and the game-profile actions (lock, rename, delete, leaderboard photo) that
 * write to Firebase. Each test starts from an empty database root and seeds a player with player()
 * where it needs one. It then acts through click(), answer() and the dialog helpers, and checks
 * both the jf_settings preferences and the database paths. Every action is followed by idling the
 * main looper, and database work that finishes later is awaited with the polling waitFor().
 */
package jf.dictionary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.slider.Slider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jf.dictionary.R;
import jf.dictionary.auth.AuthManager;
import jf.dictionary.ui.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The screen opened by open(); tearDown destroys it only when a test has opened one.
     */
    private ActivityController<JFsetting> controller;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Empties the whole database, so entries from an earlier test cannot make a name look
        // taken.
        FirebaseDatabase.getInstance().getReference().removeValue();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private JFsetting open() {
        controller = Robolectric.buildActivity(JFsetting.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private void click(int id) {
        // Clicks on the current screen, then runs whatever the click posted, so any dialog it
        // opens is already showing.
        controller.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens a row's dialog, types into its input and presses its positive button. */
    private Dialog answer(int row, String text) {
        click(row);
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.dialogInput)).setText(text);
        clickIn(dialog, R.id.buttonPositive);
        return dialog;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 10 ms intervals, about two seconds, idling the main looper each
        // time so callbacks from background threads are delivered. The final assertion fails the
        // test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Object read(String path) {
        Task<DataSnapshot> task = FirebaseDatabase.getInstance().getReference(path).get();
        ShadowLooper.idleMainLooper();
        // getResult relies on the task having completed while the looper was idled; the value is
        // null when nothing is stored at the path.
        return task.getResult().getValue();
    }

    /**
     * The four game boards whose all-time entries are renamed, removed or updated together.
     */
    private static final String[] TREES = {"leaderboard", "quiz_leaderboard", "wordsearch_leaderboard", "wordconnect_leaderboard"};

    private static void entry(String path, String name, String playerId) {
        Map<String, Object> value = new HashMap<>();
        value.put("name", name);
        value.put("player_id", playerId);
        // Every seeded entry has a score of 10, which lets the rename test check that the score
        // moves with the entry.
        value.put("total_score", 10L);
        value.put("photo_url", "https://photos.example/" + name);
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** A player with entries in every game's all-time board, a past week's board and a profile. */
    private void player(String name, String key, String id) {
        // commit() writes synchronously, so a screen opened afterwards reads this player.
        prefs.edit().putString("player_name", name).putString("player_name_key", key).putString("player_id", id).commit();
        for (String tree : TREES) entry(tree + "/alltime/" + key, name, id);
        // A single weekly-board entry, which the delete test expects to disappear together with
        // the whole weekly tree.
        entry("leaderboard/weekly/2026-W01/" + key, name, id);
        entry("player_profiles/" + id + "/basic_info", name, id);
    }

    private String started() {
        // Throws if no activity has been started since the last call, because
        // getNextStartedActivity then returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void presetPaletteAndCustomColoursAreSavedAndRestartTheApp() {
        open();
        click(R.id.themeChooserRow);
        Dialog palette = dialog();
        RecyclerView grid = palette.findViewById(R.id.paletteGrid);
        // The palette grid creates view holders only once it is measured and laid out; without
        // this, position 2 would have no holder to click. 600 by 2000 pixels is enough room for
        // the third cell.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 2000);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        clickIn(palette, R.id.paletteApplyButton);
        // A new ThemeManager reads what was saved, so these checks go through stored values rather
        // than the dialog's state.
        ThemeManager themes = new ThemeManager(controller.get());
        String chosen = themes.getPresetPalettes().get(2).getId();
        assertEquals(chosen, themes.getSelectedPaletteId());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JFactivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // Starting the home screen from the restart intent checks that the saved palette colours
        // its toolbar gradient.
        ActivityController<JFactivity> home = Robolectric.buildActivity(JFactivity.class, restart).setup();
        GradientDrawable toolbar = (GradientDrawable) home.get().findViewById(R.id.toolbar).getBackground();
        assertArrayEquals(themes.getToolbarGradientColors(), toolbar.getColors());
        home.pause().stop().destroy();

        // The first settings screen finished itself; it is destroyed and a new one is opened for
        // the custom-colour part.
        controller.pause().stop().destroy();
        open();
        click(R.id.themeChooserRow);
        palette = dialog();
        clickIn(palette, R.id.customPrimaryButton);
        Dialog picker = dialog();
        EditText hex = picker.findViewById(R.id.editTextHexColor);
        hex.setText("#123456");
        // Robolectric does not move focus, so the focus-lost callback is called directly to make
        // the picker take the typed hex value.
        hex.getOnFocusChangeListener().onFocusChange(hex, false);
        clickIn(picker, R.id.colorPickerOk);
        clickIn(palette, R.id.paletteApplyButton);
        // #123456 with full alpha added is 0xFF123456; choosing a custom colour switches the
        // palette id to "custom".
        assertEquals(0xFF123456, new ThemeManager(controller.get()).getPrimaryColor());
        assertEquals("custom", new ThemeManager(controller.get()).getSelectedPaletteId());
    }

    @Test
    public void fontAndFontSizeAreSaved() {
        open();
        click(R.id.fontchooser);
        Dialog fonts = dialog();
        clickIn(fonts, R.id.font_arial);
        clickIn(fonts, R.id.save);
        assertEquals("VNT Arial", prefs.getString("font_name", null));

        click(R.id.fontsizechooser);
        Dialog sizes = dialog();
        Slider slider = sizes.findViewById(R.id.slider);
        // One right-arrow key press moves the slider one step above its starting size.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int size = (int) slider.getValue();
        assertTrue(size > 22);
        // The label shows the size as a percentage of 22. For example, a size of 23 gives 23 / 22
        // × 100 = 104.5…, which rounds to "105%".
        assertEquals(Math.round(size / 22.0 * 100) + "%", ((TextView) sizes.findViewById(R.id.font_percentage)).getText().toString());
        clickIn(sizes, R.id.apply);
        assertEquals(size, prefs.getInt("font_size", 0));
    }

    @Test
    public void togglesAreStoredSpeechSettingsOpenAndTheThemeSwitchReopensSettings() {
        open();
        click(R.id.chkquote);
        click(R.id.chkAiSearches);
        // Reading with a default of 1 means the test passes only if the switches actually wrote 0.
        assertEquals(0, prefs.getInt("random_quote", 1));
        assertEquals(0, prefs.getInt("top_ai_searches", 1));

        click(R.id.tts_settings_row);
        assertEquals("com.android.settings.TTS_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        click(R.id.chkthemes);
        // Turning on the theme switch stores 1, then reopens the settings screen and finishes the
        // current one.
        assertEquals(1, prefs.getInt("theme", 0));
        assertEquals(JFsetting.class.getName(), started());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void lockNeedsAPlayerNameAndIsWrittenToTheProfile() {
        open();
        SwitchCompat lock = controller.get().findViewById(R.id.chkLockProfile);
        click(R.id.chkLockProfile);
        // With no player name the switch is turned back off and nothing is stored; -1 is the
        // default returned for an absent key.
        assertFalse(lock.isChecked());
        assertEquals(-1, prefs.getInt("profile_locked", -1));

        player("Ann", "ann", "p-ann");
        click(R.id.chkLockProfile);
        assertTrue(lock.isChecked());
        assertEquals(1, prefs.getInt("profile_locked", 0));
        // The lock is also written to the player's profile in the database, as a boolean.
        assertEquals(true, read("player_profiles/p-ann/basic_info/profile_locked"));
    }

    @Test
    public void nameChangeRenamesTheLeaderboardEntryThenWaitsADay() throws InterruptedException {
        player("Ann", "ann", "p-ann");
        open();
        // "Ann  Lee", typed with two spaces, is saved as the name "Ann Lee" and the key "annlee",
        // in lower case with the spaces removed, as the assertions below show.
        answer(R.id.username_row, "Ann  Lee");
        // The rename completes asynchronously; the test waits for the new key to reach preferences
        // before checking the database.
        waitFor(() -> "annlee".equals(prefs.getString("player_name_key", null)));

        assertEquals("Ann Lee", prefs.getString("player_name", null));
        for (String tree : TREES) {
            assertEquals("Ann Lee", read(tree + "/alltime/annlee/name"));
            assertEquals(10L, read(tree + "/alltime/annlee/total_score"));
            // The old key's entries are gone from every tree, so the rename moves entries rather
            // than copying them.
            assertNull(read(tree + "/alltime/ann"));
        }
        assertEquals("annlee", read("player_profiles/p-ann/basic_info/name_key"));
        long changed = prefs.getLong("last_username_change_time", 0);
        // The change time must be recent, within one minute, for the day-long wait checked next.
        assertTrue(System.currentTimeMillis() - changed < 60_000);

        click(R.id.username_row);
        assertEquals("Username Change Limited", ((TextView) dialog().findViewById(R.id.dialogTitle)).getText().toString());
        // Right after a change, the remaining wait is shown as 23 hours and 59 minutes.
        assertTrue(((TextView) dialog().findViewById(R.id.dialogMessage)).getText().toString().contains("23 hours and 59 minutes"));

        // Moving the change time back by 24 hours (86,400,000 ms) ends the wait, so the row opens
        // the rename dialog again.
        prefs.edit().putLong("last_username_change_time", changed - 24 * 3600_000L).commit();
        click(R.id.username_row);
        assertEquals("Change Game Username", ((TextView) dialog().findViewById(R.id.dialogTitle)).getText().toString());
    }

    @Test
    public void capitalisationChangeRenamesEntriesWithoutAddingScorelessOnesToThisMonthsBoards() throws InterruptedException {
        player("Ann", "ann", "p-ann");
        open();
        // Only the capitalisation changes, so the key stays "ann" and the entries are updated in
        // place.
        answer(R.id.username_row, "ANN");
        waitFor(() -> "ANN".equals(prefs.getString("player_name", null)));
        for (String tree : TREES) {
            assertEquals("ANN", read(tree + "/alltime/ann/name"));
            // No monthly node is created, so renaming does not write scoreless entries into the
            // monthly boards.
            assertNull(read(tree + "/monthly"));
        }
    }

    @Test
    public void nameChangeIsRefusedForTakenSameOrInvalidNames() throws InterruptedException {
        player("Ann", "ann", "p-ann");
        // Bob's entry makes "BOB" a taken name; its refusal shows that names are compared by key,
        // regardless of case.
        entry("leaderboard/alltime/bob", "Bob", "p-bob");
        open();
        // In order: a name taken by another player, the player's own name, and a name with a
        // letter outside the allowed set. Each is paired with the toast expected for it.
        String[] names = {"BOB", "Ann", "Anné"};
        String[] refusals = {"This name is already taken. Try another!", "This is already your username!",
                "Only letters, numbers, spaces, dash (-) and underscore (_) allowed"};
        for (int i = 0; i < names.length; i++) {
            Dialog rename = answer(R.id.username_row, names[i]);
            String refusal = refusals[i];
            waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
            // A refused dialog stays open, so it is dismissed before the next answer opens a new
            // one.
            rename.dismiss();
        }
        assertEquals("Ann", prefs.getString("player_name", null));
        // Zero means no change time was ever recorded, so none of the refusals started the one-day
        // wait.
        assertEquals(0, prefs.getLong("last_username_change_time", 0));
        assertEquals("Bob", read("leaderboard/alltime/bob/name"));
    }

    @Test
    public void deleteGameDataNeedsTheWordDeleteThenRemovesThePlayer() throws InterruptedException {
        player("Ann", "ann", "p-ann");
        open();
        Dialog confirm = answer(R.id.delete_game_data_row, "remove");
        // A word other than DELETE is refused at once with a toast, and the player is left in
        // place.
        assertEquals("Please type DELETE to confirm", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", prefs.getString("player_name", null));

        ((EditText) confirm.findViewById(R.id.dialogInput)).setText(" delete ");
        clickIn(confirm, R.id.buttonPositive);
        // The test waits for player_id to leave preferences as the sign that deletion has
        // finished.
        waitFor(() -> !prefs.contains("player_id"));
        assertNull(prefs.getString("player_name", null));
        for (String tree : TREES) assertNull(read(tree + "/alltime/ann"));
        // The whole weekly tree is gone, since the seeded player held its only entry.
        assertNull(read("leaderboard/weekly"));
        assertNull(read("player_profiles/p-ann"));
    }

    @Test
    public void photoOnLeaderboardsIsRemovedAndPutBack() throws InterruptedException {
        player("Ann", "ann", "p-ann");
        // Signed in (the sign-in screen itself is the account tests' path) with a saved photo.
        String claims = Base64.encodeToString("{\"sub\":\"1001\",\"name\":\"Ann\"}".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h." + claims + ".s", null));
        ShadowLooper.idleMainLooper();
        // The photo URL is written straight into AuthManager's preferences, so a saved photo
        // exists without going through the sign-in screen.
        AuthManager.getInstance(RuntimeEnvironment.getApplication()).prefs.edit()
                .putString("auth_photo_url", "https://photos.example/me").commit();
        JFsetting settings = open();
        // With a signed-in user and a saved photo, the photo row is shown.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.showLeaderboardPhotoRow).getVisibility());

        click(R.id.leaderboardPhotoSwitch);
        // Switching off removes photo_url from the player's all-time entry and stores false for
        // the preference.
        waitFor(() -> read("leaderboard/alltime/ann/photo_url") == null);
        assertFalse(prefs.getBoolean("show_photo_on_leaderboard", true));

        click(R.id.leaderboardPhotoSwitch);
        // Switching back on writes the saved auth photo URL back into the entry.
        waitFor(() -> "https://photos.example/me".equals(read("leaderboard/alltime/ann/photo_url")));
    }
}
