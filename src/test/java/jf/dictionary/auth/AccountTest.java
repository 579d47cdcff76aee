/*
 * Tests the Google account flow from the settings screen. Signing in uploads local favourites,
 * history, settings and profile under users/<uid> in Firebase, schedules a periodic SyncWorker and
 * shows the account in the drawer. Signing out cancels that work, signing in on a wiped device
 * restores the data, and deleting the account removes the cloud node. signIn() answers the account
 * picker with a result intent, and waitFor() polls while idling the main looper so background sync
 * callbacks reach the screens. cloud() reads a path through a single-value listener, and
 * syncWork() reads the state of the unique work.
 */
package jf.dictionary.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.TestWorkerBuilder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestPurchases;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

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
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jf.dictionary.R;
import jf.dictionary.activities.JFactivity;
import jf.dictionary.activities.JFsetting;
import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.adapter.HistoryHandler;
import jf.dictionary.sync.SyncManager;
import jf.dictionary.sync.SyncWorker;
import jf.dictionary.ui.BillingManager;
import jf.dictionary.ui.Constants;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String EMAIL = "tester@example.com";
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Robolectric gives each test a new Application but keeps static fields: the singletons an
     * earlier test bound to its Application are dropped, and this test's Application starts afresh.
     */
    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[] {AuthManager.class, SyncManager.class, BillingManager.class,
                FavoritesHandler.class, HistoryHandler.class}) {
            clear(type, "instance");
        }
        // WorkManager keeps its own static instances; clearing both lets it be initialised again
        // instead of keeping the instance from an earlier Application.
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        // Runs the Application's start-up again now that the static instances are empty.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        // The fields are private statics, so access is opened before they are set to null.
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        // Signing out and clearing the database and purchases stop one test's account from leaking
        // into the next.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        TestPurchases.reset();
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        controllers.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 polls at 10 ms intervals, about five seconds, with the looper idled on each
        // pass.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object cloud(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            // The listener fires when the looper is idled; the value stays null if the path is
            // empty or no answer arrived by then.
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) {}
        });
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    private static String user() {
        // Throws if no user is signed in, so callers that need the path after sign-out capture it
        // beforehand.
        return "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static List<WorkInfo> syncWork() {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosForUniqueWork(AuthManager.SYNC_WORK_NAME).get();
        } catch (Exception e) {
            // Wraps the checked exceptions of Future.get, so the helper can be called inside
            // waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    /** Settings → Google account row, answered as the account picker would; waits for the first sync. */
    private JFsetting signIn() throws Exception {
        JFsetting settings = open(JFsetting.class);
        settings.findViewById(R.id.googleAccountRow).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, picker.getAction());
        // The result intent carries the account id, email and display name the way the account
        // picker would return them.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "108")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, EMAIL)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Test User"));
        // Sign-in counts as finished once the sync status shows the done string.
        waitFor(() -> text(settings, R.id.cloudSyncStatus).equals(settings.getString(R.string.cloud_sync_done)));
        return settings;
    }

    /** From the app's start, home looks up two words and stars them. */
    private JFactivity startWithTwoFavourites() throws InterruptedException {
        JFactivity main = open(JFactivity.class);
        View result = main.findViewById(R.id.result_card);
        for (String word : new String[] {"happy", "acre"}) {
            ((TextView) main.findViewById(R.id.searchbox)).setText(word);
            main.findViewById(R.id.search_button).performClick();
            waitFor(() -> result.getVisibility() == View.VISIBLE);
            main.findViewById(R.id.favorite).performClick();
            // The result card becomes visible when a lookup finishes; hiding it again after
            // starring makes the next word's wait see a fresh change.
            result.setVisibility(View.GONE);
        }
        return main;
    }

    @Test
    public void signInSyncsLocalDataSchedulesSyncThatRunsAndSyncNowCompletes() throws Exception {
        JFactivity main = startWithTwoFavourites();

        JFsetting settings = signIn();
        assertEquals("Connected as " + EMAIL, text(settings, R.id.googleAccountDescription));
        Map<?, ?> data = (Map<?, ?>) cloud(user());
        // The first sync writes these five nodes under the user.
        for (String node : new String[] {"favorites", "history", "settings", "profile", "migration"}) {
            assertTrue(node, data.containsKey(node));
        }
        // Both starred words are uploaded, and history is keyed by the looked-up word.
        assertEquals(2, ((Map<?, ?>) data.get("favorites")).size());
        assertTrue(((Map<?, ?>) data.get("history")).containsKey("acre"));

        JFactivity drawer = open(JFactivity.class);
        assertEquals("Test User", text(drawer, R.id.nav_header_name));
        assertEquals(EMAIL, text(drawer, R.id.nav_header_sub));

        List<WorkInfo> work = syncWork();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // The work repeats every 6 hours and requires a network connection.
        assertEquals(TimeUnit.HOURS.toMillis(6), work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(NetworkType.CONNECTED, work.get(0).getConstraints().getRequiredNetworkType());

        JFsetting reloaded = open(JFsetting.class);
        // The sync-now row runs a sync on demand and reports the same done status.
        reloaded.findViewById(R.id.cloudSyncRow).performClick();
        waitFor(() -> text(reloaded, R.id.cloudSyncStatus).equals(reloaded.getString(R.string.cloud_sync_done)));

        // The enqueued work's worker, run through WorkManager's test support, syncs the favourites up again.
        assertTrue(work.get(0).getTags().contains(SyncWorker.class.getName()));
        // The favourites are deleted from the cloud, so the worker's run has something visible to
        // restore.
        FirebaseDatabase.getInstance().getReference(user() + "/favorites").removeValue();
        ExecutorService background = Executors.newSingleThreadExecutor();
        ListenableFuture<ListenableWorker.Result> run =
                TestWorkerBuilder.from(main, SyncWorker.class, background).build().startWork();
        waitFor(run::isDone);
        background.shutdown();
        assertEquals(ListenableWorker.Result.success(), run.get());
        assertEquals(2, ((Map<?, ?>) cloud(user() + "/favorites")).size());
        // Running the worker by hand does not add to the unique work, which still holds one entry.
        assertEquals(1, syncWork().size());
    }

    @Test
    public void signOutThenSignInAgainRestoresDataAndDeleteAccountRemovesIt() throws Exception {
        JFactivity main = startWithTwoFavourites();
        JFsetting settings = signIn();
        // Captured while still signed in, because user() needs a current user and the path is
        // checked after the account is deleted.
        String user = user();

        settings.findViewById(R.id.googleAccountRow).performClick();
        // Confirms the sign-out dialog through its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> text(settings, R.id.googleAccountDescription).equals("Not connected"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", 0);
        assertNull(prefs.getString("auth_email", null));
        assertFalse(prefs.getBoolean("auth_signed_in", true));
        // Sign-out clears the stored email and signed-in flag and cancels the periodic sync.
        waitFor(() -> syncWork().get(0).getState() == WorkInfo.State.CANCELLED);

        // A wiped device: no favourites, history or settings.
        FavoritesHandler.getInstance(main).clearFavorite();
        HistoryHandler.getInstance(main).clearHistory();
        // With every local store empty, the two favourites and two history entries counted next
        // can only come from the cloud.
        prefs.edit().clear().commit();
        JFsetting again = signIn();
        assertEquals(2, FavoritesHandler.getInstance(main).getFavoriteCount());
        assertEquals(2, HistoryHandler.getInstance(main).getHistoryCount());

        again.findViewById(R.id.deleteAccountLink).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        // Deleting the account also removes the user's node from the database, checked through the
        // path captured earlier.
        waitFor(() -> cloud(user) == null);
        assertEquals("Not connected", text(again, R.id.googleAccountDescription));
    }

    @Test
    public void signedInPremiumUserSeesProBadge() throws Exception {
        // Owning the subscription before sign-in makes the drawer show the pro badge once the user
        // is signed in.
        TestPurchases.buy(Constants.IAP_PRODUCT_ID, BillingClient.ProductType.SUBS);
        signIn();
        JFactivity drawer = open(JFactivity.class);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.nav_header_pro).getVisibility());
    }
}
