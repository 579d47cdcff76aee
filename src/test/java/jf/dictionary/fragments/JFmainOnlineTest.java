/*
 * Robolectric tests drive the home fragment JFmain inside JFactivity against LocalServer, which is
 * started before each test and stopped in one test to force a failed call. Each test opens
 * activities through open, which records the controller so tearDown can pause, stop and destroy
 * every one of them. Searches go through lookUp, and answers that arrive later are awaited by
 * waitFor, which alternates real sleeps with advancing the main looper's clock. Assertions read
 * JFmain's package-visible fields directly, along with shared preferences, the clipboard, the
 * text-to-speech shadow and the quotes database.
 */
package jf.dictionary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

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
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jf.dictionary.R;
import jf.dictionary.activities.JFactivity;
import jf.dictionary.ui.QuotesDbHelper;
import jf.dictionary.ui.TTSHelper;
import localserver.LocalServer;

/** The home screen's online parts, with the local stand-in of the app's servers running. */
@RunWith(RobolectricTestRunner.class)
public class JFmainOnlineTest {

    /**
     * Every activity opened in a test, in opening order; in the top-searches test index 1 is the
     * second home screen.
     */
    private final List<ActivityController<JFactivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, because opening the home screen alone brings in
        // the top searches, the banner and the quote.
        LocalServer.start();
        // TTSHelper is reached through getInstance, so its state can carry across tests; shutting
        // it down first lets the next opened activity set up its own engine, which the tests then
        // fetch from ShadowTextToSpeech.
        TTSHelper.getInstance(RuntimeEnvironment.getApplication()).shutdown();
    }

    @After
    public void tearDown() {
        for (ActivityController<JFactivity> controller : controllers) {
            // Torn down in opening order, so no activity from this test keeps running into the
            // next.
            controller.pause().stop().destroy();
        }
        // Night mode is a process-wide static setting, so it is put back to off for the following
        // test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private JFmain open() {
        // setup runs the activity through create, start, postCreate, resume and making it visible.
        ActivityController<JFactivity> controller = Robolectric.buildActivity(JFactivity.class).setup();
        controllers.add(controller);
        // Idling the main looper runs posted work such as pending fragment transactions, so
        // content_main holds its fragment when read.
        ShadowLooper.idleMainLooper();
        // The cast fails with ClassCastException if the default section is not JFmain.
        return (JFmain) controller.get().getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Waits for the server's answers, letting the main looper's clock run for the animations. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds: about 3 seconds of real sleep and 15 seconds of looper time before
        // the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // idleFor moves the paused main looper's clock forward and runs delayed tasks as they
            // fall due, which animations and delayed posts need.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void lookUp(JFmain home, String word) throws InterruptedException {
        home.searchbox.setText(word);
        home.getView().findViewById(R.id.search_button).performClick();
        // Done only when the AI button row is visible and the example text contains the word, so
        // both the dictionary result and the server's example have arrived.
        waitFor(() -> home.aiButtonLayout.getVisibility() == View.VISIBLE && home.example.getText().toString().contains(word));
    }

    @Test
    public void lookedUpWordGetsAnExampleSentenceFromTheServerThatSpeaksAndCopies() throws Exception {
        JFmain home = open();
        // The engine's readiness is reported by hand through the shadow's init listener before the
        // lookup, so the later tap on the example can speak.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        lookUp(home, "happy");

        // finalExample must contain the word in double quotes; the shown text is finalExample plus
        // a space and a fixed suffix, which both speaking and copying leave out.
        assertTrue(home.finalExample.contains("\"happy\""));
        assertEquals(home.finalExample + " \uD83D\uDD0A", home.example.getText().toString());
        home.cvExample.performClick();
        assertEquals(home.finalExample, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // A long press copies finalExample, without the suffix, as the clipboard's first item.
        home.cvExample.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) home.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(home.finalExample, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void definitionButtonShowsTheEnglishDefinitionAsAList() throws Exception {
        JFmain home = open();
        lookUp(home, "happy");
        home.getView().findViewById(R.id.ai_definition_button).performClick();
        waitFor(() -> home.example.getText().toString().startsWith("\u2022 happy: an English word of 5 letters."));
        // Splitting on the marker gives one leading piece plus one per marker, so 4 pieces minus 1
        // means exactly three definitions.
        assertEquals(3, home.example.getText().toString().split("\u2022").length - 1);
    }

    @Test
    public void failedCallShowsTheRetryCardAndRetryFillsTheCardOnceTheServerRuns() throws Exception {
        JFmain home = open();
        // Stopping the server only after the home screen has opened makes just this search fail.
        LocalServer.stop();
        home.searchbox.setText("happy");
        home.getView().findViewById(R.id.search_button).performClick();
        waitFor(() -> home.cardRetry.getVisibility() == View.VISIBLE);
        // On failure the retry card takes the place of the example card.
        assertEquals(View.GONE, home.cvExample.getVisibility());

        LocalServer.start();
        // Retry repeats the request, so restarting the server is enough for the example to fill in
        // and the retry card to hide.
        home.retryButton.performClick();
        waitFor(() -> home.example.getText().toString().contains("happy"));
        assertEquals(View.GONE, home.cardRetry.getVisibility());
        assertEquals(View.VISIBLE, home.cvExample.getVisibility());
    }

    @Test
    public void topSearchesListTheWordsMostAskedFirstATapLooksOneUpAndTheSettingHidesThem() throws Exception {
        // The first home screen only records searches: angel once and brave twice.
        JFmain first = open();
        lookUp(first, "angel");
        lookUp(first, "brave");
        lookUp(first, "brave");

        // A second home screen loads the top searches as it opens, so the counts from the first
        // must already be stored by the server.
        JFmain home = open();
        // Chips read as word, middle dot, count; brave · 2 must come before angel · 1, ordering by
        // count with the highest first.
        waitFor(() -> chips(home).contains("brave · 2") && chips(home).contains("angel · 1"));
        assertTrue(chips(home).indexOf("brave · 2") < chips(home).indexOf("angel · 1"));
        // The loaded list is also cached in jf_settings under top_ai_searches_cache.
        assertTrue(home.requireContext().getSharedPreferences("jf_settings", 0)
                .getString("top_ai_searches_cache", "").contains("brave"));

        // Chip text indexes equal flexbox child indexes, since chips reads the children in order.
        home.topAiSearchesFlexbox.getChildAt(chips(home).indexOf("brave · 2")).performClick();
        waitFor(() -> home.cardView.getVisibility() == View.VISIBLE);
        assertTrue(home.mean.getText().toString().startsWith("brave"));

        // Setting top_ai_searches to 0 and cycling pause and resume on the second activity shows
        // the setting is read again on resume and hides the whole section.
        home.requireContext().getSharedPreferences("jf_settings", 0).edit().putInt("top_ai_searches", 0).apply();
        controllers.get(1).pause().resume();
        assertEquals(View.GONE, home.getView().findViewById(R.id.top_ai_searches_layout).getVisibility());
    }

    /**
     * Collects chip texts in child order; a null flexbox gives an empty list, so waitFor can poll
     * before the view exists.
     */
    private static List<String> chips(JFmain home) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; home.topAiSearchesFlexbox != null && i < home.topAiSearchesFlexbox.getChildCount(); i++) {
            texts.add(((TextView) home.topAiSearchesFlexbox.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void bannerOfTheSeasonNamedByTheServersConfigShowsInTheToolbar() throws Exception {
        open();
        ImageView banner = controllers.get(0).get().findViewById(R.id.toolbar_banner);
        // The image comes in after the activity opens, so the banner is awaited until it is
        // visible and has a drawable.
        waitFor(() -> banner.getVisibility() == View.VISIBLE && banner.getDrawable() != null);
        // The config's christmas_version of 2 must have been saved in the banner_config
        // preferences.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("banner_config", 0)
                .getInt("christmas_version", 0));
    }

    @Test
    public void quoteDialogShowsAQuoteFromTheDatabaseWhenOnAndNothingWhenOff() {
        // random_quote 0 turns the dialog off, so opening the screen shows no dialog at all.
        RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", 0).edit().putInt("random_quote", 0).apply();
        open();
        assertNull(ShadowDialog.getLatestDialog());

        // With random_quote set to 1 a second activity is opened, and its dialog must be showing.
        RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", 0).edit().putInt("random_quote", 1).apply();
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String quote = ((TextView) dialog.findViewById(R.id.tvDialogQuote)).getText().toString();
        // The shown text is matched with a bound parameter, so quotes holding quote marks still
        // match; a count of 1 means it equals exactly one stored quote.
        try (Cursor cursor = QuotesDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM quotes WHERE quote = ?", new String[]{quote})) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
        }
    }
}
