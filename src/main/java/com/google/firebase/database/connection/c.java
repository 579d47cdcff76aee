/*
 * Task callback with two roles. What the stored object must be depends on which listener method
 * the task calls.
 */
package com.google.firebase.database.connection;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import jf.dictionary.ui.FirebaseUtils;

public final class c implements OnFailureListener, OnCompleteListener {
    public final Object b;
    public final long a;

    public c(Object target, long requestId) {
        this.b = target;
        this.a = requestId;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        // When used as a completion listener, b must be a String; it goes to FirebaseUtils
        // together with the id and the finished task.
        FirebaseUtils.onPerfectScoreWritten((String) this.b, this.a, task);
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        // When used as a failure listener, b must be the PersistentConnectionImpl; the same id is
        // passed on with the exception.
        PersistentConnectionImpl persistentConnectionImpl = (PersistentConnectionImpl) this.b;
        PersistentConnectionImpl.e(persistentConnectionImpl, this.a, exc);
    }
}
