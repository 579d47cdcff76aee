/*
 * Shows a paged, ranked leaderboard for one game type and one period, read from Firebase Realtime
 * Database, together with an optional banner ad, a shareable result image and a jump to the
 * current player's row. onCreate reads the period path and game type from the arguments.
 * onCreateView builds the views and the adapter and requests the top page; after that, a scroll
 * listener requests each further page as the user nears the end of the list. Each page merges
 * entries that share a player id, ranks them so the numbering continues from the previous page,
 * and appends them to playerList, which the adapter shows. fetchLeaderboardData and loadUntilFound
 * share the paging cursor and the isLoading and noMoreData flags, so both move through the same
 * sequence of pages. On resume, a rename timestamp in shared preferences can reload the list from
 * the top, and generateResultImage writes a PNG that shareResult later sends.
 */
package jf.dictionary.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jf.dictionary.R;
import jf.dictionary.adapter.LeaderboardAdapter;
import jf.dictionary.adapter.PlayerScore;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.FirebaseHelper;

/**
 * Instances need to come from newInstance: without arguments, dbPath and gameType stay null and
 * onCreateView never requests a first page.
 */
public class LeaderboardFragment extends Fragment {

    private RecyclerView recyclerView;
    private LeaderboardAdapter adapter;
    /**
     * Passed to the adapter in onCreateView and only changed in place with clear and addAll, never
     * reassigned, so the adapter's change notifications refer to this same list.
     */
    private List<PlayerScore> playerList = new ArrayList<>();
    /**
     * Period segment of the query path; "weekly" and "monthly" also add the current week or month
     * id, and any other value reads the node without a time segment.
     */
    private String dbPath;
    /**
     * Selects the database collection, the background drawable of the result image and the game
     * name in the share text; unknown values fall back to the scramble variants.
     */
    private String gameType;
    private ProgressBar loadingSpinner;

    private static final String ARG_PATH = "path";
    private static final String ARG_GAME_TYPE = "game_type";

    /**
     * Set when a page query starts and cleared when it finishes or fails; the scroll listener,
     * loadUntilFound and maybeRefreshAfterRename skip their loads while it is set.
     */
    private boolean isLoading = false;
    /**
     * Set when a page returns fewer than 20 entries; only forceRefresh clears it again.
     */
    private boolean noMoreData = false;
    /**
     * Lowest total_score from the last page and the key of its entry; the next page asks for the
     * entries ordered before them, so players tied at that score are not skipped.
     * Long.MAX_VALUE means nothing has been loaded yet.
     */
    private long lastLoadedScore = Long.MAX_VALUE;
    private String lastLoadedKey;
    /**
     * Rank and score of the last row ranked so far. calculateRanks continues from them, so players
     * with the same score on both sides of a page boundary share a rank; 0 and -1 make the
     * numbering restart at 1.
     */
    private int lastGlobalRank = 0;
    private long lastGlobalScore = -1;

    /**
     * Set by generateResultImage and used again in the share text.
     */
    int myRank = 0;
    /**
     * Replaced by the distinct-player count that generateResultImage fetches before it draws.
     */
    int totalPlayers = 0;
    AdView mAdView;
    /**
     * PNG written by generateResultImage; while it is null, shareResult shows a toast instead of
     * opening the chooser.
     */
    private File generatedFile;

