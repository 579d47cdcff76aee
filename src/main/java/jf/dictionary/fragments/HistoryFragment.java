/*
 * Lists a player's recent games in a RecyclerView, switching to an empty-state view when there are
 * none. The adapter starts empty in onViewCreated and is filled by displayHistory from the
 * profile, which arrives through newInstance or updateProfile and is kept only in a field.
 * showLoading and displayHistory toggle the same three views: loading shows only the progress bar,
 * and displaying always hides it.
 */
package jf.dictionary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jf.dictionary.R;
import jf.dictionary.adapter.GameHistoryAdapter;
import jf.dictionary.models.GameHistory;
import jf.dictionary.models.PlayerProfile;

public class HistoryFragment extends Fragment {
    
    private RecyclerView recyclerViewHistory;
    private LinearLayout emptyState;
    private ProgressBar progressBar;

    private GameHistoryAdapter adapter;
    private PlayerProfile playerProfile;
    
    public HistoryFragment() {
    }
    
    public static HistoryFragment newInstance(PlayerProfile profile) {
        HistoryFragment fragment = new HistoryFragment();
        fragment.playerProfile = profile;
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        initializeViews(view);
        setupRecyclerView();
        
        // With no profile yet, the list stays empty and the progress bar keeps its layout
        // visibility until updateProfile supplies one.
        if (playerProfile != null) {
            displayHistory();
        }
    }
    
    private void initializeViews(View view) {
        recyclerViewHistory = view.findViewById(R.id.recycler_view_history);
        emptyState = view.findViewById(R.id.empty_state);
        progressBar = view.findViewById(R.id.progress_bar);
    }
    
    private void setupRecyclerView() {
        // Starts with an empty list so the RecyclerView has an adapter before any data arrives;
        // displayHistory later passes games in through updateGames.
        adapter = new GameHistoryAdapter(new ArrayList<>(), getActivity());
        recyclerViewHistory.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerViewHistory.setAdapter(adapter);
    }

    private void displayHistory() {
        if (playerProfile == null) return;
        
        List<GameHistory> recentGames = playerProfile.getRecentGames();
        
        // A null list is treated the same as an empty one.
        if (recentGames == null || recentGames.isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
            recyclerViewHistory.setVisibility(View.GONE);
        } else {
            emptyState.setVisibility(View.GONE);
            recyclerViewHistory.setVisibility(View.VISIBLE);
            adapter.updateGames(recentGames);
        }
        
        // Hidden on both branches, ending any loading state set by showLoading.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Redraws only when the view exists; otherwise onViewCreated uses the stored profile.
     */
    public void updateProfile(PlayerProfile profile) {
        this.playerProfile = profile;
        if (getView() != null) {
            displayHistory();
        }
    }
    
    public void showLoading() {
        // The null check skips the call before onViewCreated has found the views. After that, it
        // hides both the list and the empty state until the next displayHistory.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerViewHistory.setVisibility(View.GONE);
            emptyState.setVisibility(View.GONE);
        }
    }
}
