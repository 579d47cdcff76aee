/*
 * Shows a 26-cell A to Z grid whose letters take a random color each time a cell is drawn, and
 * opens the word list for a tapped letter. A click turns the grid position into a quoted lowercase
 * prefix pattern and passes it as the "get_id" extra to JFalphabetsList. A banner ad is created in
 * onCreateView unless the app is ad-free. It is then paused, resumed, torn down on a later ad-free
 * check, or destroyed with the view, all through the shared mAdView field.
 */
package jf.dictionary.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

import jf.dictionary.R;
import jf.dictionary.activities.JFalphabetsList;
import jf.dictionary.ui.AdUtils;

public class JFalphabets extends Fragment {

    /**
     * Order matters: the click handler maps position n to the nth letter here, so index 0 is A and
     * 25 is Z.
     */
    static final String[] alphabets = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    GridView gridView;
    RelativeLayout adContainerView;

    AdView mAdView;

    /**
     * Picks one entry of the colors string array uniformly at random and parses it as a color; an
     * entry Color.parseColor can't read throws IllegalArgumentException, and an empty array makes
     * nextInt throw.
     */
    private int randomColor() {
        // A new Random on every call, so colors are not repeatable between draws.
        Random rand = new Random();
        int position;
        String[] colors = getResources().getStringArray(R.array.colors);
        position = rand.nextInt(colors.length);
        return Color.parseColor(colors[position]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_nav_main_alphabets, container, false);
        gridView = view.findViewById(R.id.grid);
        adContainerView = view.findViewById(R.id.adContainerViewAlphabets); // get ad container from layout
        

        if (AdUtils.isAdFree(requireContext())) {
        adContainerView.setVisibility(View.GONE);
        } else {
        // Create ad
        mAdView = new AdView(requireContext());
        mAdView.setAdUnitId(getResources().getString(R.string.banner_id));
        // Anchored adaptive banner sized for the current orientation, measured through the
        // activity.
        mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), -1));

           //send ad to layout
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);
        }


        // Built on the stock ArrayAdapter, which writes each letter into android.R.id.text1 of the
        // item layout, so that layout must contain that id.
        ArrayAdapter adapter = new ArrayAdapter<String>(requireActivity(), R.layout.activity_nav_main_alphabetlist, alphabets) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                // Recolored on every bind, so a recycled or redrawn cell gets a fresh random color
                // rather than a fixed color per letter.
                tv.setTextColor(randomColor());
                return view;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), JFalphabetsList.class);
                // Position 2, for example, sends "'c%'": the letter in lowercase, a % after it,
                // all inside single quotes. A position outside 0 to 25 adds no extra, but the
                // activity still starts.
                if (position == 0) {
                    i.putExtra("get_id", "'a%'");
                }else if  (position == 1) {
                    i.putExtra("get_id", "'b%'");
                }else if  (position == 2) {
                    i.putExtra("get_id", "'c%'");
                }else if  (position == 3) {
                    i.putExtra("get_id", "'d%'");
                }else if  (position == 4) {
                    i.putExtra("get_id", "'e%'");
                }else if  (position == 5) {
                    i.putExtra("get_id", "'f%'");
                }else if  (position == 6) {
                    i.putExtra("get_id", "'g%'");
                }else if  (position == 7) {
                    i.putExtra("get_id", "'h%'");
                }else if  (position == 8) {
                    i.putExtra("get_id", "'i%'");
                }else if  (position == 9) {
                    i.putExtra("get_id", "'j%'");
                }else if  (position == 10) {
                    i.putExtra("get_id", "'k%'");
                }else if  (position == 11) {
                    i.putExtra("get_id", "'l%'");
                }else if  (position == 12) {
                    i.putExtra("get_id", "'m%'");
                }else if  (position == 13) {
                    i.putExtra("get_id", "'n%'");
                }else if  (position == 14) {
                    i.putExtra("get_id", "'o%'");
                }else if  (position == 15) {
                    i.putExtra("get_id", "'p%'");
                }else if  (position == 16) {
                    i.putExtra("get_id", "'q%'");
                }else if  (position == 17) {
                    i.putExtra("get_id", "'r%'");
                }else if  (position == 18) {
                    i.putExtra("get_id", "'s%'");
                }else if  (position == 19) {
                    i.putExtra("get_id", "'t%'");
                }else if  (position == 20) {
                    i.putExtra("get_id", "'u%'");
                }else if  (position == 21) {
                    i.putExtra("get_id", "'v%'");
                }else if  (position == 22) {
                    i.putExtra("get_id", "'w%'");
                }else if  (position == 23) {
                    i.putExtra("get_id", "'x%'");
                }else if  (position == 24) {
                    i.putExtra("get_id", "'y%'");
                }else if  (position == 25) {
                    i.putExtra("get_id", "'z%'");
                }
                startActivity(i);
                // Fade in and out instead of the default activity transition.
                requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view, since the AdView sits in the hierarchy inflated in
        // onCreateView.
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
        // set title 
        requireActivity().setTitle(R.string.action_alphabets);
        // If the user has gone ad-free since the view was built, the banner is destroyed and
        // nulled so the resume below is skipped, and its container is hidden.
        if (AdUtils.isAdFree(requireContext())) {
            // Ads disabled - remove banner and destroy view
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            // Hide the ad container
            if (getView() != null) {
                View adContainer = getView().findViewById(R.id.adContainerViewAlphabets);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
        if (mAdView != null) {
            mAdView.resume();
        }
    }

}
