// Stand-in for Firebase Auth (AuthResult): a plain stand-in, the real auth service can't be reached here.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
