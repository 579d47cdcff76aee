/*
 * Binds a list of PlayerScore objects to leaderboard rows, loading photos with Glide and hiding
 * the photo view when there is no URL. On each bind, isCurrentPlayer decides the row's look and
 * action. The current player's row gets a tinted background and triggers the result image on the
 * owning LeaderboardFragment; every other row gets a plain background and opens the player's
 * profile. The list is kept as passed in, so changes to it appear once the adapter is notified.
 */
package jf.dictionary.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import jf.dictionary.R;
import jf.dictionary.activities.PlayerProfileActivity;
import jf.dictionary.fragments.LeaderboardFragment;
import jf.dictionary.ui.ThemeManager;

/**
 * One row per player of a leaderboard page: rank, photo, name, games played and score. The
 * current player's row is highlighted; tapping it shows the result picture for that rank. Tapping
 * another player's row opens that player's profile.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder> {

    private final LeaderboardFragment fragment;
    /**
     * The same list the fragment passed in, not a copy. Its size is also the total handed to the
     * result image.
     */
    private final List<PlayerScore> players;
    /**
     * Only the player's name is lower-cased before comparing, so this value matches only if it is
     * already lower case.
     */
    private final String myName;
    private final String myId;

    public LeaderboardAdapter(LeaderboardFragment fragment, List<PlayerScore> players, String dbPath,
                              String myName, String myId) {
        this.fragment = fragment;
        this.players = players;
        this.myName = myName;
        this.myId = myId;
    }

    /** The row is the current player's when the ids match, else when the lower-cased names match. */
    private boolean isCurrentPlayer(PlayerScore player) {
        // The name test is reached only when myId is missing or empty, or does not equal this
        // player's id.
        if (myId != null && !myId.isEmpty() && myId.equals(player.getPlayerId())) {
            return true;
        }
        // Example: myName "player1" matches a row named "Player1".
        return myName != null && !myName.isEmpty() && player.getName() != null
                && player.getName().toLowerCase().equals(myName);
    }

    @NonNull
    @Override
    public LeaderboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leaderboard_row, parent, false);
        return new LeaderboardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderboardViewHolder holder, int position) {
        PlayerScore player = players.get(position);
        holder.rank.setText(String.valueOf(player.getRank()));
        holder.name.setText(player.getName());
        holder.score.setText(String.valueOf(player.getScore()));
        holder.games.setText(holder.itemView.getContext()
                .getString(R.string.leaderboard_games_played, player.getGamesPlayed()));

        String photoUrl = player.getPhotoUrl();
        if (photoUrl != null && !photoUrl.isEmpty()) {
            holder.photo.setVisibility(View.VISIBLE);
            // Glide.with(view) ties the load to the view's lifecycle, and circleCrop crops the
            // picture round.
            Glide.with(holder.photo).load(photoUrl).circleCrop().into(holder.photo);
        } else {
            // Clearing cancels any load still pending from this holder's previous row, so an old
            // photo cannot land in a recycled row.
            Glide.with(holder.photo).clear(holder.photo);
            holder.photo.setVisibility(View.GONE);
        }

        // Both branches set the background and the listener, because a recycled holder keeps
        // whatever its previous row set.
        if (isCurrentPlayer(player)) {
            int primary = new ThemeManager(holder.itemView.getContext()).getPrimaryColor();
            // An alpha of 0x40 is 64 out of 255, about a quarter opaque.
            holder.itemView.setBackgroundColor(ColorUtils.setAlphaComponent(primary, 0x40));
            // players.size() is the number of rows currently in the list; it is passed along with
            // the rank.
            holder.itemView.setOnClickListener(v -> fragment.generateResultImage(player.getRank(), players.size()));
        } else {
            holder.itemView.setBackground(null);
            holder.itemView.setOnClickListener(v -> openProfile(v, player));
        }
    }

    private static void openProfile(View row, PlayerScore player) {
        // The row's own context starts the activity, so the adapter holds no activity reference.
        Intent intent = new Intent(row.getContext(), PlayerProfileActivity.class);
        intent.putExtra(PlayerProfileActivity.EXTRA_PLAYER_ID, player.getPlayerId());
        intent.putExtra(PlayerProfileActivity.EXTRA_PLAYER_NAME, player.getName());
        row.getContext().startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    /**
     * Looks up the row's views once per inflated row so that later binds reuse them.
     */
    static class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final ImageView photo;
        final TextView name;
        final TextView games;
        final TextView score;

        LeaderboardViewHolder(@NonNull View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.tv_leaderboard_rank);
            photo = itemView.findViewById(R.id.iv_leaderboard_photo);
            name = itemView.findViewById(R.id.tv_leaderboard_name);
            games = itemView.findViewById(R.id.tv_leaderboard_games);
            score = itemView.findViewById(R.id.tv_leaderboard_score);
        }
    }
}
