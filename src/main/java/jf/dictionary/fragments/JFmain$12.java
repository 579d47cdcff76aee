package jf.dictionary.fragments;

import jf.dictionary.ui.SearchStatsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for search stats; refreshes the 24h and 7-day top-search flexboxes only when
 * the rendered HTML differs from the cached copy.
 */
class JFmain$12 implements Callback<SearchStatsResponse> {
    final JFmain fragment;

    public JFmain$12(JFmain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<SearchStatsResponse> call,
                           Response<SearchStatsResponse> response) {

        // Drop the result if the fragment is detached or its view is gone, since the flexbox
        // cannot be filled then.
        if (!fragment.isAdded() || fragment.topAiSearchesFlexbox == null) return;

        SearchStatsResponse data = response.body();
        if (!response.isSuccessful() || data == null) return; // fail silently — keep last-seen content

        // ── Last 24 hours ─────────────────────────────────────────────────
        if (data.getTop24h() != null && !data.getTop24h().isEmpty()) {
            String builtHtml = JFmain.buildHtmlFromSearches(fragment, data.getTop24h());
            String prevHtml  = JFmain.getPrefs(fragment).getString("top_ai_searches_cache", "");
            // Comparing against the cached HTML skips a needless re-render when the stats have not
            // changed; an empty cache never matches a non-empty list.
            if (!builtHtml.equals(prevHtml)) {
                JFmain.getPrefs(fragment).edit().putString("top_ai_searches_cache", builtHtml).apply();
                // The callback thread is not guaranteed to be the UI thread, so the view update is
                // posted there.
                JFmain.getHostActivity(fragment).runOnUiThread(new JFmain12TextRunnable(this, builtHtml, 0));
            }
            // if identical: do nothing
        }

        // ── Last 7 days ───────────────────────────────────────────────────
        // Same silent, keep-last-seen behaviour as the 24h section.
        if (data.getTop7d() != null && !data.getTop7d().isEmpty() && fragment.topAiSearches7dFlexbox != null) {
            // The 7-day section needs its own null check on its flexbox because the 21 guard
            // covers only the 24h one.
            String builtHtml = JFmain.buildHtmlFromSearches(fragment, data.getTop7d());
            String prevHtml  = JFmain.getPrefs(fragment).getString("top_ai_searches_7d_cache", "");
            if (!builtHtml.equals(prevHtml)) {
                // Separate cache key, so the two sections never overwrite each other's saved HTML.
                JFmain.getPrefs(fragment).edit().putString("top_ai_searches_7d_cache", builtHtml).apply();
                JFmain.getHostActivity(fragment).runOnUiThread(new JFmain12TextRunnable(this, builtHtml, 1));
            }
            // if identical: do nothing
        }
    }

    static void updateTop24hFlexbox(JFmain$12 owner, String builtHtml) {
        JFmain.populateFlexbox(owner.fragment, builtHtml, owner.fragment.topAiSearchesFlexbox);
    }

    static void updateTop7dFlexbox(JFmain$12 owner, String builtHtml) {
        JFmain.populateFlexbox(owner.fragment, builtHtml, owner.fragment.topAiSearches7dFlexbox);
    }

    @Override
    public void onFailure(Call<SearchStatsResponse> call, Throwable t) {
        // keep-last-seen strategy: leave the flexbox untouched, showing whatever
        // was cached last.
    }
}
