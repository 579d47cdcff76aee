/*
 * Shows the user's lookup history as an animated list, with the entry count in the toolbar title,
 * an optional banner ad and a menu action that clears all history after confirmation. onCreate
 * reads entries through HistoryHandler and converts them to SearchResults for the shared list
 * adapter, or shows an empty-state image and text when there are none. Tapping an entry fetches
 * its synonym and antonym from the dictionary database and hands the word to JFactivity, closing
 * this screen. The ad view is paused, resumed and destroyed along with the activity.
 */
package jf.dictionary.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

import jf.dictionary.R;
import jf.dictionary.adapter.History;
import jf.dictionary.adapter.HistoryHandler;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.adapter.MyCustomBaseAdapter;
import jf.dictionary.adapter.SearchResults;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.ListViewAnimator;
import jf.dictionary.ui.SnackbarHelper;
import jf.dictionary.ui.Utils;

public class JFHistory extends BaseDrawerActivity {
    ListView lv;
    TextView tv;
    ImageView iv;
    MyCustomBaseAdapter adapter;
    AudioManager audio;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Null when the user is ad-free or the container is not a ViewGroup, and reset to null in
     * onResume; every lifecycle method checks before using it.
     */
    private AdView mAdView;

    /**
     * Copies every stored history entry into a SearchResults with word, description and lookup
     * date, keeping the order getAllHistory returns; an empty history gives an empty list.
     */
    private ArrayList<SearchResults> GetSearchResults() {
        ArrayList<SearchResults> srchResults = new ArrayList<>();
        HistoryHandler rdb = new HistoryHandler(this);
        java.util.List<History> hlst = rdb.getAllHistory();

        for (History hst : hlst) {
            SearchResults sr = new SearchResults();
            sr.setWord(hst.getHword());
            sr.setDescription(hst.getHdesc());
            sr.setLookupDate(hst.getHlookupDate());
            srchResults.add(sr);
        }
        return srchResults;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        Utils.onActivityCreateSetTheme(this);
        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfhistory);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        View adContainer = findViewById(R.id.ad_container);
        
        boolean isAdFree = AdUtils.isAdFree(JFHistory.this);
        if (!isAdFree) {
            // Set up the ad unless the user is ad-free
            if (adContainer instanceof ViewGroup) {
                // Only a ViewGroup container can hold the ad view; otherwise no ad is created and
                // mAdView stays null.
                ViewGroup adViewContainer = (ViewGroup) adContainer;
                // 1. Create the Ad View
                mAdView = new AdView(this);
                mAdView.setAdUnitId(getResources().getString(R.string.BANNER_AD_UNIT_ID_2));
                // The adaptive banner height is computed for the current orientation at full
                // screen width.
                mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH));

                // 2. Clear and add the new Ad View
                adViewContainer.removeAllViews();
                adViewContainer.addView(mAdView);

