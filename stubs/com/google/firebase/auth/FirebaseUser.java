// Stand-in for Firebase Auth (FirebaseUser): a plain stand-in, the real auth service can't be reached here.
// delete() signs the user out; reauthenticate() succeeds for a credential of the same account.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() { return uid; }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }

    public Uri getPhotoUrl() { return photoUrl; }

    /**
     * Nothing is erased, so signing in again with the same account gives back the same uid; the
     * real service removes the account.
     */
    public Task<Void> delete() {
        return FirebaseAuth.getInstance().deleteUser(this);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return FirebaseAuth.getInstance().reauthenticateUser(this, credential);
    }
}
