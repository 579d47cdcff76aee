/*
 * Checks that the favourites store keys entries by word and meaning together. Adding the same pair
 * twice keeps one row, the same word with another meaning adds a second row, and deleting removes
 * only the matching pair.
 */
package jf.dictionary.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesHandlerTest {

    @Test
    public void keepsEachWordAndMeaningOnceUntilDeleted() {
        FavoritesHandler handler = new FavoritesHandler(RuntimeEnvironment.getApplication());
        Favorite apple = new Favorite("apple", "a round fruit");

        handler.addFavorite(apple);
        handler.addFavorite(apple);
        handler.addFavorite(new Favorite("apple", "another meaning"));

        // Three adds give two rows, because the repeated apple with the same meaning is ignored.
        assertEquals(2, handler.getFavoriteCount());
        assertTrue(handler.checkExist("apple", "a round fruit"));

        handler.deleteFavorite(apple);
        assertFalse(handler.checkExist("apple", "a round fruit"));
        assertEquals(1, handler.getFavoriteCount());
    }
}
