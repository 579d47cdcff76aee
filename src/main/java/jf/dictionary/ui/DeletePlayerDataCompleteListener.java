/*
 * Bridges a Task completion to one of four static FirebaseUtils handlers, chosen by mode, passing
 * along the arrays and callback captured at construction. The arrays are stored by reference, so
 * listeners built over the same array objects share their contents with each other and with the
 * handlers.
 */
package jf.dictionary.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/*
 * Completion listener for player data deletion steps, dispatched by mode.
 */
public final class DeletePlayerDataCompleteListener implements OnCompleteListener {
    /**
     * Assigned as given, not copied; every handler call receives these same array objects.
     */
    public final int[] ids;
    public final boolean[] flags;
    public final String[] keys;
    public final FirebaseUtils.DeletePlayerDataCallback callback;
    public final int[] indexes;
    public final int mode;

    public DeletePlayerDataCompleteListener(int[] ids, boolean[] flags, String[] keys, FirebaseUtils.DeletePlayerDataCallback callback, int[] indexes, int mode) {
        this.ids = ids;
        this.flags = flags;
        this.keys = keys;
        this.callback = callback;
        this.indexes = indexes;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Task task) {
        // Mode 2 reaches onPlayerProfileDeleted. Any value other than 0, 1 or 2, including
        // negatives, reaches onPlayerRecordDeleted.
        switch (this.mode) {
            case 0:
                FirebaseUtils.onWordsearchPresenceDeleted(this.ids, this.flags, this.keys, this.callback, this.indexes, task);
                return;
            case 1:
                FirebaseUtils.onQuizPresenceDeleted(this.ids, this.flags, this.keys, this.callback, this.indexes, task);
                return;
            case 2:
                FirebaseUtils.onPlayerProfileDeleted(this.ids, this.flags, this.keys, this.callback, this.indexes, task);
                return;
            default:
                FirebaseUtils.onPlayerRecordDeleted(this.ids, this.flags, this.keys, this.callback, this.indexes, task);
                return;
        }
    }
}