    // Pour éviter les rafraîchissements multiples
    private long lastRefreshRequest = 0;
    /**
     * Minimum gap between the last handled rename request and the current time before
     * maybeRefreshAfterRename reloads again.
     */
    private static final long MIN_REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);

    public LeaderboardFragment() {}

    /**
     * The values go into the argument Bundle so they survive when the system recreates the
     * fragment, and onCreate reads them back.
     */
    public static LeaderboardFragment newInstance(String dbPath, String gameType) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, dbPath);
        args.putString(ARG_GAME_TYPE, gameType);
        fragment.setArguments(args);
        return fragment;
    }

    public static LeaderboardFragment newInstance(String dbPath) {
        // "scramble" matches none of the named game types, so queries use the default
        // "leaderboard" collection.
        return newInstance(dbPath, "scramble");  // Défaut à scramble si non spécifié
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dbPath = getArguments().getString(ARG_PATH);
            // The default applies when the key is missing or holds null, so newInstance(path,
            // null) also ends up as "scramble".
            gameType = getArguments().getString(ARG_GAME_TYPE, "scramble");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        Button btnClose = view.findViewById(R.id.btn_close_result);
        btnClose.setOnClickListener(new LeaderboardClickRouter(this, 0));

        Button btnShare = view.findViewById(R.id.btn_share_result);
        btnShare.setOnClickListener(new LeaderboardClickRouter(this, 1));

        RelativeLayout adContainer = view.findViewById(R.id.ad_view_container);

        // Supprimer la publicité si isAdFree est true
        if (!AdUtils.isAdFree(requireContext())) {
            // Chargement de la pub SEULEMENT si l'utilisateur N'EST PAS "Ad-Free"
            mAdView = new AdView(requireContext());
            // Each view creation builds a fresh banner sized to the full width in the current
            // orientation.
            mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id_leaderboard));
            mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), AdSize.FULL_WIDTH));

            // Clears the container first so it holds only this AdView.
            adContainer.removeAllViews();
            adContainer.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            adContainer.setVisibility(View.VISIBLE);
        } else {
            // L'utilisateur est "Ad-Free", masquer le conteneur de publicité
            adContainer.setVisibility(View.GONE);
        }

        loadingSpinner = view.findViewById(R.id.loading_spinner);
        // Stays visible until the first page callback hides it.
        loadingSpinner.setVisibility(View.VISIBLE);

        recyclerView = view.findViewById(R.id.leaderboard_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        SharedPreferences prefs = requireContext().getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        // Lower-cased here only; scrollToCurrentPlayerSafely reads the same key the same way and
        // matches it against names stripped by a regex.
        String myName = prefs.getString("player_name_key", "").toLowerCase();
        String myId = prefs.getString("player_id", "");

        adapter = new LeaderboardAdapter(this, playerList, dbPath, myName,myId);
        recyclerView.setAdapter(adapter);

        // Starts from the stored request time, so a rename request already present when the view
        // is created does not reload again in onResume; only a newer timestamp passes the
        // isNewRequest check.
        lastRefreshRequest = prefs.getLong("last_leaderboard_refresh_request", 0L);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Upward scrolls and scroll events with no movement are ignored, as are events
                // during a load or after the last page.
                if (dy <= 0 || isLoading || noMoreData) return;

                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                int threshold = 3;

                // Example: with 20 rows (positions 0 to 19), the next page is requested once
                // position 17 or later is visible.
                if (lastVisibleItem >= totalItemCount - threshold) {
                    fetchLeaderboardData(dbPath, getTimeIdForPath(dbPath), false);
                }
            }
        });

        if (getArguments() != null) {
            // The first page is requested only when arguments exist, matching the way onCreate
            // sets dbPath.
            fetchLeaderboardData(dbPath, getTimeIdForPath(dbPath), true);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the banner along with the view; onResume may already have destroyed it and set
        // the field to null.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            // Pauses the banner while the fragment is not in the foreground, and onResume resumes
            // it.
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Supprimer la publicité si isAdFree devient true pendant que le fragment est actif
        if (AdUtils.isAdFree(requireContext())) {
            // Libérer simplement la ressource AdView
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }

            // Mettre à jour la visibilité
            if (getView() != null) {
                View adContainer = getView().findViewById(R.id.ad_view_container);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }

        // Reached only if the ad-free check above did not destroy the banner.
        if (mAdView != null) {
            mAdView.resume();
        }

        // Vérifier si une demande de rafraîchissement a été établie
        maybeRefreshAfterRename();


    }

    /**
     * Reloads from the top when another screen has stored a rename timestamp that is newer than
     * the last one handled, no older than five minutes, and at least five seconds after the last
     * handled request. Example: a request at 100000 ms is handled; a new request at 102000 ms seen
     * at 103000 ms is skipped, because 103000 - 100000 is below 5000.
     */
    private void maybeRefreshAfterRename() {
        if (getContext() == null) return;

        SharedPreferences prefs = requireContext().getSharedPreferences("jf_settings", Context.MODE_PRIVATE);

        // Lire le timestamp de la dernière requête de renommage
        long lastRequest = prefs.getLong("last_leaderboard_refresh_request", 0L);

        // A stored value of 0 means no rename request has ever been written.
        if (lastRequest > 0) {
            long now = System.currentTimeMillis();

            // Vérifier si une nouvelle requête existe depuis la dernière qu'on a traitée
            boolean isNewRequest = lastRequest > lastRefreshRequest;

            // Vérifier si la requête est assez fraîche (moins de 5 minutes)
            boolean isRequestFresh = (now - lastRequest) <= TimeUnit.MINUTES.toMillis(5);

            // Vérifier si l'intervalle minimum entre les rafraîchissements est respecté
            boolean isEnoughTimePassed = (now - lastRefreshRequest) >= MIN_REFRESH_INTERVAL_MS;

            // Si toutes les conditions sont remplies ET qu'on ne charge pas déjà
            if (isNewRequest && isRequestFresh && isEnoughTimePassed && !isLoading) {
                // Records the request time, not the current time, before reloading, so this
                // request cannot start a reload again on the next resume.
                lastRefreshRequest = lastRequest;
                forceRefresh();
            }
        }
    }

    /**
     * Clears the end-of-data flag, the cursor and the rank continuation, then empties the list and
     * notifies the adapter, so old rows disappear while the first page loads.
     */
    private void forceRefresh() {
        // Réinitialiser tous les paramètres
        noMoreData = false;
        lastLoadedScore = Long.MAX_VALUE;
        lastGlobalRank = 0;
        lastGlobalScore = -1;

        // Vider la liste actuelle
        playerList.clear();
        adapter.notifyDataSetChanged();

        // Relancer la requête depuis Firebase
        fetchLeaderboardData(dbPath, getTimeIdForPath(dbPath), true);
    }

    /**
     * Loads one page. With isFirstPage it replaces the list with the top 20 entries; otherwise it
     * appends the next 20 entries ordered before lastLoadedScore and lastLoadedKey.
     */
    private void fetchLeaderboardData(String path, String timeId, boolean isFirstPage) {
        if (isFirstPage) {
            // Restarts ranking at 1 on every first page, including the initial load from
            // onCreateView.
            lastGlobalRank = 0;
            lastGlobalScore = -1;
        }

        isLoading = true;
        loadingSpinner.setVisibility(View.VISIBLE);

        // Déterminer le chemin de la collection
        String collectionPath;
        // The same game-type-to-collection mapping appears in fetchTotalPlayersFromAllTime and
        // loadUntilFound; if they differ, paging, player search and the player count read
        // different nodes.
        if ("quiz".equals(gameType)) {
            collectionPath = "quiz_leaderboard";  // Collection pour le Quiz
        } else if ("wordsearch".equals(gameType)) {
            collectionPath = "wordsearch_leaderboard";
        } else if ("wordconnect".equals(gameType)) {
            collectionPath = "wordconnect_leaderboard";
        } else {
            collectionPath = "leaderboard";  // Collection par défaut
        }

        // Construire le chemin avec le timeId si disponible
        String fullPath = collectionPath + "/" + path;
        if (timeId != null) {
            fullPath += "/" + timeId;
        }

        FirebaseDatabase database = FirebaseHelper.getAuthenticatedInstance();

        DatabaseReference databaseRef = database.getReference(fullPath);
        String databaseUrl = databaseRef.getDatabase().getReference().toString();
        String rootPath = databaseRef.toString();

        // The database orders children by total_score in ascending order, so limitToLast(20)
        // returns the 20 highest entries, lowest first; calculateRanks sorts each page into
        // descending order afterwards.
        Query query = databaseRef.orderByChild("total_score");

        if (isFirstPage) {
            query = query.limitToLast(20);
        } else {
            // The end bound is the lowest entry already shown, by score and then key. For example,
            // if the last page ended at 150, this page covers the rest of the 150s and below.
            query = query.endBefore(lastLoadedScore, lastLoadedKey).limitToLast(20);
        }

        // A single read with no live updates: score changes made after loading appear only after a
        // refresh or a new view.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The page can arrive after the user has left the board.
                if (!isAdded()) return;
                boolean exists = snapshot.exists();
                // Counts raw entries before the merge; the end-of-data test below relies on this
                // count.
                long childCount = snapshot.getChildrenCount();

                if (!snapshot.exists()) {
                    isLoading = false;
                    loadingSpinner.setVisibility(View.GONE);

                    // The toast appears only when the first page is empty and nothing is shown
                    // yet; an empty later page just stops the spinner.
                    if (isFirstPage && playerList.isEmpty()) {
                        Toast.makeText(getContext(), "No leaderboard data available yet", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Keyed by player id, so entries that share a player_id become one row: scores and
                // games are summed, the latest last_played is kept, and the later non-empty photo
                // or name wins.
                Map<String, PlayerScore> mergedPlayers = new LinkedHashMap<>();
                long oldestScoreInSnapshot = Long.MAX_VALUE;
                String oldestKeyInSnapshot = null;

                for (DataSnapshot child : snapshot.getChildren()) {
                    String displayName = child.child("name").getValue(String.class);
                    // The node key stands in for a missing or blank name, and likewise for a
                    // missing or blank player_id below, so such an entry is grouped under its own
                    // key.
                    if(displayName == null || displayName.trim().isEmpty()) displayName = child.getKey();

                    String playerId = child.child("player_id").getValue(String.class);
                    if(playerId == null || playerId.trim().isEmpty()) playerId = child.getKey();

                    long score = 0;
                    // Missing numeric fields count as 0.
                    if(child.child("total_score").getValue(Long.class) != null) score = child.child("total_score").getValue(Long.class);

                    long gamesPlayed = 0;
                    if(child.child("games_played").getValue(Long.class) != null) gamesPlayed = child.child("games_played").getValue(Long.class);

                    long lastPlayed = 0;
                    if(child.child("last_played").getValue(Long.class) != null) lastPlayed = child.child("last_played").getValue(Long.class);

                    String photoUrl = child.child("photo_url").getValue(String.class);
                    PlayerScore existing = mergedPlayers.get(playerId);

                    if (existing == null) {
                        mergedPlayers.put(playerId, new PlayerScore(displayName, (int)score, (int)gamesPlayed, lastPlayed, 0, playerId, photoUrl));
                    } else {
                        int newTotalScore = existing.getScore() + (int)score;
                        int newTotalGames = existing.getGamesPlayed() + (int)gamesPlayed;
                        long newLastPlayed = Math.max(existing.getLastPlayed(), lastPlayed);

                        String finalPhotoUrl = (photoUrl != null && !photoUrl.isEmpty()) ? photoUrl : existing.getPhotoUrl();
                        String finalName = (displayName != null && !displayName.isEmpty()) ? displayName : existing.getName();

                        mergedPlayers.put(playerId, new PlayerScore(
                                finalName,
                                newTotalScore,
                                newTotalGames,
                                newLastPlayed,
                                0,
                                playerId,
                                finalPhotoUrl
                                ));
                    }
                    // Tracks the smallest raw score in the page and its entry's key. These, not the
                    // merged total, set the next page bound.
                    if (score < oldestScoreInSnapshot) {
                        oldestScoreInSnapshot = score;
                        oldestKeyInSnapshot = child.getKey();
                    }
                }

                ArrayList<PlayerScore> newPlayers = new ArrayList<>(mergedPlayers.values());
                // Sorts the merged rows by score, highest first, and numbers them from where the
                // previous page stopped.
                calculateRanks(newPlayers);

                int countBefore = playerList.size();
                boolean isListEmpty = newPlayers.isEmpty();

                // The first page replaces the whole list; later pages are appended with a range
                // insert, so existing rows keep their positions.
                if (isFirstPage) {
                    playerList.clear();
                    playerList.addAll(newPlayers);
                    adapter.notifyDataSetChanged();
                } else {
                    int currentSize = playerList.size();
                    playerList.addAll(newPlayers);
                    adapter.notifyItemRangeInserted(currentSize, newPlayers.size());
                }

                int countAfter = playerList.size();

                // Example: a page whose lowest raw score is 150 under key K makes the next query
                // endBefore(150, K). An empty-score page would leave Long.MAX_VALUE and null here.
                lastLoadedScore = oldestScoreInSnapshot;
                lastLoadedKey = oldestKeyInSnapshot;
                isLoading = false;
                loadingSpinner.setVisibility(View.GONE);

                // A page with fewer than 20 entries is the last page. Rows are not counted, as
                // merging duplicates can shrink a full page below 20.
                if (childCount < 20) {
                    noMoreData = true;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Clears the loading flag after the error toast, so the next scroll can try the
                // page again.
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Error loading leaderboard: " + error.getMessage(), Toast.LENGTH_LONG).show();
                isLoading = false;
                loadingSpinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives either the distinct-player count or the fallback passed to
     * fetchTotalPlayersFromAllTime.
     */
    public interface TotalPlayersCallback {
        void onTotalPlayersFetched(int totalPlayers);
    }

    /**
     * Reads the whole node for the current game and period (the same path as the pages, including
     * the current week or month id for weekly or monthly), with no ordering or limit, and counts
     * distinct player ids, using the node key when player_id is missing or blank.
     */
    private void fetchTotalPlayersFromAllTime(TotalPlayersCallback callback, int fallbackValue) {
        String collectionPath;
        if ("quiz".equals(gameType)) {
            collectionPath = "quiz_leaderboard";
        } else if ("wordsearch".equals(gameType)) {
            collectionPath = "wordsearch_leaderboard";
        } else if ("wordconnect".equals(gameType)) {
            collectionPath = "wordconnect_leaderboard";
        } else {
            collectionPath = "leaderboard";
        }

        String allTimeId = getTimeIdForPath(dbPath);
        String path = collectionPath + "/" + dbPath + (allTimeId != null ? "/" + allTimeId : "");

        FirebaseDatabase database = FirebaseHelper.getAuthenticatedInstance();
        DatabaseReference ref = database.getReference(path);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                HashSet<String> uniquePlayers = new HashSet<>();

                for (DataSnapshot child : snapshot.getChildren()) {
                    String playerId = child.child("player_id").getValue(String.class);
                    if (playerId == null || playerId.trim().isEmpty()) {
                        playerId = child.getKey();
                    }
                    if (playerId != null) {
                        uniquePlayers.add(playerId);
                    }
                }

                int totalPlayers = uniquePlayers.size();

                callback.onTotalPlayersFetched(totalPlayers);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a read error, the caller gets the fallback value; generateResultImage passes
                // its own totalPlayers argument here.
                callback.onTotalPlayersFetched(fallbackValue);
            }
        });
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1; the month is zero-padded, so the fourth month
     * gives the suffix "-04".
     */
    private String getCurrentMonthId() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        return year + "-" + String.format(Locale.US, "%02d", month);
    }

    /**
     * Uses getWeekYear so the year stays consistent with WEEK_OF_YEAR in weeks that cross a year
     * boundary; the default locale's Calendar sets the week rules, and week 5 gives the suffix
     * "-W05".
     */
    private String getCurrentWeekId() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.getWeekYear();
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        return year + "-W" + String.format(Locale.US, "%02d", week);
    }

    /**
     * Dense ranking: equal scores share a rank, and the next lower score gets the next number with
     * no gap. Example: scores 500, 500, 400 get ranks 1, 1, 2. If the previous page ended at rank
     * 7 with score 150, a new page of 150 and 140 gets ranks 7 and 8.
     */
    private void calculateRanks(List<PlayerScore> players) {
        if (players.isEmpty()) return;

        // Sorts in place, highest score first, so the rank loop sees scores in descending order.
        Collections.sort(players, (o1, o2) -> Long.compare(o2.getScore(), o1.getScore()));

        int startIndex = 0;
        // Only the first ranked row of a fresh ranking gets rank 1 directly; rows on later pages
        // compare against the score carried over from the previous page.
        if (this.lastGlobalRank == 0) {
            this.lastGlobalRank = 1;
            this.lastGlobalScore = players.get(0).getScore();
            players.get(0).setRank(this.lastGlobalRank);
            // Skips index 0, just ranked above.
            startIndex = 1;
        }

        for (int i = startIndex; i < players.size(); i++) {
            PlayerScore current = players.get(i);

            if (current.getScore() == this.lastGlobalScore) {
                current.setRank(this.lastGlobalRank);
            } else {
                this.lastGlobalRank++;
                current.setRank(this.lastGlobalRank);
                this.lastGlobalScore = current.getScore();
            }
        }
    }

    /**
     * Stores myRank, fetches the distinct-player count and, once it arrives, draws three centred
     * lines on the game's background image, writes the result as a PNG and passes the bitmap to
     * the UI thread for display. The totalPlayers argument is used only if the count query fails.
     */
    public void generateResultImage(int myRank, int totalPlayers) {
        this.myRank = myRank;

        fetchTotalPlayersFromAllTime(allTimeTotal -> {
            // The count can arrive after the user has left the board.
            if (!isAdded()) return;
            this.totalPlayers = allTimeTotal;

            String gameTitle = "";

            // The title depends on dbPath; any path other than weekly or monthly is labelled
            // all-time.
            if ("weekly".equals(dbPath)) {
                gameTitle = "Weekly ranking";
            } else if ("monthly".equals(dbPath)) {
                gameTitle = "Monthly ranking";
            } else {
                gameTitle = "All-Time ranking";
            }

            // The scramble image is the default for any gameType not listed below.
            int img = R.drawable.scramblerankdisplay;

            if ("quiz".equals(gameType)) {
                img = R.drawable.quizrankdisplay;
            } else if ("wordsearch".equals(gameType)) {
                img = R.drawable.wordsearchrankdisplay;
            } else if ("wordconnect".equals(gameType)) {
                img = R.drawable.wordconnectrankdisplay;
            }

            // decodeResource returns an immutable bitmap, and a Canvas needs a mutable one, hence
            // the ARGB_8888 copy.
            Bitmap bitmap = BitmapFactory.decodeResource(requireContext().getResources(), img)
                    .copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(bitmap);

            Paint outlinePaint = new Paint();
            outlinePaint.setColor(Color.RED);
            outlinePaint.setAlpha(128);

            Paint textBorderPaint = new Paint();
            textBorderPaint.setColor(Color.WHITE);
            textBorderPaint.setTextSize(80f);
            textBorderPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textBorderPaint.setTextAlign(Paint.Align.CENTER);
            textBorderPaint.setStyle(Paint.Style.STROKE);
            textBorderPaint.setStrokeWidth(15f);

            Paint textPaint = new Paint();
            textPaint.setColor(Color.RED);
            textPaint.setTextSize(80f);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStyle(Paint.Style.FILL);

            int textAreaWidth = bitmap.getWidth();
            int textAreaHeight = 280;
            // Centres a 280px band vertically; for example, a 1080px-high image puts the band at y
            // = 400.
            int yStart = (bitmap.getHeight() - textAreaHeight) / 2;

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Each line step is the font's full height plus 5px. The block height of two steps is
            // the distance from the first baseline to the third, which the centring below uses.
            float textHeight = (fontMetrics.bottom - fontMetrics.top) + 5;
            float totalTextBlockHeight = textHeight * 2;

            float yFirstLine = yStart + (textAreaHeight - totalTextBlockHeight) / 2;

            float xCenter = textAreaWidth / 2f;

            // Each line is drawn twice: first the thick white stroke, then the red fill on top,
            // which leaves a white outline around the red text.
            canvas.drawText(gameTitle, xCenter, yFirstLine, textBorderPaint);
            canvas.drawText(gameTitle, xCenter, yFirstLine, textPaint);

            String line2 = "Total players : " + this.totalPlayers;
            canvas.drawText(line2, xCenter, yFirstLine + textHeight, textBorderPaint);
            canvas.drawText(line2, xCenter, yFirstLine + textHeight, textPaint);

            String line3 = "My rank : " + myRank;
            canvas.drawText(line3, xCenter, yFirstLine + textHeight * 2, textBorderPaint);
            canvas.drawText(line3, xCenter, yFirstLine + textHeight * 2, textPaint);

            try {
                // One file per game type in the app's external files directory, overwritten on
                // each generation.
                String filename = "jf_" + gameType + "_result.png";
                File file = new File(requireContext().getExternalFilesDir(null), filename);
                generatedFile = file;
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                // The bitmap reaches the screen only after the file has been written without an
                // exception.
                requireActivity().runOnUiThread(new FragmentRunnableRouter(this, bitmap, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, totalPlayers);
    }

    /**
     * Static so it can be called with the fragment as an argument; requireView throws if the
     * fragment's view no longer exists.
     */
    public static void displayResultImage(LeaderboardFragment fragment, Bitmap bitmap) {
        ScrollView resultPanel = fragment.requireView().findViewById(R.id.result_panel);
        resultPanel.setVisibility(View.VISIBLE);

        ImageView imageView = fragment.requireView().findViewById(R.id.result_image);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Static entry point that forwards to the private close handler of the given fragment.
     */
    public static void handleCloseClick(LeaderboardFragment fragment, View view) {
        fragment.onCloseButtonClick(view);
    }

    /**
     * Static entry point that forwards to the private share handler of the given fragment.
     */
    public static void handleShareClick(LeaderboardFragment fragment, View view) {
        fragment.onShareButtonClick(view);
    }

    /**
     * Only hides the panel; generatedFile is kept, so sharing stays possible afterwards.
     */
    public void closeResult() {
        ScrollView resultPanel = requireView().findViewById(R.id.result_panel);
        resultPanel.setVisibility(View.GONE);
    }

    public void shareResult() {
        if (generatedFile != null) {
            // FileProvider turns the file into a content URI; the authority, the package name plus
            // ".provider", has to match the provider declared for the app.
            Uri fileUri = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().getPackageName() + ".provider",
                    generatedFile
            );

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);

            // Texte de partage adapté selon le jeu
            String gameName = "Scramble Word";  // Défaut
            if ("quiz".equals(gameType)) {
                gameName = "Quiz";
            } else if ("wordsearch".equals(gameType)) {
                gameName = "Crosswords";
            } else if ("wordconnect".equals(gameType)) {
                gameName = "Word Connect";
            }

            // Uses totalPlayers and myRank as last set by generateResultImage.
            String shareText = "I just played the " + gameName + " game on JF Dictionary app! \uD83E\uDDE9\nTotal players: " + totalPlayers +
                    "\nMy rank: " + myRank + "\nCan you beat my score? \uD83D\uDE0E\uD83D\uDD25";
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Lets the app chosen in the chooser read the content URI of the image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, "Share your score"));
        } else {
            Toast.makeText(requireContext(), "Image not available!", Toast.LENGTH_SHORT).show();
        }
    }

    private void onCloseButtonClick(View view) {
        closeResult();
    }

    private void onShareButtonClick(View view) {
        shareResult();
    }

    /**
     * Returns null for any path other than weekly or monthly, so callers leave out the time
     * segment.
     */
    private String getTimeIdForPath(String path) {
        if ("weekly".equals(path)) {
            return getCurrentWeekId();
        } else if ("monthly".equals(path)) {
            return getCurrentMonthId();
        } else {
            return null;
        }
    }

    /**
     * Compares the rows' names, reduced to a name key as in loadUntilFound, against the player's
     * name key. Returns -1 when the name is not in the loaded rows.
     */
    private int findPlayerInList(String playerName) {
        for (int i = 0; i < playerList.size(); i++) {
            // Example: a stored name "Star_Player 9!" becomes "star_player9". The player key is
            // only lower-cased, so it matches only if it already has this reduced form; the first
            // matching row among the loaded rows wins.
            if (playerList.get(i).getName().replaceAll("[^a-zA-Z0-9_-]", "").toLowerCase().equals(playerName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Silently does nothing before the first rows arrive or before the list view exists; a player
     * with no stored name gets a toast instead.
     */
    public void scrollToCurrentPlayerSafely() {
        if (playerList == null || playerList.isEmpty() || recyclerView == null) {
            return;
        }

        SharedPreferences prefs = requireContext().getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        String myName = prefs.getString("player_name_key", "").toLowerCase();

        if(myName.isEmpty()){
            Toast toast = Toast.makeText(getContext(), "You haven't played or set a name yet!", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // Chercher le joueur dans la liste actuelle
        int currentPlayerIndex = findPlayerInList(myName);

        // Rows already loaded are searched first; only when the player is not among them are
        // further pages requested.
        if (currentPlayerIndex != -1) {
            // Le joueur est déjà dans la liste, scroller vers lui
            scrollToPosition(currentPlayerIndex);
        } else {
            // Le joueur n'est pas encore dans la liste, charger et scroller jusqu'à lui
            loadUntilFound(myName);
        }
    }

    /**
     * Fetches pages one after another below lastLoadedScore and lastLoadedKey, calling itself
     * until the player appears or a short page ends the data. It returns at once if a load is
     * already running or the data is exhausted.
     */
    private void loadUntilFound(String myName) {
        if (noMoreData || isLoading) {
            return;
        }

        isLoading = true;
        loadingSpinner.setVisibility(View.VISIBLE);

        // Déterminer le chemin de la collection
        String collectionPath;
        if ("quiz".equals(gameType)) {
            collectionPath = "quiz_leaderboard";  // Collection pour le Quiz
        } else if ("wordsearch".equals(gameType)) {
            collectionPath = "wordsearch_leaderboard";
        } else if ("wordconnect".equals(gameType)) {
            collectionPath = "wordconnect_leaderboard";
        } else {
            collectionPath = "leaderboard";  // Collection par défaut
        }

        String timeId = getTimeIdForPath(dbPath);
        String fullPath = collectionPath + "/" + dbPath + (timeId != null ? "/" + timeId : "");

        FirebaseDatabase database = FirebaseHelper.getAuthenticatedInstance();
        DatabaseReference ref = database.getReference(fullPath);

        // Always continues past the current cursor, never from the top. It is reached only once
        // rows are loaded, and those rows came from pages that set the cursor.
        Query query = ref.orderByChild("total_score")
                .endBefore(lastLoadedScore, lastLoadedKey)
                .limitToLast(20);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The page can arrive after the user has left the board.
                if (!isAdded()) return;
                if (!snapshot.exists()) {
                    isLoading = false;
                    loadingSpinner.setVisibility(View.GONE);
                    // An empty page here means the rows below the cursor are exhausted without a
                    // match.
                    Toast.makeText(getContext(), "You're not on the leaderboard yet 😢", Toast.LENGTH_SHORT).show();
                    return;
                }

                Map<String, PlayerScore> mergedPlayers = new LinkedHashMap<>();
                long oldestScoreInSnapshot = Long.MAX_VALUE;
                String oldestKeyInSnapshot = null;
                boolean foundPlayer = false;
                int playerPosition = -1;
                String foundPlayerId = null;

                for (DataSnapshot child : snapshot.getChildren()) {
                    String displayName = child.child("name").getValue(String.class);
                    if(displayName == null || displayName.trim().isEmpty()) displayName = child.getKey();

                    String playerId = child.child("player_id").getValue(String.class);
                    if(playerId == null || playerId.trim().isEmpty()) playerId = child.getKey();

                    long score = 0;
                    if(child.child("total_score").getValue(Long.class) != null) score = child.child("total_score").getValue(Long.class);

                    long gamesPlayed = 0;
                    if(child.child("games_played").getValue(Long.class) != null) gamesPlayed = child.child("games_played").getValue(Long.class);

                    long lastPlayed = 0;
                    if(child.child("last_played").getValue(Long.class) != null) lastPlayed = child.child("last_played").getValue(Long.class);

                    String photoUrl = child.child("photo_url").getValue(String.class);
                    PlayerScore existing = mergedPlayers.get(playerId);

                    if (existing == null) {
                        mergedPlayers.put(playerId, new PlayerScore(displayName, (int)score, (int)gamesPlayed, lastPlayed, 0, playerId, photoUrl));
                    } else {
                        int newTotalScore = existing.getScore() + (int)score;
                        int newTotalGames = existing.getGamesPlayed() + (int)gamesPlayed;
                        long newLastPlayed = Math.max(existing.getLastPlayed(), lastPlayed);

                        String finalPhotoUrl = (photoUrl != null && !photoUrl.isEmpty()) ? photoUrl : existing.getPhotoUrl();
                        String finalName = (displayName != null && !displayName.isEmpty()) ? displayName : existing.getName();

                        mergedPlayers.put(playerId, new PlayerScore(
                                finalName,
                                newTotalScore,
                                newTotalGames,
                                newLastPlayed,
                                0,
                                playerId,
                                finalPhotoUrl
                        ));
                    }

                    // Applies the same reduction as findPlayerInList to each raw entry's name.
                    // Only the first match counts, and its player id is kept so that the merged
                    // row can be found after sorting.
                    String normalizedName = displayName.replaceAll("[^a-zA-Z0-9_-]", "").toLowerCase();
                    if (!foundPlayer && normalizedName.equals(myName)) {
                        foundPlayer = true;
                        foundPlayerId = playerId;
                    }

                    if (score < oldestScoreInSnapshot) {
                        oldestScoreInSnapshot = score;
                        oldestKeyInSnapshot = child.getKey();
                    }
                }

                ArrayList<PlayerScore> newPlayers = new ArrayList<>(mergedPlayers.values());
                calculateRanks(newPlayers);

                int currentSize = playerList.size();
                if (foundPlayer) {
                    // Taille actuelle + position du joueur dans le lot trié par score décroissant
                    playerPosition = currentSize + newPlayers.indexOf(mergedPlayers.get(foundPlayerId));
                }
                // Found or not, the page is appended, so the list grows by one page on each call.
                playerList.addAll(newPlayers);
                adapter.notifyItemRangeInserted(currentSize, newPlayers.size());

                // The cursor and the loading flag are updated before the recursive call below; if
                // isLoading were still true, the guard at the top of loadUntilFound would return
                // at once.
                lastLoadedScore = oldestScoreInSnapshot;
                lastLoadedKey = oldestKeyInSnapshot;
                isLoading = false;
                loadingSpinner.setVisibility(View.GONE);

                // Same end-of-data rule as fetchLeaderboardData: fewer than 20 entries means no
                // further pages.
                if (snapshot.getChildrenCount() < 20) {
                    noMoreData = true;
                }

                // Scrolls to the match, requests the next page through a new asynchronous query,
                // or reports that the player is absent once the data has run out.
                if (foundPlayer && playerPosition != -1) {
                    scrollToPosition(playerPosition);
                } else {
                    if (!noMoreData) {
                        loadUntilFound(myName);
                    } else {
                        Toast.makeText(getContext(), "You're not on the leaderboard yet 😢", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // The loading flag is cleared so that a later search or scroll can try again.
                if (!isAdded()) return;
                isLoading = false;
                loadingSpinner.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Error loading leaderboard: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Smoothly scrolls to the given position. calculateDyToMakeVisible first gets the offset that
     * aligns the item's top with the list's top, then subtracts half the list height minus half
     * the item height. Example: a 1000px list and a 100px item reduce that offset by 450.
     */
    private void scrollToPosition(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        // Utilisation de LinearSmoothScroller pour centrer manuellement l'élément
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                int dy = super.calculateDyToMakeVisible(view, snapPreference);
                int boxCenter = recyclerView.getHeight() / 2;
                int itemCenter = view.getHeight() / 2;
                dy -= (boxCenter - itemCenter);
                return dy;
            }

            @Override
            public int getVerticalSnapPreference() {
                // Makes the parent calculation align the item's start with the list's start; the
                // override above adjusts from that starting point.
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
    }

}
