package jf.dictionary.fragments;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerDrawable;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import jf.dictionary.R;
import jf.dictionary.adapter.NewsAdapter;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.ApiService;
import jf.dictionary.ui.NewsItem;
import jf.dictionary.ui.NewsResponse;
import jf.dictionary.ui.ServerUrl;
import jf.dictionary.ui.ThemeManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows news fetched in one request and pages it into the list five items at a time as the user
 * scrolls. A shimmer placeholder stays up until the request ends.
 */
public class JFnews extends Fragment {
    private static final String TAG = "NewsFragment";
    private static final String BASE_URL = "https://news-api.example/";
    private static final int PAGE_SIZE = 5; // Load 5 items per page
    private AdView mAdView;
    private ShimmerFrameLayout shimmerLayout;
    private RecyclerView newsRecyclerView;
    private NewsAdapter newsAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the full response. The adapter only gets the slices already paged in, so this list is
     * the source for every later page.
     */
    private List<NewsItem> allNewsItems = new ArrayList<>();
    /**
     * Counts pages already handed to the adapter, not the index of the visible page. Zero means
     * nothing is loaded yet.
     */
    private int currentPage = 0;
    private boolean isLoadingMore = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        // Initialize Google AdMob banner ad
        RelativeLayout adContainer = view.findViewById(R.id.ad_container);
        // Only create and display ad if ads are enabled
        if (!AdUtils.isAdFree(requireContext())) {
            // The banner is built only when ads are on, so mAdView stays null otherwise. Every
            // lifecycle method checks for null before using it.
            mAdView = new AdView(requireContext());
            mAdView.setAdUnitId(getResources().getString(R.string.released_ad_unit_id));
            mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), AdSize.FULL_WIDTH));
            adContainer.removeAllViews();
            adContainer.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // Initialize shimmer layout
        shimmerLayout = view.findViewById(R.id.shimmardLayout1);

        // Initialize RecyclerView and its layout manager
        newsRecyclerView = view.findViewById(R.id.newsRecyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        newsRecyclerView.setLayoutManager(layoutManager);
        // Stays hidden until a successful response with data arrives. Empty or failed responses
        // leave it hidden and show a toast.
        newsRecyclerView.setVisibility(View.GONE); // Hide RecyclerView initially, show shimmer

        // Setup Theme and Adapter
        SharedPreferences prefs = requireActivity().getSharedPreferences("jf_settings", android.content.Context.MODE_PRIVATE);
        int mode = prefs.getInt("theme", 0);
        boolean isDarkMode = mode == 1;
        ThemeManager themeManager = new ThemeManager(requireActivity());

        // Initialize with an empty list
        newsAdapter = new NewsAdapter(new ArrayList<>(), requireActivity(), themeManager, isDarkMode);
        newsRecyclerView.setAdapter(newsAdapter);

        // Setup Pagination
        setupPagination();

        // Start shimmer animation
        // Starts the shimmer only if it is not already running and the drawable is attached to a
        // view. Starting a detached or running animator is skipped.
        shimmerLayout.startShimmer();

        // Fetch news data (full list)
        fetchNewsData();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mAdView != null) {
            // Releases the banner together with the view, before the superclass tears the view
            // down.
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
        // Stop shimmer animation
        if (shimmerLayout != null) {
            // Stops the shimmer while paused. onResume restarts it only if the placeholder is
            // still visible.
            shimmerLayout.stopShimmer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if ads are now disabled and hide the ad container
        if (AdUtils.isAdFree(requireContext())) {
            // Destroy the ad view if it exists
            if (mAdView != null) {
                // Ads may have been switched off while this fragment was in the background. The
                // view is released and nulled, so the resume call below is skipped.
                mAdView.destroy();
                mAdView = null;
            }
            // Hide the ad container
            if (getView() != null) {
                View adContainer = getView().findViewById(R.id.ad_container);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }

        if (mAdView != null) {
            mAdView.resume();
        }
         // Resume shimmer animation if it was stopped
        if (shimmerLayout != null && shimmerLayout.getVisibility() == View.VISIBLE) {
             shimmerLayout.startShimmer();
        }

        // Set activity bar title when resuming
        requireActivity().setTitle(R.string.title_fragment_news);
    }

    /**
     * A new Retrofit client is built on every call. The fetch runs once per view creation.
     */
    private void fetchNewsData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrl.of(BASE_URL))
                .callbackExecutor(ContextCompat.getMainExecutor(requireContext()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        Call<NewsResponse> call = apiService.getNews();

        call.enqueue(new Callback<NewsResponse>() {
            @Override
            public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {
                // The callback may arrive after the fragment was detached or its view destroyed.
                // Touching views or the context then would fail, so the result is dropped.
                if (!isAdded() || getView() == null) {
                     return;
                }

                // Stop shimmer and hide it regardless of data success/failure
                if (shimmerLayout != null) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                }

                if (response.isSuccessful() && response.body() != null) {
                    NewsResponse newsResponse = response.body();

                    if ("success".equals(newsResponse.getStatus())
                            && newsResponse.getData() != null
                            && !newsResponse.getData().isEmpty()) {

                        newsRecyclerView.setVisibility(View.VISIBLE); // Show RecyclerView

                        // Replaces any earlier data and resets paging, so a repeated response does
                        // not duplicate items in the adapter.
                        allNewsItems.clear();
                        allNewsItems.addAll(newsResponse.getData()); // Store all items

                        currentPage = 0; // Reset to first page
                        newsAdapter.clearNewsItems(); // Clear any existing items in adapter

                        loadNextPage(); // Load the first page

                    } else {
                        Toast.makeText(getContext(), "No news items available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String errorMsg = "Failed to fetch data: " + response.code();
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NewsResponse> call, Throwable t) {
                if (!isAdded() || getView() == null) {
                     return;
                }

                // Stop shimmer and hide it on failure too
                 if (shimmerLayout != null) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                }

                Toast.makeText(getContext(), "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

     // Pagination related methods and variables
    private boolean hasMorePages() {
        // True while the next page's start index is inside the list. For example, with 12 items,
        // pages 0, 1 and 2 start at 0, 5 and 10; at currentPage 3 the start index is 15 and this
        // returns false.
        return allNewsItems != null && (currentPage * PAGE_SIZE) < allNewsItems.size();
    }

    private void loadNextPage() {
        if (!hasMorePages()) {
            return; // Already loaded all items
        }

        isLoadingMore = true;

        int startIndex = currentPage * PAGE_SIZE;
        // Clamps the last page to the list size. With 12 items the third page is the range 10 to
        // 12, so it holds 2 items.
        int endIndex = Math.min(startIndex + PAGE_SIZE, allNewsItems.size());

        // Get the subset of items for the current page
        List<NewsItem> pageItems = new ArrayList<>(allNewsItems.subList(startIndex, endIndex));

        // Add items to the adapter and notify
        newsAdapter.addNewsItems(pageItems);

        currentPage++;
        isLoadingMore = false;
    }

    // Setup the scroll listener for pagination
    private void setupPagination() {
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Check if we scrolled down and are not already loading and have data to paginate
                if (dy > 0 && !isLoadingMore && allNewsItems != null && !allNewsItems.isEmpty()) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // Load more when we are about to reach the end (2 items before the end)
                    int itemsLeftBeforeLoadMore = 2;

                    // Fires when the last visible position is within two items of the end. For
                    // example, with 5 items, first visible 1 and 2 visible, 1 + 2 >= 5 - 2 is
                    // true, so the next page loads.
                    if (pastVisibleItems + visibleItemCount >= totalItemCount - itemsLeftBeforeLoadMore) {
                        // Ensure we have a position >= 0 before calling load more
                        if (pastVisibleItems >= 0 && totalItemCount >= PAGE_SIZE) {
                            // Add a check to ensure there are more pages to load
                            if (hasMorePages()) {
                                loadNextPage();
                            }
                        }
                    }
                }
            }
        });
    }
}
