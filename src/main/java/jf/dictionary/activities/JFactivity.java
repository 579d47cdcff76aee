/*
 * Runs the main screen. onCreate picks the drawer list, has it filled from a worker thread, and
 * wires clicks, billing and in-app update listeners. onPostCreate then shows the page or word an
 * intent asks for, or the home page. displayView swaps the fragment in content_main and remembers
 * its drawer position, so picking the shown page again changes nothing. The package-private static
 * methods are the entry points that the runnable, dialog and listener classes call with this
 * activity and a mode number; through them the update check, install state and purchase reports
 * reach the private fields.
 */
package jf.dictionary.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;

import jf.dictionary.R;
import jf.dictionary.adapter.DrawerAdapter;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.fragments.JFabout;
import jf.dictionary.fragments.JFalphabets;
import jf.dictionary.fragments.JFchanchin;
import jf.dictionary.fragments.JFmain;
import jf.dictionary.fragments.JFnews;
import jf.dictionary.fragments.JFreport;
import jf.dictionary.ui.BannerManager;
import jf.dictionary.ui.BillingManager;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.InAppReviewHelper;
import jf.dictionary.ui.Items;
import jf.dictionary.ui.ThemeManager;
import jf.dictionary.ui.Utils;

/**
 * Main activity: hosts the drawer's fragments (position 1 is the home screen) and builds the
 * drawer from nav_drawer_items.
 */
public class JFactivity extends BaseDrawerActivity implements BillingManager.PurchaseStatusListener {

    public static final String EXTRA_WORD = "jf.dictionary.widget.EXTRA_WORD";
    /**
     * Request code handed to startUpdateFlowForResult; the flow's result comes back with it.
     */
    private static final int REQUEST_UPDATE = 530;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private DrawerAdapter drawerAdapter;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installListener;
    /**
     * Bound to the main looper, so posted runnables may touch views and run only after the current
     * callback returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Drawer position of the fragment now shown. It starts at -1, so the first displayView always
     * commits.
     */
    private int position = -1;
    /**
     * Last known ad-free state, seeded in onCreate so that notifyPurchaseStatus can tell a new
     * purchase from one that was already there.
     */
    private boolean adFree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        // On a tablet the permanent drawer, already filled by BaseDrawerActivity, takes this one's place.
        drawerListView = findViewById(isPermanentDrawer() ? R.id.drawer_list : R.id.left_drawer);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        Utils.applyCustomThemeColors(this, toolbar);
        setSupportActionBar(toolbar);

