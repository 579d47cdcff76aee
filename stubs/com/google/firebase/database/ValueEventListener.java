// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
