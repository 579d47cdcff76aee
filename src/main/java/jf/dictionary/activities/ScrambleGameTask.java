/*
 * Runnable that defers one scroll view operation on a JFscrambleGame; the game, scroll view and
 * kind are fixed at construction, and run passes the first two to the static handler that kind
 * selects.
 */
package jf.dictionary.activities;

import androidx.core.widget.NestedScrollView;

public final class ScrambleGameTask implements Runnable {
    public final JFscrambleGame game;
    public final NestedScrollView scrollView;
    public final int kind;

    public ScrambleGameTask(final JFscrambleGame game, final NestedScrollView scrollView, final int kind) {
        this.game = game;
        this.scrollView = scrollView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // kind selects which scroll view update of the game runs
        switch(this.kind) {
            case 0: JFscrambleGame.updateScrollPosition(this.game, this.scrollView);
            break;
            case 1: JFscrambleGame.resetScrollPosition(this.game, this.scrollView);
            break;
            // Any kind other than 0 or 1 takes this branch.
            default: JFscrambleGame.restoreScrollPosition(this.game, this.scrollView);
        }
    }
}
