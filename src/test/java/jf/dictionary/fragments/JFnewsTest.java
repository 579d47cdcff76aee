/*
 * Robolectric tests of the news section opened from JFactivity's drawer: with LocalServer
 * answering, a shimmer placeholder shows until the first five items load and scrolling to the end
 * loads five more; with the server stopped, the shimmer hides and a network error toast appears.
 * setUp starts the server and builds the activity, and openNews clicks the first drawer item after
 * the header views and keeps the fragment's view in news. Results are awaited with
 * Screens.waitFor.
 */
package jf.dictionary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jf.dictionary.R;
import jf.dictionary.Screens;
import jf.dictionary.activities.JFactivity;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class JFnewsTest {

    private ActivityController<JFactivity> controller;
    private View news;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        controller = Robolectric.buildActivity(JFactivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Started again after each test, as the error test leaves it stopped.
        LocalServer.start();
    }

    /** Opens News from the drawer; its view is made at once, before the server's answer is handled. */
    private void openNews() throws InterruptedException {
        ListView drawer = controller.get().findViewById(R.id.left_drawer);
        // The drawer counts as filled only when it holds items beyond its header views, so
        // clicking earlier would land on a header.
        Screens.waitFor(() -> drawer.getAdapter().getCount() > drawer.getHeaderViewsCount());
        // Header views come first in a ListView, so this position is the first real item, which
        // these tests use to open News.
        int position = drawer.getHeaderViewsCount();
        // The click passes a null view; the listener receives the position and id.
        drawer.performItemClick(null, position, drawer.getItemIdAtPosition(position));
        // Read straight after the click, before the server's answer is handled, so the shimmer is
        // still running.
        news = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
    }

    private String title(RecyclerView list, int position) {
        // Only rows already laid out have view holders; for other positions the holder is null and
        // this throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.newsTitleTextView)).getText().toString();
    }

    @Test
    public void newsShowsShimmerThenFiveItemsWithImagesAndScrollingBringsTheNextFive() throws Exception {
        openNews();
        ShimmerFrameLayout shimmer = news.findViewById(R.id.shimmardLayout1);
        RecyclerView list = news.findViewById(R.id.newsRecyclerView);
        // Before any answer the shimmer runs and the list stays hidden.
        assertTrue(shimmer.isShimmerStarted());
        assertEquals(View.GONE, list.getVisibility());

        // The first page holds five items.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, shimmer.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Fifty new words in the dictionary", title(list, 0));
        ImageView image = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.newsImage);
        // Images load separately, so the first row's drawable is awaited.
        Screens.waitFor(() -> image.getDrawable() != null);

        // At most five scrolls, stopping once the count leaves 5; reaching the end of the list
        // requests the next page.
        for (int screen = 0; screen < 5 && list.getAdapter().getItemCount() == 5; screen++) {
            list.scrollBy(0, list.getHeight()); // a screen at a time, as a finger would
        }
        ShadowLooper.idleMainLooper();
        // The second page is appended, making 10.
        assertEquals(10, list.getAdapter().getItemCount());
        // Row 5 is scrolled into view so it has a view holder before its title is read.
        list.scrollToPosition(5);
        ShadowLooper.idleMainLooper();
        assertEquals("Look up words from any app", title(list, 5));
    }

    @Test
    public void serverDownHidesShimmerAndToastsTheNetworkError() throws Exception {
        // Stopped before the section opens, so the very first request fails.
        LocalServer.stop();
        openNews();
        Screens.waitFor(() -> news.findViewById(R.id.shimmardLayout1).getVisibility() == View.GONE);
        // Only the toast's prefix is compared, not the error details after it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network error: "));
        // With no page loaded the list stays hidden.
        assertEquals(View.GONE, news.findViewById(R.id.newsRecyclerView).getVisibility());
    }
}
