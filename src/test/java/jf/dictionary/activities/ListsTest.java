/*
 * Tests the history and favourites lists over rows stored beforehand through their handlers. A row
 * opens its word on a new home screen, newest first. Entries can be removed one at a time or all
 * at once, each only after the confirmation dialog's positive button. The list, the empty-state
 * view and the count in the title must follow the stored data.
 */
package jf.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jf.dictionary.R;
import jf.dictionary.Screens;
import jf.dictionary.adapter.Favorite;
import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.adapter.History;
import jf.dictionary.adapter.HistoryHandler;
import jf.dictionary.adapter.SearchResults;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * Clicks OK on the most recent dialog and runs the posted work, so the deletion has taken
     * effect before the assertions.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * A row opens the home activity with WORD_DATA set to true, and the word details travel as
     * extras.
     */
    private static Intent startedWord() {
        Intent word = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JFactivity.class.getName(), word.getComponent().getClassName());
        assertTrue(word.getBooleanExtra("WORD_DATA", false));
        return word;
    }

    @Test
    public void historyOpensAWordOnTheHomeScreenAndIsClearedAfterConfirmation() {
        HistoryHandler handler = new HistoryHandler(RuntimeEnvironment.getApplication());
        handler.addHistory(new History("zebra", "n. a wild animal"));
        // The rows are stored before the screen opens, so the screen reads them when it starts.
        handler.addHistory(new History("happy", "adj. hlim"));
        JFHistory history = screens.open(JFHistory.class, null);
        ListView list = history.findViewById(R.id.listViewHistory);
        assertEquals(2, list.getCount());
        assertTrue(title(history).endsWith(" (2)"));

        assertEquals("happy", ((SearchResults) list.getItemAtPosition(0)).getWord()); // newest first
        list.performItemClick(null, 0, 0);
        Intent word = startedWord();
        assertEquals("happy", word.getStringExtra("WORD_THU"));
        // The synonyms do not appear in the stored row, so the home intent carries details looked
        // up from the dictionary, not only the stored text.
        assertEquals("glad, cheerful", word.getStringExtra("WORD_SYNONYM"));
        // Opening a word closes the history screen, which is why the clear check uses a new one.
        assertTrue(history.isFinishing());

        JFHistory again = screens.open(JFHistory.class, null);
        shadowOf(again).clickMenuItem(R.id.menu_clear_history);
        confirm();
        assertEquals(0, handler.getHistoryCount());
        assertEquals(View.GONE, again.findViewById(R.id.listViewHistory).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.textViewHistory).getVisibility());
        // With no rows, the title loses its count in parentheses.
        assertFalse(title(again).contains("("));
    }

    @Test
    public void favouritesOpenAWordAndAreRemovedOneByOneOrAllAtOnce() {
        FavoritesHandler handler = new FavoritesHandler(RuntimeEnvironment.getApplication());
        handler.addFavorite(new Favorite("zebra", "n. a wild animal"));
        handler.addFavorite(new Favorite("happy", "adj. hlim"));
        handler.addFavorite(new Favorite("quiet", "adj. making little or no noise."));
        JFfavorites favorites = screens.open(JFfavorites.class, null);
        ListView list = favorites.findViewById(R.id.listViewFavorites);
        assertEquals(3, list.getCount());

        // Row 0 is "quiet", the last one added.
        list.performItemClick(null, 0, 0); // newest first
        assertEquals("quiet", startedWord().getStringExtra("WORD_THU"));

        favorites = screens.open(JFfavorites.class, null);
        list = favorites.findViewById(R.id.listViewFavorites);
        // Row 1 is read before the long click, since after removal that position holds a different
        // entry.
        Favorite removed = (Favorite) list.getItemAtPosition(1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirm();
        assertEquals(2, list.getCount());
        assertFalse(handler.checkExist(removed.getWord(), removed.getDesc()));
        // The title count follows the removal, from 3 down to 2.
        assertTrue(title(favorites).endsWith(" (2)"));

        shadowOf(favorites).clickMenuItem(R.id.menu_clear_favorites);
        confirm();
        assertEquals(0, handler.getFavoriteCount());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorites_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
