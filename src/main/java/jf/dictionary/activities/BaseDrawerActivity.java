/*
 * Gives tablet-sized screens a permanent navigation drawer around each activity's own layout, and
 * holds the app's premium and subscription dialogs. On tablets, setContentView nests the activity
 * layout inside the drawer layout and calls setupDrawer, which adds two header views and loads the
 * menu items on a short-lived background thread. Drawer clicks go through DrawerItemClickListener,
 * which maps list positions back to menu indexes and either opens a JFactivity screen, opens
 * another activity or expands the games group. The static helpers let listener and runnable
 * classes reach this activity's private members.
 */
package jf.dictionary.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;

import jf.dictionary.R;
import jf.dictionary.adapter.DrawerAdapter;
import jf.dictionary.auth.AuthManager;
import jf.dictionary.ui.AvatarHelper;
import jf.dictionary.ui.BillingManager;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.Items;
import jf.dictionary.ui.ThemeManager;

public class BaseDrawerActivity extends AppCompatActivity {

    /**
     * Stays null on phone layouts, where setContentView never looks it up, so the drawer code must
     * only run when isPermanentDrawer is true.
     */
    private ListView drawerList;
    /**
     * Set from the is_tablet resource each time setContentView runs, so it is only meaningful
     * after that call.
     */
    private boolean isPermanentDrawer = false;

    @Override
    public void setContentView(int layoutResID) {
        // The resource picks the mode: true means the drawer sits beside the content permanently;
        // false means the activity gets its plain layout with no drawer.
        isPermanentDrawer = getResources().getBoolean(R.bool.is_tablet);
        
        if (isPermanentDrawer) {
            super.setContentView(R.layout.activity_base_drawer);
            FrameLayout container = findViewById(R.id.content_frame);
            // Attaches the activity's layout as a child of content_frame, so the activity's own
            // findViewById calls still find its views in the combined tree.
            getLayoutInflater().inflate(layoutResID, container, true);
            
            drawerList = findViewById(R.id.drawer_list);
            // Drawer setup is skipped if the tablet layout has no drawer_list, which leaves
            // drawerList null.
            if (drawerList != null) {
                setupDrawer();
                // Pad the drawer list for system navigation bar
                EdgeToEdge.padNav(drawerList);
                // Turning off clip-to-padding lets list rows scroll under the bottom padding added
                // for the navigation bar instead of being cut off above it.
                drawerList.setClipToPadding(false);
            }
        } else {
            super.setContentView(layoutResID);
        }
    }

    public boolean isPermanentDrawer() {
        return isPermanentDrawer;
    }


    /**
     * Starts JFactivity with NEW_TASK and CLEAR_TASK, which clears every activity in the current
     * task, so the app comes back up from a single fresh JFactivity.
     */
    public void restartApp() {
        Intent intent = new Intent(this, JFactivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Builds the success card shown after a purchase, coloring each view from the theme and
     * dark-mode state before the dialog is shown.
     */
    public void showPremiumCongratulationsDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_premium_success, null);
        ThemeManager tm = new ThemeManager(this);
        boolean isDark = GradientHelper.isDarkMode(this);
        int accentColor = tm.getPrimaryColor();
        int textPrimary = isDark ? 0xFFE8E8E8 : 0xFF1A1A1A;
        int textSecondary = isDark ? 0xB3FFFFFF : 0xFF666666;
        // Density turns dp sizes into pixels; for example a density of 3 makes the 28dp corner
        // radius 84 pixels.
        float d = getResources().getDisplayMetrics().density;

        View card = dialogView.findViewById(R.id.premium_card);
        card.setBackground(GradientHelper.createDialogGradient(tm, isDark, 28f * d));

        ImageView crown = dialogView.findViewById(R.id.premium_crown_icon);
        crown.setColorFilter(isDark ? 0xFFFFFFFF : accentColor);

        TextView title = dialogView.findViewById(R.id.premium_title);
        title.setTextColor(textPrimary);

        TextView description = dialogView.findViewById(R.id.premium_description);
        description.setTextColor(textPrimary);

        final TextView trackInfo = dialogView.findViewById(R.id.premium_track_info);
        trackInfo.setTextColor(textSecondary);

        View accentBar = dialogView.findViewById(R.id.card_accent_bar);
        GradientDrawable barBg = new GradientDrawable();
        barBg.setCornerRadius(4f * d);
        barBg.setColor(isDark ? tm.getAccentColor() : accentColor);
        accentBar.setBackground(barBg);

        Button closeButton = dialogView.findViewById(R.id.premium_close_button);
        closeButton.setBackground(GradientHelper.createButtonGradient(accentColor, 28f * d));
        closeButton.setTextColor(ThemeManager.getContrastColor(accentColor));

        // The dialog cannot be cancelled by back or outside taps, so the close button's listener
        // is the only way out.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        if (dialog.getWindow() != null) {
            // A transparent window background lets the rounded gradient card show its own corners
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setDimAmount(0.6f);
        }

