/*
 * Serves as one Play Services task listener for several unrelated callbacks, where kind picks
 * which static handler receives the stored argument and the task. The argument's runtime type must
 * match the kind, because each branch casts it, and a mismatch throws ClassCastException when the
 * callback runs.
 */
package jf.dictionary.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public final class TaskDispatcher
implements OnSuccessListener,
OnCompleteListener {
    public final int kind;
    public final Object argument;

    public TaskDispatcher(Object argument, int kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void onComplete(Task task) {
        switch (this.kind) {
            case 1: {
                ProfileDataManager.ProfileInitListener.onProfileUpdateComplete((String)this.argument, task);
                return;
            }
            case 2: {
                ProfileDataManager.AchievementCheckListener.onAchievementsUpdateComplete((HashMap)this.argument, task);
                return;
            }
            case 3: {
                FirebaseUtils.onProfileNameUpdated((FirebaseUtils.UsernameChangeCallback)this.argument, task);
                return;
            }
        }
        // Any kind other than 1, 2 or 3 lands here, so its argument must be an ArrayList.
        FirebaseUtils.onDuplicateEntriesRemoved((ArrayList)this.argument, task);
    }

    @Override
    public void onSuccess(Object result) {
        // Ignores kind: every success goes to the heartbeat handler, which needs a
        // HeartbeatRunnable argument and a task whose result is Void.
        GamePresenceHelper.HeartbeatRunnable.handleHeartbeatSuccess((GamePresenceHelper.HeartbeatRunnable)this.argument, (Void)result);
    }
}
