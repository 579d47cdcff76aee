/*
 * Keeps one shared manager that signs a user into Firebase with a Google account, caches the
 * profile in the private "jf_settings" preferences and schedules periodic cloud sync. Sign-in,
 * sign-out and account deletion are chains of asynchronous Play services tasks. Each task's
 * outcome goes to a listener object from auth.listeners, which is given this manager and the
 * caller's callback; the companion forward methods lead to the on-handlers, which start the next
 * task or finish. Deletion runs as silent sign-in, optional re-authentication, cloud data removal,
 * Firebase account deletion and then Google sign-out, which clears local state. Most final steps
 * tell the registered listeners the current state before answering the callback.
 */
package jf.dictionary.auth

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase

import auth.listeners.AuthStepListener
import auth.listeners.AuthTaskListener

import java.util.concurrent.TimeUnit

import jf.dictionary.sync.CloudPaths
import jf.dictionary.sync.SyncWorker

class AuthManager private constructor(context: Context) {
    /**
     * Read only by notifyPendingCallbacks, which passes each listener the signed-in flag and a
     * null user.
     */
    @JvmField
    val listeners = ArrayList<AuthStateListener>()

    /**
     * Its current user is the single source for isSignedIn and for the flag sent to listeners; the
     * cached prefs are not consulted.
     */
    @JvmField
    val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Holds the auth_* keys written after a successful Firebase sign-in and removed by
     * clearAuthPrefs.
     */
    @JvmField
    val prefs: SharedPreferences

    @JvmField
    val appContext: Context

    /**
     * Built once with the options below and used for silent sign-in and Google sign-out.
     */
    @JvmField
    val signInClient: GoogleSignInClient

    init {
        val appCtx = context.applicationContext
        this.prefs =
            appCtx.getSharedPreferences("jf_settings", Context.MODE_PRIVATE)
        this.appContext = context.getApplicationContext()

        val gso: GoogleSignInOptions
        // getIdentifier returns 0 when no string resource of that name exists, and in that case
        // the literal after else is used as the client ID.
        val resId =
            context.getResources().getIdentifier("default_web_client_id", "string", context.getPackageName())
        val webClientId = if (resId != 0) context.getString(resId) else "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

        // Requesting an ID token lets accounts carry the token that onSilentSignInSuccess and
        // onReauthAccountReady turn into a Firebase credential, though both still check for null.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestEmail()
            .requestProfile()
            .build()

        val appctx = context.getApplicationContext()
        this.signInClient = GoogleSignIn.getClient(appctx, gso)
    }

