/*
 * Routes the result of a finished Play services task to one of four static AuthManager handlers,
 * chosen by the kind given at construction, and passes the stored manager and callback along; the
 * failure callback does not look at kind.
 */
package auth.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import jf.dictionary.auth.AuthCallback;
import jf.dictionary.auth.AuthManager;

public final class AuthTaskListener implements OnCompleteListener, OnFailureListener {
    public final int kind;
    /**
     * Stored unchanged and passed as the first argument to every handler; null is not checked
     * here.
     */
    public final AuthManager manager;
    public final AuthCallback callback;

    public AuthTaskListener(final AuthManager manager, final AuthCallback callback, final int kind) {
        this.kind = kind;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    //kind selects the AuthManager handler that receives the finished task
    public void onComplete(final Task task) {
        switch (this.kind) {
            case 0: AuthManager.forwardFirebaseAuthComplete(this.manager, this.callback, task);
            break;
            case 2: AuthManager.forwardSignOutComplete(this.manager, this.callback, task);
            break;
            case 3: AuthManager.forwardAccountSignOutComplete(this.manager, this.callback, task);
            break;
            // Reached for kind 1 and for any value other than 0, 2 and 3.
            default: AuthManager.forwardCloudCancelComplete(this.manager, this.callback, task);
        }
    }

    /**
     * Every instance sends failures to forwardReauthFailure regardless of kind.
     */
    @Override
    public void onFailure(final Exception error) { AuthManager.forwardReauthFailure(this.manager, this.callback, error); }
}
