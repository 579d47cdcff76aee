/*
 * Tests the phone drawer of the home activity directly through an ActivityController. Each drawer
 * row must show its fragment in content_main or start its activity. The chosen screen must survive
 * recreation, and a word sent with a new intent must be looked up. setUp waits for the drawer to
 * load its entries, and tearDown ends the activity and resets night mode, as the Screens rule does
 * for other tests.
 */
package jf.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jf.dictionary.R;
import jf.dictionary.fragments.JFabout;
import jf.dictionary.fragments.JFalphabets;
import jf.dictionary.fragments.JFchanchin;
import jf.dictionary.fragments.JFmain;
import jf.dictionary.fragments.JFnews;
import jf.dictionary.fragments.JFreport;

@RunWith(RobolectricTestRunner.class)
public class JFactivityTest {

    private ActivityController<JFactivity> controller;
    private ListView drawer;

    @Before
    public void setUp() throws InterruptedException {
        controller = Robolectric.buildActivity(JFactivity.class).setup();
        drawer = controller.get().findViewById(R.id.left_drawer);
        // Waits up to about two seconds for the entries beyond the header rows. There is no
        // assertion, so a slow load shows up as a failed click in the test.
        for (int i = 0; i < 200 && drawer.getAdapter().getCount() <= drawer.getHeaderViewsCount(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void click(int row) {
        int position = row + drawer.getHeaderViewsCount();
        drawer.performItemClick(null, position, drawer.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * An intent without a component, such as one opening a link, is reported by its data string
     * instead of a class name.
     */
    private String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent() == null ? next.getDataString() : next.getComponent().getShortClassName();
    }

    @Test
    public void drawerListsItsEntriesAndOpensEachTarget() {
        String[] titles = controller.get().getResources().getStringArray(R.array.nav_drawer_items);
        // The adapter count is one row per title in the drawer's string array plus the header
        // rows.
        assertEquals(titles.length + drawer.getHeaderViewsCount(), drawer.getAdapter().getCount());

        Class<?>[] fragments = {JFnews.class, JFmain.class, JFalphabets.class};
        for (int row = 0; row < fragments.length; row++) {
            click(row);
            assertEquals(fragments[row], shown().getClass());
        }
        click(7);
        assertEquals(JFchanchin.class, shown().getClass());
        click(8);
        assertEquals(JFreport.class, shown().getClass());
        click(10);
        assertEquals(JFabout.class, shown().getClass());

        click(3);
        assertEquals(".activities.TranslateActivity", started());
        click(5);
        assertEquals(".activities.JFfavorites", started());
        click(6);
        assertEquals(".activities.JFHistory", started());

        // Row 9 expands the games group, which shifts the rows below it. Row 10 is now the first
        // game instead of the about screen.
        click(9); // the games group opens its sub-items below it
        click(10);
        assertEquals(".activities.JFscrambleGame", started());
    }

    @Test
    public void screenChosenInTheDrawerStaysWhenTheActivityIsRecreated() {
        // Row 10 shows the about fragment, which must still be in content_main after the activity
        // is rebuilt.
        click(10);
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(JFabout.class, shown().getClass());
    }

    @Test
    public void wordFromWidgetIsLookedUp() throws InterruptedException {
        controller.get().onNewIntent(new Intent().putExtra(JFactivity.EXTRA_WORD, "happy"));
        JFmain home = (JFmain) shown();
        // Polls up to about two seconds until the result card is visible, where 0 is View.VISIBLE.
        for (int i = 0; i < 200 && home.getView().findViewById(R.id.result_card).getVisibility() != 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(home.getView().<android.widget.TextView>findViewById(R.id.mean).getText().toString().startsWith("happy"));
    }
}
