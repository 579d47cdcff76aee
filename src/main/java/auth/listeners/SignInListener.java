/*
 * Receives the outcome of a Google sign-in task and hands the account on success, or the exception
 * on failure, to static AuthManager handlers together with the stored manager.
 */
package auth.listeners;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import jf.dictionary.auth.AuthManager;

public final class SignInListener implements OnFailureListener, OnSuccessListener<GoogleSignInAccount> { public final AuthManager manager;

    public SignInListener(final AuthManager manager) { this.manager = manager; }

    /**
     * The exception is passed on as is, with no retry or wrapping here.
     */
    @Override
    public void onFailure(final Exception failure) { AuthManager.forwardSilentSignInFailure(this.manager, failure); }

    @Override
    //Called with the signed-in GoogleSignInAccount
    public void onSuccess(final GoogleSignInAccount account)
    { AuthManager.forwardSilentSignIn(this.manager, account); }
}
