/*
 * Bridges Play services task callbacks to static AuthManager handlers. One object can be
 * registered as success, failure and completion listener, and each callback passes the stored
 * manager, user and callback onward with the event payload. Only onSuccess consults kind: failures
 * always go to forwardReauthErrorDelete and completions to forwardUserDeleteComplete.
 */
package auth.listeners;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

import jf.dictionary.auth.AuthCallback;
import jf.dictionary.auth.AuthManager;

/**
 * The fields are typed Object; each callback casts them to the types its role needs, and a mismatched construction
 * fails with ClassCastException.
 */
public final class AuthStepListener implements OnSuccessListener, OnFailureListener, OnCompleteListener {
    /**
     * 0 routes a success result to forwardReauthSuccess; every other value, negative ones
     * included, routes it to forwardReauthCredential as a GoogleSignInAccount.
     */
    public final int kind;
    public final Object manager;
    public final Object user;
    public final Object callback;

    public AuthStepListener(final Object manager, final Object user, final Object callback, final int kind) {
        this.kind = kind;
        this.manager = manager;
        this.user = user;
        this.callback = callback;
    }

    @Override
    //kind selects how the success result is interpreted
    public void onSuccess(final Object result) {
        switch (this.kind) {
            // The Void cast only succeeds for null, so a kind 0 listener must be attached to a
            // task whose success value is null.
            case 0: AuthManager.forwardReauthSuccess((AuthManager) this.manager, (FirebaseUser) this.user, (AuthCallback) this.callback, (Void) result);
            break;
            default: AuthManager.forwardReauthCredential((AuthManager) this.manager, (FirebaseUser) this.user, (AuthCallback) this.callback, (GoogleSignInAccount) result);
        }
    }

    @Override
    public void onFailure(final Exception error)
    { AuthManager.forwardReauthErrorDelete((AuthManager) this.manager, (FirebaseUser) this.user, (AuthCallback) this.callback, error); }

    @Override
    public void onComplete(final Task task)
    { AuthManager.forwardUserDeleteComplete((AuthManager) this.manager, (FirebaseUser) this.user, (AuthCallback) this.callback, task); }
}
