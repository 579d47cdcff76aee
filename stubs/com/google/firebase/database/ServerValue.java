// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here. The timestamp placeholder becomes System.currentTimeMillis() when written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {}
}