    /**
     * Firebase sign-in finished: cache the user's profile and schedule periodic sync
     */
    fun onFirebaseAuthComplete(callback: AuthCallback?, task: Task<*>) {
        if (task.isSuccessful) {
            val currentUser = firebaseAuth.getCurrentUser()
            // Listeners get their flag from firebaseAuth, so they can be told before the profile
            // is written to prefs.
            notifyPendingCallbacks()
            if (currentUser != null) {
                val editor = prefs.edit()
                editor.putString("auth_uid", currentUser.getUid())
                editor.putString("auth_display_name", currentUser.getDisplayName())
                editor.putString("auth_email", currentUser.getEmail())
                // With no photo the old auth_photo_url value is left in place, so
                // getCachedPhotoUrl can return a previous user's photo.
                if (currentUser.getPhotoUrl() != null) {
                    editor.putString("auth_photo_url", currentUser.getPhotoUrl().toString())
                }
                editor.putBoolean("auth_signed_in", true)
                editor.apply()
                // Sync runs every 6 hours, inside a 30-minute flex window, and only on a connected
                // network.
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val request = PeriodicWorkRequest.Builder(
                    SyncWorker::class.java,
                    6L, TimeUnit.HOURS, 30L, TimeUnit.MINUTES
                ).setConstraints(constraints).build()
                // KEEP leaves an already enqueued "cloud_sync" work and its schedule in place, so
                // repeated sign-ins do not restart the period.
                WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(SYNC_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
            }
            // currentUser can be null here, and then no prefs are written, no sync is scheduled
            // and the callback receives null.
            if (callback != null) {
                callback.onSuccess(currentUser)
                return
            }
        } else {
            notifyPendingCallbacks()
            if (callback != null) {
                val exception = task.exception
                // For example, a failed task with no exception yields "Firebase auth failed:
                // Unknown error".
                callback.onError(
                    "Firebase auth failed: "
                            + (if (exception != null) exception.message else "Unknown error")
                )
            }
        }
    }

    /**
     * Cloud data removal finished; on success delete the Firebase Auth account
     */
    fun onUserDataRemoved(user: FirebaseUser, callback: AuthCallback?, task: Task<*>) {
        // The Auth account is deleted only after the cloud data is gone; on failure the account
        // and the local state stay as they were.
        if (task.isSuccessful) {
            user.delete().addOnCompleteListener(AuthTaskListener(this, callback, 4) as OnCompleteListener<Void>)
            return
        }
        notifyPendingCallbacks()
        if (callback != null) {
            val exception = task.exception
            callback.onError(
                "Failed to delete user data: "
                        + (if (exception != null) exception.message else "Unknown error")
            )
        }
    }

    /**
     * Google sign-out after account deletion finished: clear local state
     */
    fun onDeletionSignOutComplete(callback: AuthCallback?, task: Task<*>) {
        // Runs whatever the sign-out task's outcome, so a failed Google sign-out still clears
        // prefs and stops sync.
        clearAuthPrefs()
        cancelSyncWorker()
        notifyPendingCallbacks()
        callback?.onSuccess(null)
    }

    /**
     * Firebase account deletion finished; on success sign out of Google as well
     */
    fun onAccountDeleted(callback: AuthCallback?, task: Task<*>) {
        // A failed account deletion stops the chain here: the cloud data is already removed, but
        // the user stays signed in.
        if (task.isSuccessful) {
            signInClient.signOut().addOnCompleteListener(AuthTaskListener(this, callback, 3) as OnCompleteListener<Void>)
            return
        }
        notifyPendingCallbacks()
        if (callback != null) {
            val exception = task.exception
            callback.onError(
                "Failed to delete account: "
                        + (if (exception != null) exception.message else "Unknown error")
            )
        }
    }

    fun onReauthenticated(user: FirebaseUser, callback: AuthCallback?, result: Void?) {
        // The reauthentication result carries no data and is ignored; the chain goes on to remove
        // the cloud data.
        removeCloudData(user, callback)
    }

    fun onReauthenticationFailed(callback: AuthCallback?, e: Exception) {
        // The chain stops before anything is removed, so a retry starts over from deleteAccount.
        notifyPendingCallbacks()
        callback?.onError("Re-authentication failed. Please sign out and sign in again, then retry.")
    }

    /**
     * Re-authenticate with the fresh Google token before deleting; without a token go on directly
     */
    fun onReauthAccountReady(user: FirebaseUser, callback: AuthCallback?, account: GoogleSignInAccount) {
        val idToken = account.getIdToken()
        // With no token, re-authentication is skipped and deletion goes on, relying on the
        // existing session.
        if (idToken == null) {
            removeCloudData(user, callback)
            return
        }
        // The nonce argument is null, so the credential is built from the Google ID token alone.
        user.reauthenticate(GoogleAuthProvider.getCredential(idToken, null))
            .addOnSuccessListener(AuthStepListener(this, user, callback, 0))
            .addOnFailureListener(AuthTaskListener(this, callback, 1))
    }

    fun onReauthAccountFailed(user: FirebaseUser, callback: AuthCallback?, e: Exception) {
        // A failed silent sign-in does not stop deletion; it goes on without re-authenticating.
        removeCloudData(user, callback)
    }

    /**
     * Google sign-out finished: clear local state and stop syncing
     */
    fun onSignOutComplete(callback: AuthCallback?, task: Task<*>) {
        // Like the deletion path, clears state whatever the task's outcome; firebaseAuth is
        // already signed out, so listeners get false.
        clearAuthPrefs()
        cancelSyncWorker()
        notifyPendingCallbacks()
        callback?.onSuccess(null)
    }

    fun onSilentSignInSuccess(callback: AuthCallback?, account: GoogleSignInAccount) {
        // Without an ID token no credential can be built, so the failure is reported here to the
        // same callback and listeners.
        val idToken = account.getIdToken()
        if (idToken == null) {
            notifyPendingCallbacks()
            callback?.onError("Firebase auth failed: Google account has no ID token")
            return
        }
        // The nonce argument is null; the sign-in outcome goes on to onFirebaseAuthComplete
        // through the listener.
        val credential: AuthCredential = GoogleAuthProvider.getCredential(idToken, null)
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener(AuthTaskListener(this, callback, 0) as OnCompleteListener<AuthResult>)
    }

    fun onSilentSignInFailure(callback: AuthCallback?, e: Exception) {
        // The exception's message is not included in the text passed to the callback.
        notifyPendingCallbacks()
        callback?.onError("Silent sign-in failed")
    }

    /**
     * Result of the Google sign-in intent: signs in to Firebase with the chosen account.
     */
    fun handleSignInResult(data: Intent?, callback: AuthCallback?) {
        // A chosen account is handled exactly like a silent sign-in; a failure reaches only the
        // callback, and listeners are not notified.
        GoogleSignIn.getSignedInAccountFromIntent(data)
            .addOnSuccessListener { account -> onSilentSignInSuccess(callback, account) }
            .addOnFailureListener { e -> callback?.onError("Google sign-in failed: " + e.message) }
    }

    /**
     * Signs out of Firebase and Google; local state is cleared when Google's sign-out finishes.
     */
    fun signOut(callback: AuthCallback?) {
        // Firebase sign-out returns at once, so the state sent to listeners after Google sign-out
        // is already signed out.
        firebaseAuth.signOut()
        signInClient.signOut().addOnCompleteListener(AuthTaskListener(this, callback, 2) as OnCompleteListener<Void>)
    }

    /**
     * Deletes the account: a fresh Google account for re-authentication, then the cloud data, the
     * Firebase account and the Google sign-in.
     */
    fun deleteAccount(callback: AuthCallback?) {
        // With no current user the callback gets an error at once and listeners are not notified.
        val user = firebaseAuth.getCurrentUser()
        if (user == null) {
            callback?.onError("Not signed in")
            return
        }
        // Both outcomes go to the same AuthStepListener type, and either one leads on to deleting
        // the account.
        signInClient.silentSignIn()
            .addOnSuccessListener(AuthStepListener(this, user, callback, 1))
            .addOnFailureListener(AuthStepListener(this, user, callback, 1))
    }

    fun isSignedIn(): Boolean {
        // Reads the live Firebase session, not the cached auth_signed_in flag.
        return firebaseAuth.getCurrentUser() != null
    }

    fun getCachedPhotoUrl(): String? {
        // Returns null when no photo was cached or after clearAuthPrefs.
        return prefs.getString("auth_photo_url", null)
    }

    /**
     * Cancel the WorkManager sync work
     */
    private fun cancelSyncWorker() {
        // WorkManager runs the cancel work on its task thread, not the caller's thread.
        WorkManager.getInstance(appContext).cancelUniqueWork(SYNC_WORK_NAME)
    }

    /**
     * Clear cached auth data from SharedPreferences
     */
    fun clearAuthPrefs() {
        val editor = prefs.edit()
        editor.remove("auth_uid")
        editor.remove("auth_display_name")
        editor.remove("auth_email")
        editor.remove("auth_photo_url")
        // auth_signed_in is set to false rather than removed, and apply writes in the background.
        editor.putBoolean("auth_signed_in", false)
        editor.apply()
    }

    /**
     * Notify all registered listeners of the current sign-in state.
     */
    fun notifyPendingCallbacks() {
        // Evaluated once, so every listener gets the same flag even if the session changes during
        // the loop.
        val signedIn = firebaseAuth.getCurrentUser() != null
        for (listener in listeners) {
            listener.onPendingTransactionsComplete(signedIn, null)
        }
    }

    /**
     * Remove all cloud data for the given user, then delete the Firebase Auth account.
     */
    fun removeCloudData(user: FirebaseUser, callback: AuthCallback?) {
        val uid = user.getUid()
        // Removes the whole subtree at the user's path, and its completion goes on to
        // onUserDataRemoved.
        FirebaseDatabase.getInstance().getReference(CloudPaths.userPath(uid))
            .removeValue()
            .addOnCompleteListener(
                AuthStepListener(
                    this,
                    user,
                    callback,
                    3
                ) as OnCompleteListener<Void>
            )
    }

    companion object {
        /** Unique name of the periodic cloud sync work. */
        const val SYNC_WORK_NAME = "cloud_sync"

        /**
         * Volatile so that a thread which sees the instance also sees it fully built.
         */
        @Volatile
        @JvmField
        var instance: AuthManager? = null

        @JvmStatic
        fun getInstance(context: Context): AuthManager? {
            // The check is repeated inside the lock so that two threads racing here create only
            // one manager.
            if (instance == null) {
                synchronized(AuthManager::class.java) {
                    if (instance == null) {
                        // Only the application context is kept, so the singleton does not hold on
                        // to an activity.
                        instance = AuthManager(context.getApplicationContext())
                    }
                }
            }
            return instance
        }

        // Entry points of the listener classes in auth.listeners.
        @JvmStatic
        fun forwardFirebaseAuthComplete(m: AuthManager, callback: AuthCallback?, task: Task<*>) =
            m.onFirebaseAuthComplete(callback, task)

        @JvmStatic
        fun forwardSignOutComplete(m: AuthManager, callback: AuthCallback?, task: Task<*>) =
            m.onSignOutComplete(callback, task)

        @JvmStatic
        fun forwardAccountSignOutComplete(m: AuthManager, callback: AuthCallback?, task: Task<*>) =
            m.onDeletionSignOutComplete(callback, task)

        @JvmStatic
        fun forwardCloudCancelComplete(m: AuthManager, callback: AuthCallback?, task: Task<*>) =
            m.onAccountDeleted(callback, task)

        @JvmStatic
        fun forwardReauthFailure(m: AuthManager, callback: AuthCallback?, e: Exception) =
            m.onReauthenticationFailed(callback, e)

        @JvmStatic
        fun forwardReauthSuccess(m: AuthManager, user: FirebaseUser, callback: AuthCallback?, result: Void?) =
            m.onReauthenticated(user, callback, result)

        @JvmStatic
        fun forwardReauthCredential(m: AuthManager, user: FirebaseUser, callback: AuthCallback?, account: GoogleSignInAccount) =
            m.onReauthAccountReady(user, callback, account)

        @JvmStatic
        fun forwardReauthErrorDelete(m: AuthManager, user: FirebaseUser, callback: AuthCallback?, e: Exception) =
            m.onReauthAccountFailed(user, callback, e)

        @JvmStatic
        fun forwardUserDeleteComplete(m: AuthManager, user: FirebaseUser, callback: AuthCallback?, task: Task<*>) =
            m.onUserDataRemoved(user, callback, task)

        @JvmStatic
        fun forwardSilentSignIn(m: AuthManager, account: GoogleSignInAccount) =
            m.onSilentSignInSuccess(null, account)

        @JvmStatic
        fun forwardSilentSignInFailure(m: AuthManager, e: Exception) =
            m.onSilentSignInFailure(null, e)
    }

    /**
     * Interface for auth state change listeners.
     */
    fun interface AuthStateListener {
        /**
         * user is always null when called from notifyPendingCallbacks; only isSignedIn carries the
         * state.
         */
        fun onPendingTransactionsComplete(isSignedIn: Boolean, user: FirebaseUser?)
    }
}