        closeButton.setOnClickListener(new DrawerDialogClickListener(this, dialog, 1));
        dialog.show();

        // The scale-in starts only after show() has attached the view; with an overshoot tension
        // of 1.2 the card grows slightly past full size before it settles at 1 over 400 ms.
        dialogView.setAlpha(0f);
        dialogView.setScaleX(0.9f);
        dialogView.setScaleY(0.9f);
        dialogView.animate()
                .alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(400)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .start();
    }

    // ═══════════════════════════════════════════════════════
    // DRAWER SETUP
    // ═══════════════════════════════════════════════════════

    /**
     * Accessor for the drawer adapter through the header wrapper.
     */
    private DrawerAdapter getDrawerAdapter() {
        // When header views are present, ListView wraps the adapter in a HeaderViewListAdapter, so
        // the DrawerAdapter has to be unwrapped; the result is null until the items have been
        // loaded.
        ListAdapter adapter = drawerList.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return (DrawerAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else if (adapter instanceof DrawerAdapter) {
            return (DrawerAdapter) adapter;
        }
        return null;
    }

    /**
     * Handle sub-item click by title.
     */
    private void handleSubItemClick(Items item) {
        // Sub-items carry no id, so they are matched by comparing their title with the same
        // localized strings used to build them in loadDrawerItems; a title that matches nothing is
        // ignored.
        String title = item.getTitle();
        if (title.equals(getString(R.string.drawer_scramble))) {
            // Game screens open on top of this activity without finishing it, so back returns
            // here.
            startActivity(new Intent(BaseDrawerActivity.this, JFscrambleGame.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (title.equals(getString(R.string.drawer_quiz))) {
            startActivity(new Intent(BaseDrawerActivity.this, JFQuizActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (title.equals(getString(R.string.drawer_word_search))) {
            startActivity(new Intent(BaseDrawerActivity.this, WordSearchActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (title.equals(getString(R.string.drawer_word_connect))) {
            startActivity(new Intent(BaseDrawerActivity.this, WordConnectActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (title.equals(getString(R.string.drawer_leaderboard))) {
            startActivity(new Intent(BaseDrawerActivity.this, LeaderboardActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (title.equals(getString(R.string.drawer_player_profile))) {
            SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
            String name = prefs.getString("player_name", null);
            // The profile is only opened once a non-blank player name is saved under player_name
            // in jf_settings; otherwise a toast asks the user to set one.
            if (name == null || name.trim().isEmpty()) {
                Toast.makeText(BaseDrawerActivity.this, R.string.profile_set_name,
                        Toast.LENGTH_SHORT).show();
            } else {
                navigateToActivity(PlayerProfileActivity.class);
            }
        }
    }

    /**
     * Routes a drawer tap either to the main screen, to an expand/collapse of the games group, to
     * a sub-item action or to a top-level menu action.
     */
    public class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int headerCount = getDrawerList(BaseDrawerActivity.this).getHeaderViewsCount();
            
            // Header click
            if (position < headerCount) {
                // The first header is added as not selectable, so in practice this path is reached
                // by tapping the profile header.
                BaseDrawerActivity.this.openMainScreen();
                return;
            }
            
            // Adjust position for headers
            int adjustedPosition = position - headerCount;
            
            DrawerAdapter adapter = getDrawerAdapterFor(BaseDrawerActivity.this);
            
            if (adapter != null) {
                Items item = adapter.getDisplayItem(adjustedPosition);
                
                if (item.isExpandable()) {
                    // The games group has no action of its own; tapping it only shows or hides its
                    // sub-items.
                    adapter.toggleExpand(adjustedPosition);
                } else if (adapter.isSubItem(adjustedPosition)) {
                    handleItemClick(BaseDrawerActivity.this, item);
                } else {
                    // Display positions shift while the games group is expanded, so the row is
                    // mapped back to its index in the nav_drawer_items array, which is what
                    // selectItem switches on; a negative result means no mapping and the tap is
                    // dropped.
                    int originalPos = adapter.getOriginalPosition(adjustedPosition);
                    if (originalPos >= 0) {
                        selectDrawerItem(BaseDrawerActivity.this, originalPos);
                    }
                }
            }
        }
    }

    static void launchPurchaseFromPromo(BaseDrawerActivity activity, AlertDialog dialog, View v) {
        // The dialog is dismissed before billing starts. When launchPurchaseFlow returns false, a
        // toast is shown instead of a purchase screen.
        dialog.dismiss();
        boolean launched = BillingManager.getInstance(activity).launchPurchaseFlow(activity);
        if (!launched) {
            Toast.makeText(activity, R.string.remove_ads_coming_soon, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismiss subscription promo dialog.
     */
    static void dismissSubscriptionPromoDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    static void dismissPremiumStatusDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
    static void restartAfterPremiumDialog(BaseDrawerActivity activity, AlertDialog dialog, View v) {
        dialog.dismiss();
        activity.restartApp();
    }
    static void applyDrawerItems(BaseDrawerActivity activity, ArrayList items) {
        activity.setDrawerItems(items);
    }

    /** Shows the loaded drawer items; JFactivity, which keeps its own drawer list, overrides it. */
    void setDrawerItems(ArrayList<Items> items) {
        // The adapter is set after both headers were added in setupDrawer, so ListView wraps it,
        // which is why getDrawerAdapter has to unwrap it.
        drawerList.setAdapter(new DrawerAdapter(getApplicationContext(), items));
    }
    /**
     * Shared drawer item loading.
     */
    static void loadDrawerItems(final BaseDrawerActivity activity, String[] osArray, TypedArray navMenuIcons) {
        // Builds one Items entry per string in osArray, taking its icon from the same index of the
        // icon array.
        ArrayList<Items> navDrawerItems = new ArrayList<>();
        for (int i = 0; i < osArray.length; i++) {
            // Index 9 is the games group, which carries six sub-items in place of a direct action;
            // that is why selectItem has no case 9.
            if (i == 9) {
                // Games — build expandable sub-items
                ArrayList<Items> subItems = new ArrayList<>();
                subItems.add(new Items(activity.getString(R.string.drawer_scramble), R.drawable.ic_sub_item));
                subItems.add(new Items(activity.getString(R.string.drawer_quiz), R.drawable.ic_sub_item));
                subItems.add(new Items(activity.getString(R.string.drawer_word_search), R.drawable.ic_sub_item));
                subItems.add(new Items(activity.getString(R.string.drawer_word_connect), R.drawable.ic_sub_item));
                subItems.add(new Items(activity.getString(R.string.drawer_leaderboard), R.drawable.ic_diamond));
                subItems.add(new Items(activity.getString(R.string.drawer_player_profile), R.drawable.ic_arrow_right));
                // If no icon resource is at an index, the default -(i+1) gives each row its own
                // negative id, for example -10 for index 9.
                navDrawerItems.add(new Items(osArray[i], navMenuIcons.getResourceId(i, -(i+1)), subItems));
            } else {
                navDrawerItems.add(new Items(osArray[i], navMenuIcons.getResourceId(i, -(i+1))));
            }
        }
        // The list is handed over through runOnUiThread, which runs the runnable at once when
        // already on the UI thread and otherwise queues it there.
        activity.runOnUiThread(new MultiTargetRunnable(6, activity, navDrawerItems));
        // Every icon id was read in the loop above, so the array can be recycled here; any later
        // call on it would throw.
        navMenuIcons.recycle();
    }

    static void populateDrawer(BaseDrawerActivity activity, String[] osArray, TypedArray navMenuIcons) {
        loadDrawerItems(activity, osArray, navMenuIcons);
    }

    static ListView getDrawerList(BaseDrawerActivity activity) {
        return activity.drawerList;
    }

    /**
     * Navigate back to JFactivity at drawer position 1.
     */
    protected void openMainScreen() {
        // Position 1 is the JFactivity screen the profile header leads back to.
        navigateToJFactivity(1);
    }

    /**
     * Navigate back to JFactivity with the given drawer position.
     * Uses CLEAR_TOP + SINGLE_TOP.
     */
    private void navigateToJFactivity(int drawerPosition) {
        Intent intent = new Intent(this, JFactivity.class);
        intent.putExtra("DRAWER_POSITION", drawerPosition);
        // CLEAR_TOP removes any activities above an existing JFactivity and SINGLE_TOP hands it
        // the new intent instead of creating a second copy, so the requested position arrives with
        // the extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                     | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // This activity is finished so that it does not stay behind JFactivity in the back stack.
        finish();
    }

    private static DrawerAdapter getDrawerAdapterFor(BaseDrawerActivity activity) {
        return activity.getDrawerAdapter();
    }

    static void handleItemClick(BaseDrawerActivity activity, Items item) {
        activity.handleSubItemClick(item);
    }

    static void selectDrawerItem(BaseDrawerActivity activity, int position) {
        activity.selectItem(position);
    }

    private void selectItem(int position) {
        // Cases 0, 1, 2, 7, 8 and 10 are screens hosted inside JFactivity; cases 3 to 6 and 11 are
        // separate activities; 12 and 13 leave the app. Any other index does nothing.
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
            case 10:
                // Navigate back to JFactivity which shows the fragment
                navigateToJFactivity(position);
                break;
            case 3: // Translate
                navigateToActivity(TranslateActivity.class);
                break;
            case 4: // Change Log
                navigateToActivity(JFchangeLog.class);
                break;
            case 5: // Favorites
                navigateToActivity(JFfavorites.class);
                break;
            case 6: // History
                navigateToActivity(JFHistory.class);
                break;
            case 11: // Random word
                navigateToActivity(JFrandom.class);
                break;
            case 12: // Rate Application
                showRateDialog();
                break;
            case 13: // More apps
                openMoreApps();
                break;
        }
    }

    /**
     * Navigate to an activity and finish this one. Skips if already on the
     * same activity.
     *
     * Note: JFactivity positions use navigateToJFactivity() instead, which
     * applies the CLEAR_TOP/SINGLE_TOP flags.
     */
    private void navigateToActivity(Class<? extends Activity> targetClass) {
        // If the tapped entry is the current screen, nothing happens, so the activity is not
        // restarted on top of itself.
        if (this.getClass().equals(targetClass)) {
            return;
        }
        Intent intent = new Intent(this, targetClass);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The current screen is finished, so drawer navigation swaps screens instead of stacking
        // them.
        finish();
    }

    private void openMoreApps() {
        // Try market intent first
        Uri uri = Uri.parse("market://search?q=pub:Example+Developer");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack, and MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as its own task beside the app.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            // The market: scheme needs a store app to handle it; when none is installed,
            // ActivityNotFoundException triggers the web page.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Fallback to web browser
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
        }
    }

    private void showRateDialog() {
        // Open the Play Store page, falling back to the web URL
        try {
            // No dialog is shown: the store listing opens directly, with the web page used when no
            // app handles market: links.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=jf.dictionary")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=jf.dictionary")));
        }
    }

    private void setupDrawer() {
        // Runs only on the permanent-drawer path, after drawerList has been found.
        LayoutInflater inflater = getLayoutInflater();

        ThemeManager tm = new ThemeManager(this);
        int primaryColor = tm.getPrimaryColor();

        // Update drawer header
        TextView header = new TextView(this);
        header.setText(R.string.drawer_header_title);
        // The title is always white, which assumes the toolbar gradient behind it is dark enough
        // to read on.
        header.setTextColor(0xFFFFFFFF); // White
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        header.setTypeface(header.getTypeface(), android.graphics.Typeface.BOLD);
        header.setBackground(GradientHelper.createToolbarGradient(tm));
        // For example, at density 2 this gives 32 pixels of side and bottom padding and 56 pixels
        // at the top.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        int topPad = (int) (28 * getResources().getDisplayMetrics().density);
        header.setPadding(pad, topPad, pad, pad);
        // The extra status-bar padding keeps the title below the system bar in edge-to-edge mode.
        EdgeToEdge.padStatus(header);
        // Added as not selectable, so the title row does not react to taps.
        drawerList.addHeaderView(header, null, false);
        
        // Profile header with gradient
        ViewGroup profileHeader = (ViewGroup) inflater.inflate(R.layout.nav_header, drawerList, false);
        applyCustomThemeToHeader(profileHeader);
        GradientHelper.applyDrawerHeaderGradient(profileHeader, tm);
        
        updateHeaderWithProfile(profileHeader);
        
        // Make header clickable to go back to JFactivity
        drawerList.addHeaderView(profileHeader, null, true);
        
        String[] osArray = getResources().getStringArray(R.array.nav_drawer_items);

        // Select icon array by theme
        TypedArray navMenuIcons;
        android.content.SharedPreferences themePrefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        int currentTheme = themePrefs.getInt("theme", 0);
        // Theme value 1 chooses the dark icon set; any other stored value, including the default
        // 0, uses the standard icons.
        if (currentTheme == 1) {
            navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons_dark);
        } else {
            navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        }

        HandlerThread loaderThread = new HandlerThread("BaseDrawerLoader");
        loaderThread.start();
        // The loader thread gets only this one task, and its runnable receives the TypedArray,
        // which loadDrawerItems recycles.
        new Handler(loaderThread.getLooper()).post(new ActivityActionRunnable(this, osArray, navMenuIcons, 1));
        // quitSafely lets the already-posted runnable finish before the looper stops, so the
        // thread ends after one task.
        loaderThread.quitSafely();

        // The listener can be set before the adapter exists; DrawerItemClickListener skips tapped
        // items while no DrawerAdapter is present.
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    /**
     * Update the profile header with avatar, display name, and email
     * from AuthManager if the user is signed in.
     */
    public void updateHeaderWithProfile(View headerView) {
        // Any exception while filling the header is swallowed, so the header keeps its layout
        // defaults instead of crashing the activity.
        try {
            AuthManager auth = AuthManager.getInstance(this);
            ImageView imgProfile = headerView.findViewById(R.id.nav_header_image);
            TextView txtName = headerView.findViewById(R.id.nav_header_name);
            TextView txtEmail = headerView.findViewById(R.id.nav_header_sub);
            TextView txtPro = headerView.findViewById(R.id.nav_header_pro);

            // When the user is not signed in, the header is left exactly as inflated.
            if (auth.isSignedIn()) {
                SharedPreferences prefs = auth.prefs;
                
                // Set name
                String displayName = prefs.getString("auth_display_name", null);
                // Each view is looked up without assuming it exists, so a header layout missing a
                // field just skips that part.
                if (displayName != null && !displayName.isEmpty() && txtName != null) {
                    txtName.setText(displayName);
                }
                
                // Set email
                String email = prefs.getString("auth_email", null);
                if (email != null && !email.isEmpty() && txtEmail != null) {
                    txtEmail.setText(email);
                }

                // PRO badge
                if (txtPro != null) {
                    // The PRO badge shows only for signed-in users who are ad-free.
                    txtPro.setVisibility(BillingManager.isAdFree(this) ? View.VISIBLE : View.GONE);
                }
                
                // Load profile picture via Glide
                String photoUrl = auth.getCachedPhotoUrl();
                if (photoUrl != null && !photoUrl.isEmpty() && imgProfile != null) {
                    Glide.with(this)
                            .load(photoUrl)
                            .transform(new CircleCrop())
                            .placeholder(R.drawable.ic_person)
                            .error(R.drawable.ic_person)
                            .into(imgProfile);
                } else if (imgProfile != null) {
                    // No photo URL — generate avatar from name
                    String avatarText = displayName != null && !displayName.isEmpty() ? displayName : (email != null && !email.isEmpty() ? email : "?");
                    Bitmap avatar = AvatarHelper.generateAvatar(this, avatarText);
                    Glide.with(this)
                            .load(avatar)
                            .transform(new CircleCrop())
                            .into(imgProfile);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // ═══════════════════════════════════════════════════════
    // SUBSCRIPTION PROMO DIALOG — styled card
    // ═══════════════════════════════════════════════════════

    public void showSubscriptionPromoDialog() {
        // Builds the premium offer card: theme colors, a feature list, the price, a purchase
        // button and a dismiss link, then animates it in.
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_premium_promo, null);
        ThemeManager tm = new ThemeManager(this);
        boolean isDark = GradientHelper.isDarkMode(this);
        int accentColor = tm.getPrimaryColor();
        int textPrimary = isDark ? 0xFFE8E8E8 : 0xFF1A1A1A;
        int textSecondary = isDark ? 0xB3FFFFFF : 0xFF666666;
        // One background color, chosen by dark or light mode, is shared by the diamond circle and
        // the four feature icon tiles.
        int iconBgColor = isDark
                ? ThemeManager.lightenColor(ThemeManager.darkenColor(accentColor, 0.55f), 0.12f)
                : ThemeManager.lightenColor(accentColor, 0.85f);
        float d = getResources().getDisplayMetrics().density;

        // Card background
        View card = dialogView.findViewById(R.id.promo_card);
        card.setBackground(GradientHelper.createDialogGradient(tm, isDark, 28f * d));

        // Diamond icon
        ImageView diamond = dialogView.findViewById(R.id.promo_diamond_icon);
        if (diamond != null) {
            android.graphics.drawable.GradientDrawable diamondBg = new android.graphics.drawable.GradientDrawable();
            diamondBg.setShape(android.graphics.drawable.GradientDrawable.OVAL);
            diamondBg.setColor(iconBgColor);
            diamond.setBackground(diamondBg);
            int pad = (int) (12 * d);
            diamond.setPadding(pad, pad, pad, pad);
            diamond.setColorFilter(isDark ? 0xFFFFFFFF : accentColor);
        }

        TextView title = dialogView.findViewById(R.id.promo_title);
        title.setTextColor(textPrimary);

        TextView subtitle = dialogView.findViewById(R.id.promo_subtitle);
        subtitle.setTextColor(textSecondary);

        // Accent bar
        View accentBar = dialogView.findViewById(R.id.promo_accent_bar);
        android.graphics.drawable.GradientDrawable barBg = new android.graphics.drawable.GradientDrawable();
        barBg.setCornerRadius(4f * d);
        barBg.setColor(isDark ? tm.getAccentColor() : accentColor);
        accentBar.setBackground(barBg);

        // Feature icons + text
        int[] iconIds = {R.id.feature_ads_icon, R.id.feature_dark_icon, R.id.feature_widget_icon, R.id.feature_support_icon};
        int[] titleIds = {R.id.feature_ads_title, R.id.feature_dark_title, R.id.feature_widget_title, R.id.feature_support_title};
        int[] descIds = {R.id.feature_ads_desc, R.id.feature_dark_desc, R.id.feature_widget_desc, R.id.feature_support_desc};

        // The three id arrays are parallel, so index i picks one feature's icon, title and
        // description; views missing from the layout are skipped.
        for (int i = 0; i < iconIds.length; i++) {
            ImageView fi = dialogView.findViewById(iconIds[i]);
            if (fi != null) {
                android.graphics.drawable.GradientDrawable fibg = new android.graphics.drawable.GradientDrawable();
                fibg.setCornerRadius(10f * d);
                fibg.setColor(iconBgColor);
                fi.setBackground(fibg);
                fi.setColorFilter(isDark ? 0xFFFFFFFF : accentColor);
            }
            TextView ft = dialogView.findViewById(titleIds[i]);
            if (ft != null) ft.setTextColor(textPrimary);
            TextView fd = dialogView.findViewById(descIds[i]);
            if (fd != null) fd.setTextColor(textSecondary);
        }

        // Price — from BillingManager if available
        TextView priceText = dialogView.findViewById(R.id.promo_price);
        BillingManager billingForPrice = BillingManager.getInstance(this);
        String dynamicPrice = billingForPrice.getRemoveAdsPrice();
        // When billing returns a price, the text reads from, price, once; a null price gives the
        // fixed coming-soon string.
        if (dynamicPrice != null) {
            priceText.setText(getString(R.string.remove_ads_from) + " " + dynamicPrice + " " + getString(R.string.once_text));
        } else {
            priceText.setText(R.string.subscription_price_coming_soon);
        }
        priceText.setTextColor(textSecondary);

        // Subscribe button with gradient
        Button subscribeBtn = dialogView.findViewById(R.id.promo_subscribe_btn);
        subscribeBtn.setBackground(GradientHelper.createButtonGradient(accentColor, 26f * d));
        subscribeBtn.setTextColor(ThemeManager.getContrastColor(accentColor));

        // Later
        TextView laterBtn = dialogView.findViewById(R.id.promo_later_btn);
        laterBtn.setTextColor(textSecondary);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Subscribe → launch billing purchase flow
        subscribeBtn.setOnClickListener(new DrawerDialogClickListener(this, dialog, 0));
        laterBtn.setOnClickListener(new MenuClickListener(dialog, 1));

        dialog.show();

        // Animate card
        card.setTranslationY(80f * d);
        card.setAlpha(0f);
        card.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(350)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .start();

        // Stagger features
        LinearLayout featuresList = dialogView.findViewById(R.id.promo_features_list);
        // Each child of the features list fades and slides in from 30dp to the right, starting 80
        // ms after the one before it; with four features the delays are 200, 280, 360 and 440 ms.
        for (int i = 0; i < featuresList.getChildCount(); i++) {
            View child = featuresList.getChildAt(i);
            child.setAlpha(0f);
            child.setTranslationX(30f * d);
            child.animate()
                    .alpha(1f)
                    .translationX(0f)
                    .setDuration(300)
                    .setStartDelay(200 + (i * 80L))
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    /**
     * Colors only the header's background image; setupDrawer then applies the same theme gradient
     * to the whole header.
     */
    public void applyCustomThemeToHeader(View headerView) {
        ThemeManager tm = new ThemeManager(this);
        
        ImageView iconBg = headerView.findViewById(R.id.nav_header_background);
        if (iconBg != null) {
            GradientHelper.applyDrawerHeaderGradient(iconBg, tm);
        }
    }

    // ═══════════════════════════════════════════════════════
    // PREMIUM STATUS DIALOG (already active)
    // ═══════════════════════════════════════════════════════

    public void showPremiumStatusDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Reuses the success layout but replaces its title, description and button text to say
        // that premium is already active.
        View dialogView = inflater.inflate(R.layout.dialog_premium_success, null);
        ThemeManager tm = new ThemeManager(this);
        boolean isDark = GradientHelper.isDarkMode(this);
        int accentColor = tm.getPrimaryColor();
        int textPrimary = isDark ? 0xFFE8E8E8 : 0xFF1A1A1A;
        int textSecondary = isDark ? 0xB3FFFFFF : 0xFF666666;
        float d = getResources().getDisplayMetrics().density;

        View card = dialogView.findViewById(R.id.premium_card);
        card.setBackground(GradientHelper.createDialogGradient(tm, isDark, 28f * d));

        ImageView crown = dialogView.findViewById(R.id.premium_crown_icon);
        crown.setColorFilter(isDark ? 0xFFFFFFFF : accentColor);

        TextView title = dialogView.findViewById(R.id.premium_title);
        title.setTextColor(textPrimary);
        title.setText("Congratulation!");

        TextView description = dialogView.findViewById(R.id.premium_description);
        description.setTextColor(textPrimary);
        description.setText("You are a Premium user!\nEnjoy an ad-free experience and unlimited features.");

        final TextView trackInfo = dialogView.findViewById(R.id.premium_track_info);
        trackInfo.setTextColor(textSecondary);

        View accentBar = dialogView.findViewById(R.id.card_accent_bar);
        GradientDrawable barBg = new GradientDrawable();
        barBg.setCornerRadius(4f * d);
        barBg.setColor(isDark ? tm.getAccentColor() : accentColor);
        accentBar.setBackground(barBg);

        Button closeButton = dialogView.findViewById(R.id.premium_close_button);
        closeButton.setText("Close");
        closeButton.setBackground(GradientHelper.createButtonGradient(accentColor, 28f * d));
        closeButton.setTextColor(ThemeManager.getContrastColor(accentColor));

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setDimAmount(0.6f);
        }

        closeButton.setOnClickListener(new MenuClickListener(dialog, 0));
        dialog.show();

        // Same entrance as the purchase-success dialog: fade and scale from 0.9 to full size over
        // 400 ms with a slight overshoot.
        dialogView.setAlpha(0f);
        dialogView.setScaleX(0.9f);
        dialogView.setScaleY(0.9f);
        dialogView.animate()
                .alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(400)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .start();
    }
}
