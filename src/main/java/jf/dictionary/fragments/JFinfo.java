/*
 * Shows the info layout and, unless the app is ad-free, a banner ad in its container. The AdView
 * created in onCreateView is kept in mAdView, so onPause, onResume and onDestroyView act on the
 * same instance. onResume drops the banner and hides the container if ad-free status turned on
 * after the view was created.
 */
package jf.dictionary.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jf.dictionary.R;
import jf.dictionary.ui.AdUtils;

public class JFinfo extends Fragment {

    private AdView mAdView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.activity_nav_main_info, container, false);
        RelativeLayout relativeLayout = view.findViewById(R.id.adContainerViewInfo); // get ad container from layout

        // With ads off the container is collapsed and mAdView stays null, so every later lifecycle
        // call skips it.
        if (AdUtils.isAdFree(requireContext())) {
        relativeLayout.setVisibility(View.GONE);
        } else {
        // Create ad
        mAdView = new AdView(requireContext());
        mAdView.setAdUnitId(getResources().getString(R.string.banner_id));
        mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), -1));

           //send ad to layout
        relativeLayout.removeAllViews();
        relativeLayout.addView(mAdView);

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mAdView != null) {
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
        if (AdUtils.isAdFree(requireContext())) {
            // Ads disabled - remove banner and destroy view
            if (mAdView != null) {
                mAdView.destroy();
                // Cleared so the resume just below does not touch the destroyed banner.
                mAdView = null;
            }
            // Hide the ad container
            if (getView() != null) {
                View adContainer = getView().findViewById(R.id.adContainerViewInfo);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
        if (mAdView != null) {
            mAdView.resume();
        }
        // set title 
        requireActivity().setTitle(R.string.info_mode);
    }
}
