package jf.dictionary.ui;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Helper class to manage Firebase instances across the app
 * Provides centralized access to the Firebase database
 */
public class FirebaseHelper {

    /**
     * Lazily created on first request and cached until reset; access is synchronized on the class.
     */
    private static FirebaseDatabase authenticatedInstance;

    /**
     * Get FirebaseDatabase instance, creating it on first use.
     */
    public static synchronized FirebaseDatabase getAuthenticatedInstance() {
        if (authenticatedInstance == null) {
            authenticatedInstance = FirebaseDatabase.getInstance("https://sample-app-db.example");
        }
        return authenticatedInstance;
    }

    /**
     * Reset the instance
     */
    public static synchronized void resetInstance() {
        authenticatedInstance = null;
    }
}
