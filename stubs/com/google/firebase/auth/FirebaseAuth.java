// Stand-in for Firebase Auth (FirebaseAuth): a plain stand-in, the real auth service can't be reached here.
// In memory: nobody is signed in at first. signInWithCredential(GoogleAuthProvider credential) signs
// in the account named by the id token's claims, with uid = first 28 hex digits of
// SHA-256("google.com:" + sub), so the same account always gets the same uid. Tasks complete and
// AuthStateListeners are called on the main thread (posted). Tests can end with signOut().
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {}

    /**
     * This works even if FirebaseApp was never initialized; the real getInstance throws
     * IllegalStateException then.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        main.post(() -> {
            try {
                FirebaseUser user = userFrom(credential);
                currentUser = user;
                notifyListeners();
                result.setResult(() -> user);
            } catch (Exception e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        main.post(() -> { if (listeners.contains(listener)) listener.onAuthStateChanged(this); });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    Task<Void> deleteUser(FirebaseUser user) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        main.post(() -> {
            if (currentUser != null && currentUser.getUid().equals(user.getUid())) {
                currentUser = null;
                notifyListeners();
            }
            result.setResult(null);
        });
        return result.getTask();
    }

    Task<Void> reauthenticateUser(FirebaseUser user, AuthCredential credential) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        main.post(() -> {
            try {
                if (!userFrom(credential).getUid().equals(user.getUid())) {
                    throw new FirebaseException("The supplied credentials do not correspond to the previously signed in user.");
                }
                result.setResult(null);
            } catch (Exception e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            main.post(() -> listener.onAuthStateChanged(this));
        }
    }

    /**
     * The token's signature, issuer and expiry are not checked here, unlike the real service,
     * which rejects a token it cannot verify.
     */
    private static FirebaseUser userFrom(AuthCredential credential) throws Exception {
        String token = credential.idToken();
        String[] parts = token != null ? token.split("\\.") : new String[0];
        // A credential made from only an access token fails here, since the account is read from
        // the id token's claims alone.
        if (!GoogleAuthProvider.PROVIDER_ID.equals(credential.getProvider()) || parts.length < 2) {
            throw new FirebaseException("The supplied auth credential is malformed or has expired.");
        }
        JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        String sub = claims.optString("sub", "");
        if (sub.isEmpty()) throw new FirebaseException("The supplied auth credential has no subject.");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(("google.com:" + sub).getBytes(StandardCharsets.UTF_8));
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 14; i++) uid.append(String.format("%02x", hash[i]));
        String picture = claims.optString("picture", "");
        return new FirebaseUser(uid.toString(), claims.optString("name", null), claims.optString("email", null),
                picture.isEmpty() ? null : Uri.parse(picture));
    }
}
