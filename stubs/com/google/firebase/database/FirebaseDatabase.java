// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here. Every instance (any URL) opens the same in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final String DEFAULT_URL = "https://in-memory-database.example";
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    private final String url;

    private FirebaseDatabase(String url) { this.url = url; }

    /**
     * No FirebaseApp is needed here; the real no-argument getInstance throws IllegalStateException
     * when the default FirebaseApp has not been initialized.
     */
    public static FirebaseDatabase getInstance() { return getInstance(DEFAULT_URL); }

    public static synchronized FirebaseDatabase getInstance(String url) {
        String u = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return instances.computeIfAbsent(u, FirebaseDatabase::new);
    }

    String url() { return url; }

    public DatabaseReference getReference() { return new DatabaseReference(this, new ArrayList<>()); }

    public DatabaseReference getReference(String path) { return new DatabaseReference(this, Values.join(new ArrayList<>(), path)); }

    /** Drops the (pretend) connection: queued onDisconnect writes run and .info/connected turns false. */
    public void goOffline() { Store.setConnected(false); }

    public void goOnline() { Store.setConnected(true); }
}
