/*
 * Builds the About screen from a layout, then adds a banner ad, optional theme gradients and icon
 * fonts. onCreateView either hides the ad container or creates, attaches and loads an AdView kept
 * in mAdView. onPause, onResume and onDestroyView then pause, resume or destroy that same
 * instance. onResume also rechecks the ad-free state, so a change made after the view was built
 * tears the banner down and hides its container.
 */
package jf.dictionary.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jf.dictionary.R;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.ThemeManager;

public class JFabout extends Fragment {

    /**
     * Null when the screen was built ad-free or after onResume removed the banner; every lifecycle
     * method checks for null before touching it.
     */
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_nav_header_main, container, false);
        RelativeLayout relativeLayout = view.findViewById(R.id.adContainerView); // get ad container from layout


        // Ad-free users get the container collapsed with GONE so it takes no space, and no AdView
        // is created, leaving mAdView null.
        if (AdUtils.isAdFree(requireContext())) {
            relativeLayout.setVisibility(View.GONE);
        } else {
            // Create ad
            mAdView = new AdView(requireContext());
            mAdView.setAdUnitId(getResources().getString(R.string.banner_id));
            // A fixed banner size here, while the other screens ask for an anchored adaptive size.
            mAdView.setAdSize(AdSize.BANNER);

            //send ad to layout
            relativeLayout.removeAllViews();
            relativeLayout.addView(mAdView);

            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            mAdView.loadAd(adRequest);
        }

        // change card backgrounds for theme 1 only
        SharedPreferences prefs = requireActivity().getSharedPreferences("jf_settings", 0);
        int chosenTheme = prefs.getInt("theme", 0);
        if (chosenTheme == 1) {
            // One ThemeManager and one corner radius are shared by all five cards so they come out
            // alike.
            final ThemeManager themeManager = new ThemeManager(requireActivity());
            final float cornerRadius = requireActivity().getResources().getDimension(R.dimen.card_corner_radius);
            CardView cardView1 = view.findViewById(R.id.cardView1);
            CardView cardView2 = view.findViewById(R.id.cardView2);
            CardView cardView3 = view.findViewById(R.id.cardView3);
            CardView cardView4 = view.findViewById(R.id.cardView4);
            CardView cardView5 = view.findViewById(R.id.cardView5);
            
            GradientHelper.applyCardGradientToView(requireActivity(), cardView1, themeManager, cornerRadius);
            GradientHelper.applyCardGradientToView(requireActivity(), cardView2, themeManager, cornerRadius);
            GradientHelper.applyCardGradientToView(requireActivity(), cardView3, themeManager, cornerRadius);
            GradientHelper.applyCardGradientToView(requireActivity(), cardView4, themeManager, cornerRadius);
            GradientHelper.applyCardGradientToView(requireActivity(), cardView5, themeManager, cornerRadius);
        } 
        // apply font awesome to the text views
        final TextView abouticon = view.findViewById(R.id.about);
        // The icon font is applied view by view, so a new icon view added to the layout needs its
        // own call here.
        FontCache.applyFontAwesome(abouticon, requireContext());

        final TextView abouttitle = view.findViewById(R.id.app_name);
        FontCache.applyFontAwesome(abouttitle, requireContext());
        // The shown version is this hard-coded string formatted into the about_title resource, not
        // read from the package, so changing the displayed version means editing this value.
        String versionName = "10.0";
        abouttitle.setText(getString(R.string.about_title, versionName));

        final TextView aboutdescription = view.findViewById(R.id.jfdescription);
        FontCache.applyFontAwesome(aboutdescription, requireContext());

        final TextView notice = view.findViewById(R.id.jfnotice);
        FontCache.applyFontAwesome(notice, requireContext());

        final TextView privacyPolicy = view.findViewById(R.id.privacyPolicy);
        FontCache.applyFontAwesome(privacyPolicy, requireContext());

        final TextView playIcon = view.findViewById(R.id.jfplay);
        FontCache.applyFontAwesome(playIcon, requireContext());

        final TextView developerWeb = view.findViewById(R.id.jfweb);
        FontCache.applyFontAwesome(developerWeb, requireContext());

        final TextView developerEmail = view.findViewById(R.id.jfemail);
        FontCache.applyFontAwesome(developerEmail, requireContext());

        final TextView versionIcon = view.findViewById(R.id.jfversion);
        FontCache.applyFontAwesome(versionIcon, requireContext());

        final TextView favoritesIcon = view.findViewById(R.id.jffav);
        FontCache.applyFontAwesome(favoritesIcon, requireContext());
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mAdView != null) {
            // Destroyed before the view hierarchy goes away, since the banner lives inside it.
            mAdView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume, not only at creation, to catch ad-free status that changed
        // after the view was built.
        if (AdUtils.isAdFree(requireContext())) {
            // Ads disabled - remove banner and destroy view
            if (mAdView != null) {
                mAdView.destroy();
                // Nulling after destroy makes the resume check below, and later pause and destroy
                // calls, skip the dead banner.
                mAdView = null;
            }
            // Hide the ad container
            if (getView() != null) {
                View adContainer = getView().findViewById(R.id.adContainerView);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
        if (mAdView != null) {
            mAdView.resume();
        }
        // set title 
        requireActivity().setTitle(R.string.about);
    }
}
