/*
 * Holds an owner, a text and a mode so that one of two flexbox updates for search stats can run
 * later as a plain Runnable, with run choosing the update from the mode.
 */
package jf.dictionary.fragments;

/**
 * Runnable that passes text to one of two flexbox updates on its owner.
 */
public final class JFmainSearchStatsTextRunnable implements Runnable {
    public final JFmain.SearchStatsCallback owner;

    /**
     * Handed unchanged to whichever update runs; no null check is made here.
     */
    public final String text;

    public final int mode;

    public JFmainSearchStatsTextRunnable(JFmain.SearchStatsCallback owner, String text, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Mode 0 updates the 24h box; any other mode updates the 7d box.
            case 0:
                JFmain.SearchStatsCallback.updateTop24hFlexbox(this.owner, this.text);
                return;
        }
        JFmain.SearchStatsCallback.updateTop7dFlexbox(this.owner, this.text);
    }
}