                // 3. Load the Ad
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest mAdRequest = builder.build();
                mAdView.loadAd(mAdRequest);
            }
        } else {
            // Ensure the container is hidden if Ads are off
            if (adContainer != null) adContainer.setVisibility(View.GONE);
        }
        EdgeToEdge.padStatus(toolbar);
        EdgeToEdge.padNav(adContainer);
        Utils.applyCustomThemeColors(this, toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        HistoryHandler rdb = new HistoryHandler(this);

        lv = findViewById(R.id.listViewHistory);
        tv = findViewById(R.id.textViewHistory);
        iv = findViewById(R.id.imageView1);

        // With 12 stored entries the title becomes the history title followed by " (12)"; with
        // zero the bare title is shown, so "(0)" never appears.
        int count = rdb.getHistoryCount();
        String title = (count > 0) ? getString(R.string.title_jf_history) + " (" + count + ")" : getString(R.string.title_jf_history);
        getSupportActionBar().setTitle(title);

        // With no entries the list is hidden and the empty-state image and text are shown in its
        // place.
        if (rdb.getHistoryCount() > 0) {
            ArrayList<SearchResults> results = GetSearchResults();
            adapter = new MyCustomBaseAdapter(this, results);
            lv.setAdapter(adapter);

            Random random = new Random();
            // nextInt(5) yields 0 to 4, so each time the screen opens one animation index in that
            // range is chosen at random.
            int randomIndex = random.nextInt(5);

            ListViewAnimator.applyAnimationByIndex(lv, adapter, randomIndex);
            lv.setOnItemClickListener(new jf.dictionary.activities.DrawerItemClickListener(this, 0));
        } else {
            lv.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
        }

        // Back closes the screen with a slide transition; registering with this activity as
        // lifecycle owner removes the callback when the activity is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Shows the success snackbar, deletes every entry through the given handler, then switches to
     * the empty-state views and resets the title so the count disappears. The view changes go
     * through runOnUiThread, so they run on the main thread whichever thread calls this; the
     * dialog and button index are not used.
     */
    private void clearHistoryAndReset(HistoryHandler rdb, DialogInterface dialogInterface, int i) {
        SnackbarHelper.show(coordinatorLayout,R.string.delete_history_success, -1);
        rdb.clearHistory();
        runOnUiThread(() -> {
            lv.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            String newTitle = getString(R.string.title_jf_history);
            getSupportActionBar().setTitle(newTitle);
        });
    }

    private static void dismissHistoryDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Takes the tapped SearchResults by position and looks up its synonym and antonym with a
     * case-insensitive match on thu; only the first matching row is read, and if none matches both
     * stay null. The word, description and these two values go to JFactivity, with WORD_DATA set
     * to true.
     */
    private void openHistoryWord(AdapterView<?> parent, View view, int position, long id) {
        final String WORD_DATA = "WORD_DATA";
        final String WORD_DEFINITION = "WORD_DEFINITION";
        final String WORD_THU = "WORD_THU";
        final String WORD_SYNONYM = "WORD_SYNONYM";
        final String WORD_ANTONYM = "WORD_ANTONYM";

        final String QUERY = "SELECT synonym, antonym FROM jfdictionary WHERE LOWER(thu) = LOWER(?)";

        Intent myIntent;
        SearchResults tempObj = (SearchResults) lv.getItemAtPosition(position);

        final String thuHistory = tempObj.getWord();
        final String descHistory = tempObj.getDescription();

        String synHistory = null;
        String antHistory = null;

        SQLiteDatabase db = JFdb.getInstance(this).getDatabase();

        try (Cursor cursor = db.rawQuery(QUERY, new String[]{thuHistory})) {
            if (cursor != null && cursor.moveToFirst()) {
                synHistory = cursor.isNull(0) ? null : cursor.getString(0);
                antHistory = cursor.isNull(1) ? null : cursor.getString(1);
            }
        }

        myIntent = new Intent(this, JFactivity.class);
        myIntent.putExtra(WORD_DATA, true);
        myIntent.putExtra(WORD_THU, thuHistory);
        myIntent.putExtra(WORD_DEFINITION, descHistory);
        myIntent.putExtra(WORD_SYNONYM, synHistory);
        myIntent.putExtra(WORD_ANTONYM, antHistory);

        // If JFactivity is already in the task, CLEAR_TOP with SINGLE_TOP removes the activities
        // above it and delivers this intent to that instance through onNewIntent instead of
        // creating another one.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(myIntent);

        // The history screen is closed after the launch, so it does not stay in the back stack.
        finish();

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * These static forwarders give code outside this class a way to reach the private clear,
     * dismiss and open methods; each passes its arguments through unchanged.
     */
    public static void onClearHistoryConfirmed(JFHistory history, HistoryHandler rdb, DialogInterface dialog, int which) {
        history.clearHistoryAndReset(rdb, dialog, which);
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dismissHistoryDialog(dialog, which);
    }

    public static void onHistoryItemClick(JFHistory history, AdapterView<?> parent, View view, int position, long id) {
        history.openHistoryWord(parent, view, position, id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the media stream and show the system volume UI; returning true
        // consumes the event so the default key handling does not also run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes with a fade, while back uses a slide.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        } else if (item.getItemId() == R.id.menu_clear_history) {
            HistoryHandler rdb = new HistoryHandler(this);

            // The confirmation dialog appears only when there is something to delete; with an
            // empty history a snackbar says there is nothing to clear.
            if (rdb.getHistoryCount() > 0) {
                AlertDialog clearDialog = new AlertDialog.Builder(JFHistory.this).setMessage(R.string.clear_history_dialog_message).setPositiveButton(getString(R.string.clear_history), new DatabaseDialogClickListener(JFHistory.this, rdb, 0)).setNegativeButton(getString(R.string.cancel_button), new SimpleDialogClickListener(0)).create();

                clearDialog.show();
            } else {
                SnackbarHelper.show(coordinatorLayout,R.string.no_history_to_clear, -1);
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_jfhistory, menu);
        return true;
    }

    @Override
    public void onPause() {
        // Skipped when no ad was created or onResume already removed it.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the activity so it does not outlive it.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Hide and destroy the ad if the user has become ad-free
        boolean isAdFree = AdUtils.isAdFree(this);
        if (isAdFree) {
            if (mAdView != null) {
                mAdView.destroy(); // Destroy ad
                // Nulling the field makes the later resume, pause and destroy calls skip the
                // destroyed view.
                mAdView = null;
                View ad = findViewById(R.id.ad_container);
                if(ad != null) ad.setVisibility(View.GONE);
            }
        }
        // Resume runs only while an ad still exists, matching the pause done in onPause.
        if (mAdView != null) mAdView.resume();
    }
}
