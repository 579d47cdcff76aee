/*
 * Application entry point that sets the app-wide night mode from the stored theme and starts the
 * two ad SDK initialisations on separate background threads. It then initialises Firebase,
 * OneSignal, the local database, dynamic colours, billing and authentication on the main thread,
 * in that order. It also supplies WorkManager's configuration. The SDK init methods are
 * package-private so that SdkInitTask can call them from its threads.
 */
package jf.dictionary.ui;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.color.DynamicColors;
import com.google.firebase.FirebaseApp;
import com.onesignal.OneSignal;

import auth.listeners.SignInListener;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.auth.AuthManager;

public class JFapplication extends Application implements Configuration.Provider {
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;

    // ── SDK initializations run by SdkInitTask ──

    void initAdsSdk() {
        // Google Mobile Ads initialization
        MobileAds.initialize(this);
    }

    void initAudienceNetwork() {
        AudienceNetworkAds.initialize(this);
    }

    /** WorkManager is set up on first use from this configuration, with its default executors. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        int theme = prefs.getInt("theme", 0);
        // Only theme 1 forces night mode; 0 and any other value force day here.
        // GradientHelper.isDarkMode instead follows the system for values other than 0 and 1.
        if (theme == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // Initialize ad SDKs on background threads
        new Thread(new SdkInitTask(this, 0)).start();

        // SdkInitTask mode 0 runs initAdsSdk and mode 1 runs initAudienceNetwork. Both threads run
        // alongside the rest of onCreate, so later steps cannot assume either ad SDK is ready.
        new Thread(new SdkInitTask(this, 1)).start();

        // Firebase is initialised before AuthManager, whose firebaseAuth is queried for the
        // current user below.
        FirebaseApp.initializeApp(this);
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);

        JFdb.getInstance(this);

        // Apply dynamic colors where available
        DynamicColors.applyToActivitiesIfAvailable(this);

        BillingManager.getInstance(this).startConnection();

        // Initialize AuthManager; try a silent sign-in when no user is signed in
        AuthManager authManager = AuthManager.getInstance(this);
        // notifyPendingCallbacks runs in both branches. Only when no user is signed in does a
        // silent sign-in follow, with separate SignInListener instances handling its success and
        // failure.
        if (authManager.firebaseAuth.getCurrentUser() != null) {
            authManager.notifyPendingCallbacks();
        } else {
            authManager.notifyPendingCallbacks();

            authManager.signInClient.silentSignIn()
                .addOnSuccessListener(new SignInListener(authManager))
                .addOnFailureListener(new SignInListener(authManager));
        }
    }
}
