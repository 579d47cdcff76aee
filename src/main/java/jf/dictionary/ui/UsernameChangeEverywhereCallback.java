/*
 * Wraps a caller's callback so that, when this object's onSuccess fires, the new name is pushed to
 * the quiz, word search and word connect player records and to the player profile. The four
 * updates share one-element arrays holding the completed count, the total and an error flag, which
 * their callbacks update. The caller gets one onSuccess after all four have succeeded, or the
 * first onError; an error passed to this object's own onError goes straight through.
 */
package jf.dictionary.ui;

import jf.dictionary.ui.FirebaseUtils.UsernameChangeCallback;

/**
 * On success, runs four name updates and reports success once all of them have completed.
 */
class UsernameChangeEverywhereCallback implements UsernameChangeCallback {
    /**
     * Receives the combined result of the four updates, as well as any error passed to this
     * object's onError.
     */
    final UsernameChangeCallback callback;
    final String newDisplayName;
    final String newNameKey;
    final String oldNameKey;
    final String playerId;

    public UsernameChangeEverywhereCallback(UsernameChangeCallback callback, String playerId, String oldNameKey, String newDisplayName, String newNameKey) {
        this.callback = callback;
        this.playerId = playerId;
        this.oldNameKey = oldNameKey;
        this.newDisplayName = newDisplayName;
        this.newNameKey = newNameKey;
    }

    /**
     * Counts one completed step and reports success only when the last of the steps finishes with
     * no error seen.
     */
    public static void finishIfLastStep(int[] completedSteps, int[] totalSteps, boolean[] hasError, UsernameChangeCallback usernameChangeCallback) {
        checkAndFinish(completedSteps, totalSteps, hasError, usernameChangeCallback);
    }

    /**
     * Counts before comparing: with a total of 4, calls raise the count to 1, 2, 3 and 4, and only
     * the fourth call reports success, and then only if no error was flagged.
     */
    private static void checkAndFinish(int[] completedSteps, int[] totalSteps, boolean[] hasError, UsernameChangeCallback callback) {
        completedSteps[0]++;
        // After a failure the count can still reach the total, but success is never reported.
        if (completedSteps[0] == totalSteps[0] && !hasError[0]) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(String error) {
        this.callback.onError(error);
    }

    /**
     * Starts four updates that run independently; success is reported once after all four succeed,
     * and only the first error is forwarded, so the caller hears one outcome at most.
     */
    @Override
    public void onSuccess() {
        // Single-element arrays let the inner callbacks share mutable counters; the total must
        // match the number of updates started below.
        final int[] totalSteps = {4};
        final int[] completedSteps = {0};
        final boolean[] hasError = {false};

        // One runnable, built over the shared counters and the outer callback, is run by each of
        // the four success handlers, so every completion goes through the same counters.
        final Runnable finishIfComplete = new DispatchRunnable2(0, completedSteps, totalSteps, hasError, callback);

        // The four updates are started one after another without waiting, and the count does not
        // depend on which one finishes first.
        FirebaseUtils.changeQuizPlayerUsername(this.playerId, this.oldNameKey, this.newDisplayName, this.newNameKey, new UsernameChangeCallback() {
            @Override
            public void onSuccess() {
                finishIfComplete.run();
            }

            @Override
            public void onError(String error) {
                // Later errors are dropped once one has been reported, and the flag also blocks
                // the success report.
                if (!hasError[0]) {
                    hasError[0] = true;
                    callback.onError(error);
                }
            }
        });

        FirebaseUtils.changeWordsearchPlayerUsername(this.playerId, this.oldNameKey, this.newDisplayName, this.newNameKey, new UsernameChangeCallback() {
            @Override
            public void onSuccess() {
                finishIfComplete.run();
            }

            @Override
            public void onError(String error) {
                if (!hasError[0]) {
                    hasError[0] = true;
                    callback.onError(error);
                }
            }
        });

        FirebaseUtils.changeWordconnectPlayerUsername(this.playerId, this.oldNameKey, this.newDisplayName, this.newNameKey, new UsernameChangeCallback() {
            @Override
            public void onSuccess() {
                finishIfComplete.run();
            }

            @Override
            public void onError(String error) {
                if (!hasError[0]) {
                    hasError[0] = true;
                    callback.onError(error);
                }
            }
        });

        // Unlike the three game updates, the profile update takes no old name key.
        FirebaseUtils.updatePlayerProfileName(this.playerId, this.newDisplayName, this.newNameKey, new UsernameChangeCallback() {
            @Override
            public void onSuccess() {
                finishIfComplete.run();
            }

            @Override
            public void onError(String error) {
                if (!hasError[0]) {
                    hasError[0] = true;
                    callback.onError(error);
                }
            }
        });
    }
}
