/*
 * Checks that buying the remove-ads subscription turns off every paid-for limit, on screens
 * already open and on screens opened later, and that the congratulations dialog appears exactly
 * once. Each test starts with no purchases and a newly connected BillingManager. Screens are
 * opened through a helper that records their controllers. After each purchase the main looper is
 * idled so the billing callbacks reach the screens. Every recorded screen is destroyed afterwards
 * and the static default night mode is put back.
 */
package jf.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestPurchases;
import com.google.android.gms.ads.AdView;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jf.dictionary.R;
import jf.dictionary.ui.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Every screen opened through open(), so tearDown can pause, stop and destroy each one in
     * turn.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Clears purchases left by an earlier test before the billing connection reads them.
        TestPurchases.reset();
        // Each test has its own Application, but the manager is a process singleton: start it
        // again for this test's Application, as JFapplication.onCreate does.
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes the next getInstance build a manager bound to this
        // test's Application, instead of returning the one from an earlier test.
        instance.set(null, null);
        BillingManager.getInstance(RuntimeEnvironment.getApplication()).startConnection();
        // Runs the connection callbacks posted to the main looper, so the ad-free state is known
        // before any screen opens.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
        TestPurchases.reset();
        // The theme switch in settings can change the static default night mode; resetting it
        // keeps later tests in light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        // setup() drives the screen through create, start and resume; idling the looper afterwards
        // lets work the screen posts, such as ad loading, complete.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controllers.add(controller);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static boolean hasBanner(Activity activity) {
        View container = activity.findViewById(R.id.ad_container);
        // A banner counts only when the container is visible and its first child is an AdView; the
        // cast assumes the container is a ViewGroup.
        return container.getVisibility() == View.VISIBLE && ((ViewGroup) container).getChildAt(0) instanceof AdView;
    }

    @Test
    public void purchaseTurnsOffBannersInterstitialsAndTheTranslateLimitAndIsCelebratedOnce() throws Exception {
        // Stores today's date with 5 uses, so the counter reads "0 of 5" before the purchase and
        // the test can then see the limit text replaced.
        RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", Context.MODE_PRIVATE).edit()
                .putString("translate_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()))
                .putInt("translate_daily_count", 5).commit();
        open(JFactivity.class);
        assertFalse(BillingManager.isAdFree(RuntimeEnvironment.getApplication()));
        ActivityController<JFHistory> history = open(JFHistory.class);
        assertTrue(hasBanner(history.get()));
        assertTrue(((TextView) open(TranslateActivity.class).get().findViewById(R.id.usage_counter)).getText().toString().startsWith("0 of 5"));
        assertNotNull(interstitial(open(JFQuizActivity.class).get()));
        // Dialogs shown so far, so the test can check that the purchase adds exactly one.
        int dialogs = ShadowDialog.getShownDialogs().size();

        TestPurchases.buy("remove_ads", BillingClient.ProductType.SUBS);
        ShadowLooper.idleMainLooper();
        assertTrue(BillingManager.isAdFree(RuntimeEnvironment.getApplication()));
        Dialog congratulations = ShadowDialog.getLatestDialog();
        assertTrue(congratulations.isShowing());
        assertNotNull(congratulations.findViewById(R.id.premium_title));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        // Reconnecting reports the owned purchase again; the dialog count staying at one more
        // shows the celebration is not repeated.
        BillingManager.getInstance(RuntimeEnvironment.getApplication()).startConnection();
        ShadowLooper.idleMainLooper();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        // The history screen that is already open drops its banner on resume, so a pause and
        // resume is enough to see the change.
        history.pause().resume();
        assertFalse(hasBanner(history.get()));
        assertFalse(hasBanner(open(JFHistory.class).get()));
        assertEquals("\u2728 Unlimited translations",
                ((TextView) open(TranslateActivity.class).get().findViewById(R.id.usage_counter)).getText().toString());
        assertNull(interstitial(open(JFQuizActivity.class).get()));
    }

    @Test
    public void purchaseAfterTheAppRestartedIsStillCelebrated() {
        ActivityController<JFactivity> first = Robolectric.buildActivity(JFactivity.class).setup();
        ActivityController<JFsetting> settings = Robolectric.buildActivity(JFsetting.class).setup();
        settings.get().findViewById(R.id.themeChooserRow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.paletteResetButton).performClick();
        // Resetting the palette starts a new main screen; this intent is the one the restarted app
        // opens with.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<JFactivity> restarted = Robolectric.buildActivity(JFactivity.class, restart).setup();
        // Only the restarted screen is handed to tearDown, because the first screen and settings
        // are destroyed by hand just below.
        controllers.add(restarted);
        // The cleared task's screens are destroyed after the new main screen has started.
        settings.pause().stop().destroy();
        first.pause().stop().destroy();

        TestPurchases.buy("remove_ads", BillingClient.ProductType.SUBS);
        // The celebration still appears even though both screens that existed before the restart
        // are gone.
        ShadowLooper.idleMainLooper();
        Dialog congratulations = ShadowDialog.getLatestDialog();
        assertTrue(congratulations.isShowing());
        assertNotNull(congratulations.findViewById(R.id.premium_title));
    }

    private static Object interstitial(Activity quiz) throws ReflectiveOperationException {
        // Reads the quiz screen's private interstitial field; null means no interstitial is held,
        // which is what a premium user should get.
        Field field = JFQuizActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        return field.get(quiz);
    }
}
