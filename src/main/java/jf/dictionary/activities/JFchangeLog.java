/*
 * Builds the change log screen. It applies the stored light or dark theme, turns each string of
 * changelog_entries into a header or a typed row for ChangelogAdapter, and shows one adaptive
 * banner below unless the app is ad-free. The banner follows the activity's lifecycle: it is
 * paused, resumed, dropped in onResume after a purchase, and destroyed with the screen. Back and
 * the Up button both finish with a fade.
 */
package jf.dictionary.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import jf.dictionary.R;
import jf.dictionary.changelog.ChangelogAdapter;
import jf.dictionary.changelog.ChangelogItem;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.Utils;

/**
 * Change log screen (drawer index 4): version headings, each followed by its new features, fixes
 * and notes, read from the string array changelog_entries.
 */
public class JFchangeLog extends BaseDrawerActivity {

    /**
     * Null when no banner was created or after it was dropped for being ad-free; every lifecycle
     * method checks for that.
     */
    private AdView mAdView;

    /**
     * The theme must be set before super.onCreate so the inflated views and the Material colour
     * attributes the adapter resolves follow the chosen mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        // Theme value 1 means dark, any other stored value light.
        if (prefs.getInt("theme", 0) == 1) setTheme(R.style.AppTheme_NoActionBar);
        else setTheme(R.style.AppTheme_NoActionBar_Light);
        // Edge-to-edge starts before the content is set. The toolbar and ad container are then
        // padded for the status and navigation bars so neither sits under them.
        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfchangelog);

        Toolbar toolbar = findViewById(R.id.toolbar);
        EdgeToEdge.padStatus(toolbar);
        Utils.applyCustomThemeColors(this, toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_changelog);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.changelog_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The items are built once from the resources; the list does not change while the screen
        // is open.
        recyclerView.setAdapter(new ChangelogAdapter(buildItems(getResources().getStringArray(R.array.changelog_entries))));

        View adContainer = findViewById(R.id.ad_container);
        EdgeToEdge.padNav(adContainer);
        // A container that is not a ViewGroup gets no banner and is hidden, the same as in ad-free
        // mode.
        if (!AdUtils.isAdFree(this) && adContainer instanceof ViewGroup) {
            ViewGroup adViewContainer = (ViewGroup) adContainer;
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getResources().getString(R.string.BANNER_AD_UNIT_ID_2));
            // Adaptive height for the full screen width in the current orientation.
            mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH));
            // Clearing first leaves this banner as the container's only child.
            adViewContainer.removeAllViews();
            adViewContainer.addView(mAdView);
            mAdView.loadAd(new AdRequest.Builder().build());
        } else if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * Each entry is "H|title|subtitle" for a version heading, or "N|text", "F|text", "I|text" for
     * a new feature, a fix or a note. An entry without a known prefix is shown as a note.
     */
    static List<ChangelogItem> buildItems(String[] entries) {
        List<ChangelogItem> items = new ArrayList<>();
        for (String entry : entries) {
            // Limit 3 keeps any further '|' inside the subtitle: "H|Version 5|Big|changes" gives
            // the title "Version 5" and the subtitle "Big|changes".
            String[] parts = entry.split("\\|", 3);
            switch (parts[0]) {
                case "H":
                    // Missing parts become empty strings, so a bare "H" gives a header with an
                    // empty title and subtitle.
                    items.add(ChangelogItem.createHeader(parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
                    break;
                case "N":
                    // substring(2) drops the two-character prefix and keeps the rest whole, so
                    // "N|Dark mode|beta" gives the text "Dark mode|beta".
                    items.add(ChangelogItem.createRow(entry.substring(2), ChangelogItem.ChangeType.NEW));
                    break;
                case "F":
                    items.add(ChangelogItem.createRow(entry.substring(2), ChangelogItem.ChangeType.BUGFIX));
                    break;
                case "I":
                    items.add(ChangelogItem.createRow(entry.substring(2), ChangelogItem.ChangeType.INFO));
                    break;
                default:
                    // The whole entry, prefix included, becomes the text, so "X|text" is shown as
                    // "X|text".
                    items.add(ChangelogItem.createRow(entry, ChangelogItem.ChangeType.INFO));
                    break;
            }
        }
        return items;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity's own onPause.
        if (mAdView != null) mAdView.pause();
        super.onPause();
    }

    /**
     * Premium may have been bought while this screen was in the background: the banner is then
     * destroyed and its container hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AdUtils.isAdFree(this)) {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            View adContainer = findViewById(R.id.ad_container);
            if (adContainer != null) adContainer.setVisibility(View.GONE);
        }
        // Reached with a banner only when the app is still not ad-free.
        if (mAdView != null) mAdView.resume();
    }

    @Override
    public void onDestroy() {
        // The banner is released before the activity goes away.
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }
}
