package jf.dictionary.activities;

/**
 * Deferred task whose target type depends on kind: 0 expects PlayerProfileActivity, 1 expects
 * JFQuizActivity, and any other value expects JFscrambleGame.
 */
public final class DeferredActionRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredActionRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> PlayerProfileActivity.runSuccessOnUi(
                    (PlayerProfileActivity) target
            );
            case 1 -> JFQuizActivity.submitScoreFor((JFQuizActivity) target);
            default -> JFscrambleGame.restartRound((JFscrambleGame) target);
        }
    }
}
