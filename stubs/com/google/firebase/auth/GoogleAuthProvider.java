// Stand-in for Firebase Auth (GoogleAuthProvider): a plain stand-in, the real auth service can't be reached here.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if ((idToken == null || idToken.isEmpty()) && (accessToken == null || accessToken.isEmpty())) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential() {
            @Override public String getProvider() { return PROVIDER_ID; }
            @Override String idToken() { return idToken; }
        };
    }
}
