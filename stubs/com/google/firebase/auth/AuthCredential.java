// Stand-in for Firebase Auth (AuthCredential): a plain stand-in, the real auth service can't be reached here.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {}

    public abstract String getProvider();

    /** The Google id token this credential was made from. */
    abstract String idToken();
}
