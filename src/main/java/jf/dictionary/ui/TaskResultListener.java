package jf.dictionary.ui;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class TaskResultListener
implements OnFailureListener,
OnSuccessListener {
    public final int switching_field;

    public TaskResultListener(int n2) {
        this.switching_field = n2;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (this.switching_field) {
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
            case 8: 
        }
        PresenceManager.onPresenceDataFailed(exception);
    }

    @Override
    public void onSuccess(Object object) {
        int n2 = this.switching_field;
        Void void_ = (Void)object;
        switch (n2) {
            default: {
                PresenceManager.onPresenceRemoved(void_);
                return;
            }
            case 1: {
                HeartbeatTask.onHeartbeatSucceeded(void_);
                return;
            }
            case 7: 
        }
        PresenceManager.onPresenceDataSet(void_);
    }
}
