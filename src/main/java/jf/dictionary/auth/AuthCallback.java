/*
 * Reports an authentication outcome: a Firebase user on success, otherwise an error message.
 */
package jf.dictionary.auth;

import com.google.firebase.auth.FirebaseUser;

public interface AuthCallback {
    void onSuccess(FirebaseUser user);
    void onError(String error);
}
