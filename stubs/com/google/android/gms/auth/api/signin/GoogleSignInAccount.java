// Stand-in for Google Sign-In (GoogleSignInAccount): a plain stand-in, the real sign-in service can't be reached here.
// The id token is an unsigned JWT ("alg":"none") whose claims sub/email/name/picture carry the
// account, which the Firebase Auth stand-in reads back.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl, String audience) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken(id, email, displayName, photoUrl, audience);
    }

    private static String idToken(String id, String email, String name, Uri photo, String audience) {
        try {
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("sub", id)
                    .putOpt("aud", audience).putOpt("email", email).putOpt("name", name)
                    .putOpt("picture", photo != null ? photo.toString() : null);
            return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getId() { return id; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }

    public Uri getPhotoUrl() { return photoUrl; }

    /**
     * There is always a token here, even when requestIdToken was not called; the real account
     * gives null then, and its token is signed by Google.
     */
    public String getIdToken() { return idToken; }
}
