// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here. Queued writes run only when FirebaseDatabase.goOffline() is called.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) { this.ref = ref; }

    public Task<Void> setValue(Object value) {
        Store.queueOnDisconnect(ref.path, value);
        // Completes at once; the real task waits for the server's acknowledgement.
        return Store.done(null);
    }

    public Task<Void> removeValue() { return setValue(null); }

    public Task<Void> cancel() {
        Store.cancelOnDisconnect(ref.path);
        return Store.done(null);
    }
}
