/*
 * Lists the Chanchin sections from two string-array resources in a RecyclerView, with an optional
 * banner ad. onCreateView only inflates the layout; onViewCreated finds the views, sets up the ad
 * and builds a SectionAdapter. The adapter gets the header and description lists, the ThemeManager
 * and a flag for theme 1. The banner in mAdView is paused, resumed, dropped when ad-free turns on,
 * and destroyed with the view.
 */
package jf.dictionary.fragments;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jf.dictionary.R;
import jf.dictionary.adapter.SectionAdapter;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.ThemeManager;

public class JFchanchin extends Fragment {

    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup waits for onViewCreated, which receives this inflated view.
        return inflater.inflate(R.layout.fragment_jfchanchin, container, false);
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
                mAdView = null;
            }
            // Hide the ad container
            if (getView() != null) {
                View adContainer = getView().findViewById(R.id.adContainerViewChanchin);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
        if (mAdView != null) {
            mAdView.resume();
        }
        // A literal title, unlike the string-resource titles used by the other screens.
        requireActivity().setTitle("JF Chanchin");

        
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 1. Find RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // A layout manager must be set or the RecyclerView lays out no items.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));


        RelativeLayout relativeLayoutView = view.findViewById(R.id.adContainerViewChanchin); // get ad container from layout

        // Ad-free users get the container collapsed and mAdView left null, so the lifecycle
        // methods skip it.
        if (AdUtils.isAdFree(requireContext())) {
        relativeLayoutView.setVisibility(View.GONE);
        } else {
        // Create ad
        mAdView = new AdView(requireContext());
        mAdView.setAdUnitId(getResources().getString(R.string.banner_id));
        mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), -1));
        
           //send ad to layout
        relativeLayoutView.removeAllViews();
        relativeLayoutView.addView(mAdView);

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);
        }

        // 2. Load header names and descriptions from resources
        Resources resources = getResources();
        // Headers and descriptions come from two separate arrays and are handed to the adapter
        // side by side.
        String[] headers = resources.getStringArray(R.array.chanchin_header_array);
        String[] descriptions = resources.getStringArray(R.array.chanchin_description_array);

        // 3. Convert arrays to ArrayLists
        List<String> headerList = new ArrayList<>(Arrays.asList(headers));
        List<String> descriptionList = new ArrayList<>(Arrays.asList(descriptions));

        // Get the Sharedpreferences where the chosen theme index is stored
        SharedPreferences prefs = requireActivity().getSharedPreferences("jf_settings", 0);
        // A missing "theme" key counts as 0, so only a stored 1 makes the adapter's boolean flag
        // true.
        int chosenTheme = prefs.getInt("theme", 0);

        final ThemeManager themeManager = new ThemeManager(requireActivity());
        // 4. Pass data and context to adapter
        SectionAdapter adapter = new SectionAdapter(
                headerList,
                descriptionList,
                requireActivity(), // <- Pass activity context
                themeManager, // <- Pass ThemeManager instance
                (chosenTheme == 1)
        );

        // 5. Set adapter on RecyclerView
        recyclerView.setAdapter(adapter);
    }
}
