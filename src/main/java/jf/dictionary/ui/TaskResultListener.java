/*
 * Routes task success and failure callbacks to static presence, heartbeat and score handlers,
 * chosen by kind alone, with no argument stored. Results are cast to Void, so this listener only
 * fits tasks with a Void result.
 */
package jf.dictionary.ui;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class TaskResultListener
implements OnFailureListener,
OnSuccessListener {
    public final int kind;

    public TaskResultListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception exception) {
        // The default branch is placed first but still matches only unlisted kinds: 1, 7 and any
        // value above 8 go to onPresenceRemoveFailed.
        switch (this.kind) {
            default: {
                PresenceManager.onPresenceRemoveFailed(exception);
                return;
            }
            case 0: {
                GamePresenceHelper.HeartbeatRunnable.handleHeartbeatFailure(exception);
                return;
            }
            case 2: {
                HeartbeatTask.onHeartbeatFailed(exception);
                return;
            }
            case 3: {
                FirebaseUtils.onQuizScoreSendFailed(exception);
                return;
            }
            case 4: {
                GamePresenceHelper.onEnterQueueFailed(exception);
                return;
            }
            case 5: {
                GamePresenceHelper.onHeartbeatUpdateFailed(exception);
                return;
            }
            case 6: {
                GamePresenceHelper.onLeaveQueueFailed(exception);
                return;
            }
            // Kind 8 has no statements, so it leaves the switch and reaches the call after it.
            case 8: 
        }
        PresenceManager.onPresenceDataFailed(exception);
    }

    @Override
    public void onSuccess(Object result) {
        Void aVoid = (Void)result;
        // Here the default covers kinds 0, 2 to 6, 8 and any other unlisted value, so those
        // successes go to onPresenceRemoved.
        switch (this.kind) {
            default: {
                PresenceManager.onPresenceRemoved(aVoid);
                return;
            }
            case 1: {
                HeartbeatTask.onHeartbeatSucceeded(aVoid);
                return;
            }
            // Kind 7 leaves the switch empty and falls to onPresenceDataSet below.
            case 7: 
        }
        PresenceManager.onPresenceDataSet(aVoid);
    }
}
