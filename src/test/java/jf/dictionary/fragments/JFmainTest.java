/*
 * Robolectric tests of the dictionary search on the home fragment JFmain: meaning, synonyms and
 * antonyms, favorites, history, speech, the not-found message, clearing back to the home view, and
 * the route to settings. setUp starts LocalServer, shuts down the shared TTSHelper, builds one
 * JFactivity, takes the JFmain from content_main and reports the text-to-speech engine ready, so
 * every test begins on a home screen that can speak. Results arrive asynchronously, so tests poll
 * with waitFor, and tearDown destroys the activity and resets night mode.
 */
package jf.dictionary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.function.BooleanSupplier;

import jf.dictionary.R;
import jf.dictionary.activities.JFactivity;
import jf.dictionary.activities.JFsetting;
import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.adapter.HistoryHandler;
import jf.dictionary.ui.TTSHelper;
import jf.dictionary.ui.Theme;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class JFmainTest {

    private ActivityController<JFactivity> controller;
    /**
     * Read through its package-visible fields, which the tests use in place of finding views by
     * id.
     */
    private JFmain home;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        TTSHelper.getInstance(RuntimeEnvironment.getApplication()).shutdown();
        controller = Robolectric.buildActivity(JFactivity.class).setup();
        ShadowLooper.idleMainLooper();
        home = (JFmain) controller.get().getSupportFragmentManager().findFragmentById(R.id.content_main);
        // The text-to-speech engine reports that it is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Up to 200 rounds of a 10 ms sleep and an idle, about 2 seconds, then the condition must
     * hold; idleMainLooper runs only tasks already due and never moves the clock forward.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Null when no engine exists yet; otherwise the text most recently passed to speak on the
     * latest engine.
     */
    private static String lastSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void searchShowsMeaningSynonymsAntonymsStarsSpeaksAndRecordsHistory() throws Exception {
        home.searchbox.setText("happy");
        home.getView().findViewById(R.id.search_button).performClick();
        // The meaning card shows once the lookup is done; the checks below read what that same
        // result filled in.
        waitFor(() -> home.cardView.getVisibility() == View.VISIBLE);

        assertTrue(home.mean.getText().toString().startsWith("happy"));
        assertEquals(View.VISIBLE, home.synonymView.getVisibility());
        assertTrue(((TextView) home.synonymView).getText().toString().contains("glad"));
        assertEquals(View.VISIBLE, home.antonymView.getVisibility());
        assertTrue(((TextView) home.antonymView).getText().toString().contains("sad"));
        // The home scroll view stays hidden while a result is shown.
        assertEquals(View.GONE, home.homeScrollView.getVisibility());
        // The search is written to history, with the newest entry at index 0.
        assertEquals("happy", new HistoryHandler(home.requireContext()).getAllHistory().get(0).getHword());

        FavoritesHandler favorites = new FavoritesHandler(home.requireContext());
        // The star adds the word on the first click and removes it on the second; checkExist takes
        // both the word and the fragment's shareMessage.
        home.favorite.performClick();
        assertTrue(favorites.checkExist("happy", home.shareMessage));
        home.favorite.performClick();
        assertFalse(favorites.checkExist("happy", home.shareMessage));

        // The speaker speaks the headword alone.
        home.speaker.performClick();
        assertEquals("happy", lastSpoken());
    }

    @Test
    public void unknownWordIsSpokenAsNotFound() throws Exception {
        home.searchbox.setText("qwertyuiop");
        home.getView().findViewById(R.id.search_button).performClick();
        // An unknown word shows no card; the result is seen only through the spoken not-found
        // sentence, which names the word.
        waitFor(() -> "No definition found for qwertyuiop, in JF dictionary".equals(lastSpoken()));
        assertEquals(View.GONE, home.cardView.getVisibility());
    }

    @Test
    public void wordWithoutSynonymsOrAntonymsHidesThoseRowsAndClearGoesBackHome() throws Exception {
        home.searchbox.setText("acre");
        home.getView().findViewById(R.id.search_button).performClick();
        waitFor(() -> home.cardView.getVisibility() == View.VISIBLE);
        // With neither synonyms nor antonyms both rows are hidden entirely, not left empty.
        assertEquals(View.GONE, home.synonymView.getVisibility());
        assertEquals(View.GONE, home.antonymView.getVisibility());

        // Clear resets the screen: result card hidden, home scroll view back and search box
        // emptied.
        home.getView().findViewById(R.id.clear_button).performClick();
        assertEquals(View.GONE, home.cardView.getVisibility());
        assertEquals(View.VISIBLE, home.homeScrollView.getVisibility());
        assertEquals("", home.searchbox.getText().toString());
    }

    @Test
    public void menuButtonOpensSettingsThroughTheThemeTrampoline() {
        // The menu button starts the Theme activity instead of JFsetting, and that intent is then
        // run in a real Theme activity.
        home.getView().findViewById(R.id.menu_button).performClick();
        Intent trampoline = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Theme.class.getName(), trampoline.getComponent().getClassName());

        ActivityController<Theme> theme = Robolectric.buildActivity(Theme.class, trampoline).setup();
        // Theme forwards to JFsetting and finishes itself at once.
        assertEquals(JFsetting.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(theme.get().isFinishing());
    }
}
