/*
 * Drives the home screen through user-level paths. It looks up words and reopens them from
 * history, favourites and the widget. It checks toolbar titles, theme handling in dark mode and
 * after a settings change, and when the review prompt is shown. It also covers the tablet layout
 * with a permanent drawer and the handling of an opened push notification. Helpers hide the
 * drawer's header rows and the asynchronous loading of the drawer and of lookup results.
 */
package jf.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.card.MaterialCardView;
import com.parse.ParsePushBroadcastReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jf.dictionary.R;
import jf.dictionary.Screens;
import jf.dictionary.fragments.JFnews;
import jf.dictionary.widget.JFWidgetConfigureActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public final Screens screens = new Screens();

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void clickDrawerRow(JFactivity home, int row) throws InterruptedException {
        // Tablets use a permanent drawer list with its own id, and phones use the sliding one.
        ListView drawer = home.findViewById(home.isPermanentDrawer() ? R.id.drawer_list : R.id.left_drawer);
        // The drawer's entries arrive after the activity starts, so clicks wait until the adapter
        // holds more than its header rows.
        Screens.waitFor(() -> drawer.getAdapter().getCount() > drawer.getHeaderViewsCount());
        int position = row + drawer.getHeaderViewsCount();
        drawer.performItemClick(null, position, drawer.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private static void lookUp(JFactivity home, String word) throws InterruptedException {
        home.<EditText>findViewById(R.id.searchbox).setText(word);
        home.findViewById(R.id.search_button).performClick();
        Screens.waitFor(() -> home.findViewById(R.id.result_card).getVisibility() == View.VISIBLE);
    }

    /** A new home screen started with the intent shows the word with its synonyms and antonyms. */
    private void assertNewHomeShows(Intent intent, String word) throws InterruptedException {
        JFactivity home = screens.open(JFactivity.class, intent);
        Screens.waitFor(() -> home.findViewById(R.id.result_card).getVisibility() == View.VISIBLE);
        assertTrue(home.<TextView>findViewById(R.id.mean).getText().toString().startsWith(word));
        assertTrue(home.<TextView>findViewById(R.id.synonym).getText().toString().contains("glad"));
        assertTrue(home.<TextView>findViewById(R.id.antonym).getText().toString().contains("sad"));
    }

    private static void openFirstRow(Activity list, int listId) {
        ListView rows = list.findViewById(listId);
        // Robolectric's ListView has no child views until populated, and the click passes the
        // first child as the clicked view.
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
    }

    @Test
    public void wordFromHistoryFavouritesOrWidgetShowsOnANewHomeScreen() throws InterruptedException {
        JFactivity home = screens.open(JFactivity.class, new Intent());
        lookUp(home, "happy");
        // Marks "happy" as a favourite so that the favourites list has a row to open later in this
        // test.
        home.findViewById(R.id.favorite).performClick();

        // Drawer row 6 is history and row 5 below is favourites. Opening either one's first row
        // starts a new home screen for "happy".
        clickDrawerRow(home, 6);
        openFirstRow(screens.open(JFHistory.class, nextStarted()), R.id.listViewHistory);
        assertNewHomeShows(nextStarted(), "happy");

        clickDrawerRow(home, 5);
        openFirstRow(screens.open(JFfavorites.class, nextStarted()), R.id.listViewFavorites);
        assertNewHomeShows(nextStarted(), "happy");

        JFWidgetConfigureActivity widget = screens.open(JFWidgetConfigureActivity.class, new Intent());
        widget.<EditText>findViewById(R.id.widget_word_input).setText("happy");
        widget.findViewById(R.id.widget_ok_button).performClick();
        assertNewHomeShows(nextStarted(), "happy");
    }

    @Test
    public void toolbarShowsTheTitleOfTheOpenedScreen() throws InterruptedException {
        JFactivity home = screens.open(JFactivity.class, new Intent());
        clickDrawerRow(home, 0);
        assertEquals(home.getString(R.string.title_fragment_news), home.<Toolbar>findViewById(R.id.toolbar).getTitle().toString());
        // Row 10 opens a different screen first, so the title checked after row 1 is the one set
        // by choosing the main screen again, not the one left over from start.
        clickDrawerRow(home, 10);
        clickDrawerRow(home, 1);
        assertEquals("JF Dictionary", home.<Toolbar>findViewById(R.id.toolbar).getTitle().toString());
    }

    @Test
    public void inDarkThemeTheFavouriteStarStandsOutOnTheCardOffAndOn() throws InterruptedException {
        // Theme 1 in the settings file is written before the screen opens, so the activity starts
        // in dark mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", 0).edit().putInt("theme", 1).commit();
        JFactivity home = screens.open(JFactivity.class, new Intent());
        lookUp(home, "happy");
        ImageView star = home.findViewById(R.id.favorite);
        int card = home.<MaterialCardView>findViewById(R.id.result_card).getCardBackgroundColor().getDefaultColor();
        int drawn = star.getImageTintList().getDefaultColor();
        // The star's tint and the card colour must differ in luminance by more than 0.5 on the 0
        // to 1 scale, or the star would not stand out.
        assertTrue(Math.abs(Color.luminance(drawn) - Color.luminance(card)) > 0.5);
        Drawable off = star.getDrawable();
        star.performClick();
        // Runs a second of main looper time so that the click's posted work, such as an icon
        // change, finishes before the drawable is compared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(off.getConstantState(), star.getDrawable().getConstantState());
        // Only the icon changes between off and on. The tint stays the same, so the contrast
        // checked above still holds.
        assertEquals(drawn, star.getImageTintList().getDefaultColor());
    }

    @Test
    public void darkThemeChosenInSettingsAppliesToTheHomeScreenAfterBack() {
        JFsetting settings = screens.open(JFsetting.class, new Intent());
        // Switching the theme restarts the settings screen. Pressing back on the restarted one
        // starts a new home screen, whose colorBackground must be the dark background.
        settings.findViewById(R.id.chkthemes).performClick();
        JFsetting restarted = screens.open(JFsetting.class, nextStarted());
        restarted.getOnBackPressedDispatcher().onBackPressed();

        JFactivity home = screens.open(JFactivity.class, nextStarted());
        TypedValue background = new TypedValue();
        home.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertEquals(home.getColor(R.color.jf_background_dark), background.data);
    }

    @Test
    public void reviewIsAskedForOnceTheGamesRuleIsMet() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", 0);
        // With no game completions stored, opening the home screen does not record a review time.
        screens.open(JFactivity.class, new Intent());
        assertEquals(0L, prefs.getLong("review_last_shown_time", 0));

        // Five completions meet the rule: the next open records the time and resets the count to
        // 0. The third open leaves that time unchanged.
        prefs.edit().putInt("review_game_completions", 5).commit();
        screens.open(JFactivity.class, new Intent());
        long shown = prefs.getLong("review_last_shown_time", 0);
        assertNotEquals(0L, shown);
        assertEquals(0, prefs.getInt("review_game_completions", -1));

        screens.open(JFactivity.class, new Intent());
        assertEquals(shown, prefs.getLong("review_last_shown_time", 0));
    }

    @Test
    @Config(qualifiers = "sw800dp")
    public void onATabletTheHomeScreenLooksUpAWordAndThePermanentDrawerOpensScreens() throws InterruptedException {
        JFactivity home = screens.open(JFactivity.class, new Intent());
        lookUp(home, "happy");

        clickDrawerRow(home, 0);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof JFnews);
        assertFalse(home.isFinishing());
        clickDrawerRow(home, 3);
        assertEquals(TranslateActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void openedPushShowsTheUpdateScreen() {
        // The broadcast is sent to the app's own package, as an opened Parse push with JSON data.
        // Idling the looper lets the receiver run before the started intent is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, "{\"alert\":\"4.4\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals(JFupdate.class.getName(), nextStarted().getComponent().getClassName());
    }
}
