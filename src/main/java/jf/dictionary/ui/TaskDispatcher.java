package jf.dictionary.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public final class TaskDispatcher
implements OnSuccessListener,
OnCompleteListener {
    public final int switching_field;
    public final Object updateViewStatus;

    public TaskDispatcher(Object argument, int kind) {
        this.switching_field = kind;
        this.updateViewStatus = argument;
    }

    @Override
    public void onComplete(Task task) {
        switch (this.switching_field) {
            case 1: {
                ProfileDataManager.ProfileInitListener.onProfileUpdateComplete((String)this.updateViewStatus, task);
                return;
            }
            case 2: {
                ProfileDataManager.AchievementCheckListener.onAchievementsUpdateComplete((HashMap)this.updateViewStatus, task);
                return;
            }
            case 3: {
                FirebaseUtils.onProfileNameUpdated((FirebaseUtils.UsernameChangeCallback)this.updateViewStatus, task);
                return;
            }
        }
        FirebaseUtils.onDuplicateEntriesRemoved((ArrayList)this.updateViewStatus, task);
    }

    @Override
    public void onSuccess(Object result) {
        GamePresenceHelper.HeartbeatRunnable.handleHeartbeatSuccess((GamePresenceHelper.HeartbeatRunnable)this.updateViewStatus, (Void)result);
    }
}
