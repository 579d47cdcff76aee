/*
 * Wraps six static WordConnectActivity steps as Runnables so they can be posted or scheduled. Kind
 * picks the step, and kind 5 or any value outside 0 to 4 runs showLevelComplete.
 */
package jf.dictionary.activities;

public final class WordConnectRunnable implements Runnable {
    public final WordConnectActivity activity;
    public final int kind;

    public WordConnectRunnable(WordConnectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> WordConnectActivity.retryPuzzleLoad(activity);
            case 1 -> WordConnectActivity.showPuzzleLoadError(activity);
            case 2 -> WordConnectActivity.applyGeneratedPuzzle(activity);
            case 3 -> WordConnectActivity.runSubmitScoreDialog(activity);
            case 4 -> WordConnectActivity.advanceLevel(activity);
            default -> WordConnectActivity.showLevelComplete(activity);
        }
    }
}
