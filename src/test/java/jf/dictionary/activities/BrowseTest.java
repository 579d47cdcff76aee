/*
 * Tests the browsing screens against the bundled word data. A letter leads to its word list, which
 * can be filtered and then opened to a word's detail. The random word screen saves and unsaves a
 * favourite and speaks its word. Text selected in another app is looked up by its first word. Each
 * check reads the widgets the user would see, and favourites are checked through a separate
 * FavoritesHandler on the same store.
 */
package jf.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

import jf.dictionary.R;
import jf.dictionary.Screens;
import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.adapter.SearchResults;
import jf.dictionary.ui.Lookup;
import jf.dictionary.ui.TTSHelper;

/**
 * Every screen is opened through the Screens rule, so each activity is destroyed after its test.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Rule
    public final Screens screens = new Screens();

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the adapter's items, not the views, so rows not yet laid out are included.
     */
    private static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) words.add(((SearchResults) list.getItemAtPosition(i)).getWord());
        return words;
    }

    @Test
    public void letterListsItsWordsFiltersThemAndOpensAWordWithItsStar() {
        // Drawer position 2 opens the alphabet grid. In that grid, index 16 is the letter Q, the
        // seventeenth letter counting from 0, which is why the list below holds only q-words.
        JFactivity home = screens.open(JFactivity.class, new Intent().putExtra("DRAWER_POSITION", 2));
        GridView letters = home.findViewById(R.id.content_main).findViewById(R.id.grid);
        letters.performItemClick(null, 16, 16);
        Intent byLetter = started();
        assertEquals(JFalphabetsList.class.getName(), byLetter.getComponent().getClassName());

        JFalphabetsList list = screens.open(JFalphabetsList.class, byLetter);
        ListView rows = list.findViewById(R.id.listView1);
        assertEquals(List.of("queen", "question", "queue", "quick", "quiet", "quilt", "quit", "quiz"), words(rows));
        ((EditText) list.findViewById(R.id.search)).setText("UI");
        assertEquals(List.of("quick", "quiet", "quilt", "quit", "quiz"), words(rows));

        // Position 1 of the filtered list is "quiet", the second of quick, quiet, quilt, quit,
        // quiz.
        rows.performItemClick(null, 1, 1);
        JFwordDetail detail = screens.open(JFwordDetail.class, started());
        assertEquals("quiet", ((TextView) detail.findViewById(R.id.word_thu)).getText().toString());
        String meaning = ((TextView) detail.findViewById(R.id.word_definition)).getText().toString();
        assertEquals("adj. making little or no noise.", meaning);
        assertEquals("calm, silent", ((TextView) detail.findViewById(R.id.word_synonym)).getText().toString());

        FavoritesHandler favorites = new FavoritesHandler(detail);
        // The star toggles: the first click stores the word with its meaning, the second removes
        // it.
        detail.findViewById(R.id.favButton).performClick();
        assertTrue(favorites.checkExist("quiet", meaning));
        detail.findViewById(R.id.favButton).performClick();
        assertFalse(favorites.checkExist("quiet", meaning));
    }

    @Test
    public void randomWordShowsAnEntryWhoseStarKeepsItAndSpeaksItsWord() {
        // Shuts down the shared speech helper so that the speak button below creates a new engine,
        // which the test can then reach as the last TextToSpeech instance.
        TTSHelper.getInstance(RuntimeEnvironment.getApplication()).shutdown();
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        JFrandom random = screens.open(JFrandom.class, null);
        String entry = ((TextView) random.findViewById(R.id.entry)).getText().toString();
        assertTrue(entry.startsWith("Random Word"));
        // The entry reads "Random Word", the word, " : " and the meaning. "Random Word quiet :
        // adj. calm" gives the word "quiet" and the meaning "adj. calm".
        String word = entry.substring("Random Word".length()).trim().split(" : ")[0];
        String meaning = entry.substring(entry.indexOf(" : ") + 3);

        FavoritesHandler favorites = new FavoritesHandler(random);
        random.findViewById(R.id.favButton).performClick();
        assertTrue(favorites.checkExist(word, meaning));
        random.findViewById(R.id.favButton).performClick();
        assertFalse(favorites.checkExist(word, meaning));

        random.findViewById(R.id.speak_btn).performClick(); // starts the engine, which then reports ready
        // Robolectric's engine never reports ready by itself, so the test delivers SUCCESS by hand
        // before the second click can speak.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        random.findViewById(R.id.speak_btn).performClick();
        assertEquals(word, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void selectedTextIsLookedUpByItsFirstWordOrReportedMissing() {
        // The selected text "Zebras, running" yields exactly one result, "zebra", so only its
        // first word is looked up and it matches the singular entry.
        JFlookUp found = screens.open(JFlookUp.class, new Intent(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "Zebras, running"));
        ListView list = found.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("zebra", ((Lookup) list.getItemAtPosition(0)).getThu());
        assertEquals(View.GONE, found.findViewById(R.id.noWordLayout).getVisibility());

        JFlookUp missing = screens.open(JFlookUp.class, new Intent(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "qwxzv"));
        assertEquals(0, ((ListView) missing.findViewById(R.id.listView)).getCount());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.noWordLayout).getVisibility());
        // A word with no match gives an empty list and a visible message whose text ends with the
        // word searched for.
        assertTrue(((TextView) missing.findViewById(R.id.nowordText)).getText().toString().endsWith("qwxzv"));
    }
}
