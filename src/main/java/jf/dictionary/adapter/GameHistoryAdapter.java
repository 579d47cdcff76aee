/*
 * Lists finished games in a RecyclerView, one card per GameHistory. onCreateViewHolder inflates
 * the card and, only in dark mode and only when the root is a CardView, paints a gradient over it;
 * onBindViewHolder passes the record at that position to the holder's bind. bind picks icon, title
 * and title colour from the game type, then fills score, mode badge, accuracy, duration and time
 * text. updateGames swaps in a new list reference and redraws all rows.
 */
package jf.dictionary.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jf.dictionary.R;
import jf.dictionary.models.GameHistory;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.ThemeManager;

public class GameHistoryAdapter extends RecyclerView.Adapter<GameHistoryAdapter.GameHistoryViewHolder> {
    
    /**
     * Held by reference, so the caller's later changes appear only after a notify call such as the
     * one in updateGames.
     */
    private List<GameHistory> gameHistoryList;
    private Activity activity;
    
    public GameHistoryAdapter(List<GameHistory> gameHistoryList, Activity activity) {
        this.gameHistoryList = gameHistoryList;
        this.activity = activity;
    }
    
    @Override
    public GameHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_game_history, parent, false);
        
        // Apply theme-aware gradient background to game history card
        if (activity != null && GradientHelper.isDarkMode(activity)) {
            ThemeManager themeManager = new ThemeManager(activity);
            if (view instanceof CardView) {
                CardView card = (CardView) view;
                // Passing the card's corner radius makes the painted gradient follow the card's
                // rounded corners.
                GradientHelper.applyCardGradientToView(activity, view, themeManager, card.getRadius());
            }
        }
        
        return new GameHistoryViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(GameHistoryViewHolder holder, int position) {
        GameHistory game = gameHistoryList.get(position);
        holder.bind(game);
    }
    
    @Override
    public int getItemCount() {
        return gameHistoryList.size();
    }
    
    // Replace the data and refresh the list
    public void updateGames(List<GameHistory> newGames) {
        this.gameHistoryList = newGames;
        // A full data-set notification rebinds every visible row; no per-item changes are
        // computed.
        notifyDataSetChanged();
    }
    
    public static class GameHistoryViewHolder extends RecyclerView.ViewHolder {
        
        private final TextView tvGameIcon;
        private final TextView tvGameType;
        private final RatingBar ratingBar;
        private final TextView tvGameScore;
        private final TextView tvGameMode;
        private final TextView tvGameAccuracy;
        private final TextView tvGameDuration;
        private final TextView tvGameTimestamp;
        
        public GameHistoryViewHolder(View itemView) {
            // Each child view is looked up once here, so bind only assigns values.
            super(itemView);
            
            tvGameIcon = itemView.findViewById(R.id.tv_game_icon);
            tvGameType = itemView.findViewById(R.id.tv_game_type);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            tvGameScore = itemView.findViewById(R.id.tv_game_score);
            tvGameMode = itemView.findViewById(R.id.tv_game_mode);
            tvGameAccuracy = itemView.findViewById(R.id.tv_game_accuracy);
            tvGameDuration = itemView.findViewById(R.id.tv_game_duration);
            tvGameTimestamp = itemView.findViewById(R.id.tv_game_timestamp);
        }
        
        public void bind(GameHistory game) {
            // Set icon and title based on game type
            if (game.isQuiz()) {
                tvGameIcon.setText("⚡");
                tvGameType.setText(R.string.word_quiz_title);
                tvGameType.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.premium_gold));
                // Show star rating for quiz games
                ratingBar.setVisibility(View.VISIBLE);
                // Only the quiz branch shows the rating bar; every other branch hides it so a
                // recycled holder does not keep an earlier quiz's stars.
                ratingBar.setRating(game.getStarRating());
            } else if (game.isWordSearch()) {
                tvGameIcon.setText("🔠");
                tvGameType.setText(R.string.word_search_history_icon);
                tvGameType.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.wordsearch_green));
                ratingBar.setVisibility(View.GONE);
            } else if (game.isWordConnect()) {
                tvGameIcon.setText("🔗");
                tvGameType.setText(R.string.word_connect_history_icon);
                tvGameType.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.wordconnect_teal));
                ratingBar.setVisibility(View.GONE);
            } else {
                tvGameIcon.setText("🎯");
                tvGameType.setText(R.string.wordle_rush_title);
                tvGameType.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.wordle_green));
                // Hide star rating for Wordle games
                ratingBar.setVisibility(View.GONE);
            }
            
            
            // Set score
            tvGameScore.setText(String.format(Locale.getDefault(), "%,d", game.getScore()));
            
            // Set mode badge
            String modeText;
            int modeBackgroundColor;
            // Only the exact string "time_based" gives the timed badge; any other mode, null
            // included, gets the classic badge, since equals is called on the literal.
            if ("time_based".equals(game.getMode())) {
                modeText = itemView.getContext().getString(R.string.game_mode_badge_timed);
                modeBackgroundColor = ContextCompat.getColor(itemView.getContext(), R.color.stat_pink);
            } else {
                modeText = itemView.getContext().getString(R.string.game_mode_badge_classic);
                modeBackgroundColor = ContextCompat.getColor(itemView.getContext(), R.color.stat_purple);
            }
            tvGameMode.setText(modeText);
            tvGameMode.setBackgroundColor(modeBackgroundColor);
            
            // Set accuracy
            int accuracyPercent = (int) game.getAccuracy();
            // The int cast truncates the accuracy, so 77.8 becomes 77 and the text reads like "7/9
            // (77%)"; %% prints a literal percent sign.
            String accuracyText = String.format(Locale.getDefault(), "%d/%d (%d%%)",
                    game.getCorrectAnswers(),
                    game.getTotalQuestions(),
                    accuracyPercent);
            tvGameAccuracy.setText(accuracyText);
            
            // Set duration
            String durationText = formatDuration(game.getDurationSeconds());
            tvGameDuration.setText(durationText);
            
            // Set timestamp
            String timestampText = formatTimestamp(game.getTimestamp());
            tvGameTimestamp.setText(timestampText);
        }
        
        private String formatDuration(int seconds) {
            // Splits whole seconds into minutes and leftover seconds: 125 gives "2m 5s", and
            // minutes are not capped, so 3700 gives "61m 40s".
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;
            return String.format(Locale.getDefault(), "%dm %ds", minutes, remainingSeconds);
        }
        
        private String formatTimestamp(long timestamp) {
            // The long is read as milliseconds since the epoch and shown in the device's default
            // time zone, with month names from the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy - h:mm a", Locale.getDefault());
            return sdf.format(new Date(timestamp));
        }
    }
}
