/*
 * Shows the stored favourite words. onCreate reads them once through FavoritesHandler and hands
 * the list to FavoriteListAdapter, whose count then drives the title and the empty view through
 * refreshState. Removing one word or clearing all writes to the database first and then to the
 * adapter, so the screen matches the store without reloading. Opening a word looks up its synonym
 * and antonym in the dictionary database and sends everything to JFactivity. Dialog and item
 * listener classes call in through the public static methods, and an optional banner follows the
 * same lifecycle as on the change log screen.
 */
package jf.dictionary.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

import jf.dictionary.R;
import jf.dictionary.adapter.Favorite;
import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.SnackbarHelper;
import jf.dictionary.ui.Utils;

/**
 * Favourite words (drawer index 5): newest first. Tapping a word shows it on the home screen,
 * a long press removes it, and the menu clears them all after a confirmation.
 */
public class JFfavorites extends BaseDrawerActivity {
    private ListView lv;
    private View emptyView;
    /**
     * Holds the favourites read in onCreate; its count is all refreshState goes by.
     */
    private FavoriteListAdapter adapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Null when the app is ad-free or after the banner was dropped on resume.
     */
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.onActivityCreateSetTheme(this);
        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jffavorites);

        Toolbar toolbar = findViewById(R.id.toolbar);
        View adContainer = findViewById(R.id.ad_container);

        if (!AdUtils.isAdFree(this)) {
            // Set up the ad unless the user is ad-free
            if (adContainer instanceof ViewGroup) {
                ViewGroup adViewContainer = (ViewGroup) adContainer;
                mAdView = new AdView(this);
                mAdView.setAdUnitId(getResources().getString(R.string.BANNER_AD_UNIT_ID_2));
                mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH));
                adViewContainer.removeAllViews();
                adViewContainer.addView(mAdView);
                mAdView.loadAd(new AdRequest.Builder().build());
            }
        } else if (adContainer != null) {
            // A container that is not a ViewGroup, when the app is not ad-free, keeps its
            // visibility.
            adContainer.setVisibility(View.GONE);
        }
        // Insets are applied after the ad choice, so the container is padded whether it shows a
        // banner or is hidden.
        EdgeToEdge.padStatus(toolbar);
        EdgeToEdge.padNav(adContainer);
        Utils.applyCustomThemeColors(this, toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        lv = findViewById(R.id.listViewFavorites);
        emptyView = findViewById(R.id.favorites_empty);

        // The handler is opened only to read and is closed at once; the list lives on in the
        // adapter.
        FavoritesHandler db = new FavoritesHandler(this);
        List<Favorite> favorites = db.getAllFavorite();
        db.close();

        adapter = new FavoriteListAdapter(this, favorites);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new jf.dictionary.activities.DrawerItemClickListener(this, 2));
        // Returning true consumes the long press, so the same touch does not also count as a tap
        // and open the word.
        lv.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmRemoveFavorite(adapter.getItem(position));
            return true;
        });
        // Called once at start so the title shows the count and an empty store shows the empty
        // view at once.
        refreshState();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                // Back slides out, while the Up button fades.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Shows the count in the title (the bare title when empty) and swaps the list for the
     * empty-state view when nothing is left.
     */
    private void refreshState() {
        // Example: 3 favourites give the title followed by " (3)" and a visible list; 0 gives the
        // bare title and the empty view.
        int count = adapter.getCount();
        String title = (count > 0) ? getString(R.string.title_favorites) + " (" + count + ")" : getString(R.string.title_favorites);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        lv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    private void openFavoriteWord(AdapterView<?> parent, View view, int position, long id) {
        Favorite favorite = adapter.getItem(position);
        // getItem can return null, and then nothing happens.
        if (favorite == null) return;

        String synonym = null;
        String antonym = null;
        SQLiteDatabase db = JFdb.getInstance(this).getDatabase();
        // Only the first matching row is read; without a match synonym and antonym stay null.
        try (Cursor cursor = db.rawQuery("SELECT synonym, antonym FROM jfdictionary WHERE LOWER(thu) = LOWER(?)", new String[]{favorite.getWord()})) {
            if (cursor != null && cursor.moveToFirst()) {
                // isNull keeps an SQL NULL as a Java null instead of text.
                synonym = cursor.isNull(0) ? null : cursor.getString(0);
                antonym = cursor.isNull(1) ? null : cursor.getString(1);
            }
        }

        Intent intent = new Intent(this, JFactivity.class);
        // WORD_DATA true makes JFactivity.handleIntent read WORD_THU instead of EXTRA_WORD; the
        // other extras travel with it.
        intent.putExtra("WORD_DATA", true);
        intent.putExtra("WORD_THU", favorite.getWord());
        intent.putExtra("WORD_DEFINITION", favorite.getDesc());
        intent.putExtra("WORD_SYNONYM", synonym);
        intent.putExtra("WORD_ANTONYM", antonym);
        // Reuses the JFactivity already on the back stack instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // This screen finishes, so it is not left on the back stack behind the word.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void confirmRemoveFavorite(Favorite favorite) {
        if (favorite == null) return;
        // Removal waits for the positive button; Cancel goes to SimpleDialogClickListener mode 1.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.remove_favorite_dialog_message, favorite.getWord()))
                .setPositiveButton(R.string.remove_favorite, (dialog, which) -> removeFavorite(favorite))
                .setNegativeButton(R.string.cancel_button, new SimpleDialogClickListener(1))
                .show();
    }

    private void removeFavorite(Favorite favorite) {
        FavoritesHandler db = new FavoritesHandler(this);
        // The store changes first, then the adapter, then refreshState, so the title count matches
        // the list after each removal.
        db.deleteFavorite(favorite);
        db.close();
        adapter.remove(favorite);
        refreshState();
        Toast.makeText(this, getString(R.string.word_removed_from_favorites, favorite.getWord()), Toast.LENGTH_SHORT).show();
    }

    private void clearFavoritesAndReset(FavoritesHandler db, DialogInterface dialogInterface, int which) {
        // The handler passed in was opened in onOptionsItemSelected and stayed open while the
        // dialog was up; it is closed here after clearing. The dialog and button arguments are not
        // used.
        db.clearFavorite();
        db.close();
        adapter.clear();
        refreshState();
        SnackbarHelper.show(coordinatorLayout, R.string.delete_favorites_success, -1);
    }

    /**
     * Static bridges let the shared listener classes reach the private handlers.
     */
    public static void clearFavoritesConfirmed(JFfavorites favorites, FavoritesHandler db, DialogInterface dialog, int which) {
        // Entry into clearFavoritesAndReset from outside the class. The handler's ownership passes
        // with it, since it is closed there.
        favorites.clearFavoritesAndReset(db, dialog, which);
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        // Closes the dialog and does nothing else; which is ignored.
        dialog.dismiss();
    }

    public static void onFavoriteItemClick(JFfavorites favorites, AdapterView<?> parent, View view, int position, long id) {
        // Takes the item-click arguments, so a listener can forward them unchanged to
        // openFavoriteWord.
        favorites.openFavoriteWord(parent, view, position, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_jffavorites, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        } else if (item.getItemId() == R.id.menu_clear_favorites) {
            // Opened here to count. When the dialog is shown it stays open and goes to
            // DatabaseDialogClickListener; otherwise it is closed at once.
            FavoritesHandler db = new FavoritesHandler(this);
            // The confirmation appears only when there is something to clear.
            if (db.getFavoriteCount() > 0) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.clear_favorites_dialog_message)
                        .setPositiveButton(R.string.clear_favorites, new DatabaseDialogClickListener(this, db, 1))
                        .setNegativeButton(R.string.cancel_button, new SimpleDialogClickListener(1))
                        .show();
            } else {
                db.close();
                SnackbarHelper.show(coordinatorLayout, R.string.no_favorites_to_clear, -1);
            }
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

    @Override
    public void onResume() {
        super.onResume();
        // Premium may have been bought meanwhile: the banner is then destroyed and hidden.
        if (AdUtils.isAdFree(this)) {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            View ad = findViewById(R.id.ad_container);
            if (ad != null) ad.setVisibility(View.GONE);
        }
        if (mAdView != null) mAdView.resume();
    }

    @Override
    public void onDestroy() {
        // The banner, if it still exists, is destroyed with the screen.
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Rows of word, meaning (in the chosen dictionary font) and the date the word was kept.
     */
    static class FavoriteListAdapter extends ArrayAdapter<Favorite> {
        /**
         * Read once in the constructor, so a font change made elsewhere shows the next time this
         * screen builds its adapter.
         */
        private final String fontName;

        FavoriteListAdapter(Context context, List<Favorite> favorites) {
            super(context, R.layout.item_favorite, favorites);
            SharedPreferences prefs = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
            fontName = prefs.getString("font_name", "VNT Times");
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_favorite, parent, false);
            Favorite favorite = getItem(position);
            TextView word = row.findViewById(R.id.favorite_word);
            TextView desc = row.findViewById(R.id.favorite_desc);
            TextView date = row.findViewById(R.id.favorite_date);
            // The typeface is set once per newly inflated row, because a recycled row keeps the
            // one it has. The name is compared ignoring case, and any other name gets
            // FontCache.applyVNTarial.
            if (convertView == null) {
                if ("VNT Times".equalsIgnoreCase(fontName)) FontCache.applyVNTtimes(desc, getContext());
                else FontCache.applyVNTarial(desc, getContext());
            }
            if (favorite != null) {
                word.setText(favorite.getWord());
                desc.setText(favorite.getDesc());
                String added = favorite.getDateAdded();
                date.setText(added);
                // A null or empty date hides its view and a present one shows it again, which
                // matters for recycled rows that were hidden before.
                date.setVisibility(added == null || added.isEmpty() ? View.GONE : View.VISIBLE);
            }
            return row;
        }
    }
}