        if (!isPermanentDrawer()) {
            toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
            View header = getLayoutInflater().inflate(R.layout.nav_header, drawerListView, false);
            applyCustomThemeToHeader(header);
            GradientHelper.applyDrawerHeaderGradient(header, new ThemeManager(this));
            updateHeaderWithProfile(header);
            drawerListView.addHeaderView(header, null, true);
            // Stored theme value 1 picks the dark icon set; any other value picks the light one.
            TypedArray icons = getResources().obtainTypedArray(
                    getSharedPreferences("jf_settings", MODE_PRIVATE).getInt("theme", 0) == 1
                            ? R.array.nav_drawer_icons_dark : R.array.nav_drawer_icons);
            // The icons go to a worker thread through MultiTargetRunnable mode 9, so the drawer is
            // filled after onCreate returns. Until then drawerAdapter is null and row clicks are
            // ignored.
            new Thread(new MultiTargetRunnable(9, this, icons)).start();
        } else {
            // The drawer is always shown there, so the toolbar has no button to open it.
            toolbar.setNavigationIcon(null);
        }
        // Set on both branches, so the tablet's permanent list also routes through
        // onDrawerItemClick.
        drawerListView.setOnItemClickListener(this::onDrawerItemClick);

        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Created here but registered later through registerInstallListener; onDestroy unregisters
        // it.
        installListener = new InstallStateUpdateListener(this);
        adFree = BillingManager.isAdFree(this);
        BillingManager.getInstance(this).setPurchaseStatusListener(this);
        // Mode 1 runs on a new thread. Modes 2 and 3 and the review prompt are posted to the main
        // looper, so they run only after onCreate has returned.
        new Thread(new JFactivityRunnable(this, 1)).start();
        handler.post(new JFactivityRunnable(this, 2));
        handler.post(new JFactivityRunnable(this, 3));
        handler.post(() -> InAppReviewHelper.tryShowReview(this));
        BannerManager.loadSeasonalBanner(this, findViewById(R.id.toolbar_banner));
    }

    /** The handed word or screen is shown once the fragments have their views; a recreated screen keeps its page. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // handleIntent runs first. The home page (1) is shown only when it found neither a page
        // nor a word.
        if (savedInstanceState == null && !handleIntent(getIntent())) {
            displayView(1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the launch intent instead of
        // the newest extras.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on the first start.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new ActivityCallbacks(this, 0));
    }

    @Override
    public void onPurchaseStatusChanged(boolean isAdFree) {
        // runOnUiThread runs at once when already on the main thread and posts otherwise, so
        // BooleanRunnable mode 0 always works with the flag on the main thread.
        runOnUiThread(new BooleanRunnable(this, isAdFree, 0));
    }

    @Override
    public void onPurchaseError(String errorMessage) {
        runOnUiThread(() -> Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show());
    }

    @Override
    protected void onDestroy() {
        // Both listeners refer to this activity. They are removed before it goes away so neither
        // manager calls back into a destroyed screen.
        BillingManager.getInstance(this).removePurchaseStatusListener(this);
        appUpdateManager.unregisterListener(installListener);
        super.onDestroy();
    }

    /** Shows the screen or the word an intent asks for; false when it asks for neither. */
    private boolean handleIntent(Intent intent) {
        // A DRAWER_POSITION extra wins over any word. Its default of 1 applies only when the extra
        // is not an int.
        if (intent.hasExtra("DRAWER_POSITION")) {
            displayView(intent.getIntExtra("DRAWER_POSITION", 1));
            return true;
        }
        // WORD_DATA true selects WORD_THU, the extra the favourites screen sends; otherwise
        // EXTRA_WORD is read. Example: WORD_DATA true with WORD_THU "abc" shows "abc" even when
        // EXTRA_WORD is also set.
        String word = intent.getBooleanExtra("WORD_DATA", false)
                ? intent.getStringExtra("WORD_THU") : intent.getStringExtra(EXTRA_WORD);
        if (word == null) {
            return false;
        }
        displayView(1);
        // After displayView(1), content_main holds a JFmain, either the one already shown or one
        // just committed, which keeps the cast valid. The flush makes sure no queued transaction
        // replaces it before showWord runs.
        getSupportFragmentManager().executePendingTransactions();
        ((JFmain) getSupportFragmentManager().findFragmentById(R.id.content_main)).showWord(word);
        return true;
    }

    /** Shows the fragment of a drawer position: 0, 1, 2, 7, 8 and 10 are hosted here. */
    void displayView(int position) {
        Fragment fragment;
        switch (position) {
            case 0: fragment = new JFnews(); break;
            case 2: fragment = new JFalphabets(); break;
            case 7: fragment = new JFchanchin(); break;
            case 8: fragment = new JFreport(); break;
            case 10: fragment = new JFabout(); break;
            // Any other position, such as 5 or -1, falls back to JFmain and is recorded as 1, so
            // the comparison below is against the home position.
            default: fragment = new JFmain(); position = 1;
        }
        // The fragment is replaced only when the page changes or content_main is empty. commitNow
        // runs synchronously, so the stored position and later lookups see the new fragment at
        // once.
        if (position != this.position || getSupportFragmentManager().findFragmentById(R.id.content_main) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commitNow();
            this.position = position;
        }
        // findViewById gives null when the layout has no drawer_layout, and then there is no
        // drawer to close.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void onDrawerItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
        // List positions count the header views. With one header, row 3 maps to display item 2,
        // and the header itself (adjusted -1) goes home.
        int adjusted = listPosition - drawerListView.getHeaderViewsCount();
        if (adjusted < 0) {
            displayView(1);
            return;
        }
        if (drawerAdapter == null) {
            return;
        }
        Items item = drawerAdapter.getDisplayItem(adjusted);
        // Expandable rows only open or close. Sub-items go to handleItemClick, and top-level rows
        // go to their original drawer index.
        if (item.isExpandable()) {
            drawerAdapter.toggleExpand(adjusted);
        } else if (drawerAdapter.isSubItem(adjusted)) {
            handleItemClick(this, item);
        } else {
            int original = drawerAdapter.getOriginalPosition(adjusted);
            // Indices hosted here as fragments are shown in place. Others, such as 4 and 5 for the
            // change log and favourites, go to selectDrawerItem, and a negative index is ignored.
            switch (original) {
                case 0: case 1: case 2: case 7: case 8: case 10:
                    displayView(original);
                    break;
                default:
                    if (original >= 0) {
                        selectDrawerItem(this, original);
                    }
            }
        }
    }

    // ── Members named by JFactivityRunnable, InstallStateUpdateListener and the drawer loader ──

    static void loadDrawerItems(JFactivity activity, TypedArray navMenuIcons) {
        // Pairs the titles in nav_drawer_items with the given icons; the three-argument overload
        // does the work.
        loadDrawerItems(activity, activity.getResources().getStringArray(R.array.nav_drawer_items), navMenuIcons);
    }

    @Override
    void setDrawerItems(ArrayList<Items> items) {
        // Runs synchronously on the calling thread; no hop to the main thread is made here.
        new MultiTargetRunnable(8, this, items).run();
    }

    static void setDrawerAdapter(JFactivity activity, ArrayList<Items> items) {
        // The adapter is given the application context, not the activity.
        activity.drawerAdapter = new DrawerAdapter(activity.getApplicationContext(), items);
        activity.drawerListView.setAdapter(activity.drawerAdapter);
    }

    /** A purchase that makes the app ad-free is celebrated once; restoring one at start is not. */
    static void notifyPurchaseStatus(JFactivity activity, boolean isAdFree) {
        // Example: if the app was ad-free at start, onCreate already set adFree to true, so a
        // report of true shows nothing. A report of false followed by true shows the dialog once,
        // and a later true does not. A finishing activity never shows it.
        if (isAdFree && !activity.adFree && !activity.isFinishing()) {
            activity.showPremiumCongratulationsDialog();
        }
        // Updated even when no dialog was shown, so the next report is compared against it.
        activity.adFree = isAdFree;
    }

    static void showNewsFragment(JFactivity activity) {
        activity.displayView(0);
    }

    static void initDatabase(JFactivity activity) {
        // Called only to open the database; the returned handle is dropped.
        JFdb.getInstance(activity).getDatabase();
    }

    static void registerInstallListener(JFactivity activity) {
        activity.appUpdateManager.registerListener(activity.installListener);
    }

    static void checkUpdateSilently(JFactivity activity) {
        // The work starts on a new thread and receives the main-looper handler, so this call
        // returns at once.
        new Thread(new ActivityRunnable(activity, activity.handler, false)).start();
    }

    /** Asks the store for an update; starts a flexible update, or says there is none when asked to. */
    static void proceedUpdateCheck(JFactivity activity, boolean showNoUpdate) {
        activity.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            // Only flexible updates are started. An available update that allows only immediate
            // installs is treated as no update and, when showNoUpdate is true, gives the toast.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    activity.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, REQUEST_UPDATE);
                } catch (Exception e) {
                    // A failure to start the flow is handed, with the content view, to
                    // ActivityActionRunnable mode 2, which runs at once on this listener's thread.
                    new ActivityActionRunnable(activity, e, activity.findViewById(R.id.content_main), 2).run();
                }
            } else if (showNoUpdate) {
                Toast.makeText(activity, R.string.no_update_available, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static void onInstallStateUpdate(JFactivity activity, InstallState state) {
        // Only DOWNLOADED matters; pending, downloading, installing and failed states are ignored.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showCompleteUpdateDialog(activity);
        }
    }

    static void resumeInstallingUpdate(JFactivity activity, AppUpdateInfo info) {
        // Same status check, read from AppUpdateInfo instead of from a listener event.
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            showCompleteUpdateDialog(activity);
        }
    }

    private static void showCompleteUpdateDialog(JFactivity activity) {
        // Cancel only closes the dialog; Restart goes through ActivityDialogClickListener mode 0.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.update_downloaded)
                .setPositiveButton(R.string.restart, new ActivityDialogClickListener(activity, 0))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    static void completeUpdateFromDialog(JFactivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        // completeUpdate installs the downloaded flexible update, which restarts the app.
        activity.appUpdateManager.completeUpdate();
    }

    /** Completion of the review flow: says so when it could not be shown. */
    static void showRateFailureToast(Activity activity, Task<?> task) {
        // A successful task shows nothing.
        if (!task.isSuccessful()) {
            Toast.makeText(activity, R.string.review_failed, Toast.LENGTH_SHORT).show();
        }
    }

    static void showException(JFactivity activity, Exception e, View view) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        Snackbar.make(view, String.valueOf(e.getMessage()), Snackbar.LENGTH_LONG).show();
    }

    // ── Member named by ActivityRunnable (mode 1) ──

    /** The update check handed to a handler's thread; there it asks the store as proceedUpdateCheck does. */
    static void fetchUpdateConfig(JFactivity activity, Handler handler, boolean showNoUpdate) {
        // Posting runs BooleanRunnable mode 2 on that handler's thread, and the flag travels with
        // it.
        handler.post(new BooleanRunnable(activity, showNoUpdate, 2));
    }
}
