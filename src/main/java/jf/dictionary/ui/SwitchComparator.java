/*
 * Lets one Comparator class serve two sorts by delegating on mode. It is raw-typed, so callers
 * must pass only GameHistory for mode 0 and WeeklyLeaderboardHelper.Player otherwise, or compare
 * throws ClassCastException.
 */
package jf.dictionary.ui;

import java.util.Comparator;

import jf.dictionary.models.GameHistory;

/** Compares game history entries (mode 0) or weekly leaderboard players (any other mode). */
public final class SwitchComparator implements Comparator {
    public final int mode;

    public SwitchComparator(int mode) { this.mode = mode; }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (mode) {
            case 0: return ProfileDataManager.ProfileFetchListener.compareByTimestampDesc((GameHistory) o1, (GameHistory) o2);
            default: return WeeklyLeaderboardHelper.compareByScoreDesc((WeeklyLeaderboardHelper.Player) o1, (WeeklyLeaderboardHelper.Player) o2);
        }
    }
}
