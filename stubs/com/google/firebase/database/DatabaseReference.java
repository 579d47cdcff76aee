// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here. A location in the shared tree, with its writes.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime = -1;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, Collections.unmodifiableList(new ArrayList<>(path)));
    }

    public DatabaseReference child(String pathString) { return new DatabaseReference(db, Values.join(path, pathString)); }

    /** A new child with a unique key that sorts after every key pushed before it. */
    public DatabaseReference push() { return child(nextPushKey()); }

    /**
     * The time part uses the device clock; the real client adds the server's time offset, so keys
     * from different devices may sort differently here.
     */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameMillis = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) { key[i] = PUSH_CHARS.charAt((int) (now % 64)); now /= 64; }
        if (!sameMillis) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {   // same millisecond: count upwards so keys keep their order
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    public String getKey() { return path.isEmpty() ? null : path.get(path.size() - 1); }

    public DatabaseReference getParent() { return path.isEmpty() ? null : new DatabaseReference(db, path.subList(0, path.size() - 1)); }

    public DatabaseReference getRoot() { return new DatabaseReference(db, List.of()); }

    public FirebaseDatabase getDatabase() { return db; }

    public Task<Void> setValue(Object value) {
        Store.write(List.of(path), Collections.singletonList(value));
        return Store.done(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        Store.write(List.of(path), Collections.singletonList(value));
        if (listener != null) Store.post(() -> listener.onComplete(null, this));
    }

    /** Multi-path merge: each key is a relative path; a null value deletes that path. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> p = Values.join(path, e.getKey());
            for (List<String> q : paths) {
                List<String> a = q.size() <= p.size() ? q : p, b = a == q ? p : q;
                if (b.subList(0, a.size()).equals(a))
                    throw new DatabaseException("Path '" + String.join("/", a) + "' is an ancestor of '"
                            + String.join("/", b) + "' in an update.");
            }
            paths.add(p);
            values.add(e.getValue());
        }
        Store.write(paths, values);
        return Store.done(null);
    }

    public Task<Void> removeValue() { return setValue(null); }

    public void runTransaction(Transaction.Handler handler) { Store.transact(this, handler); }

    public OnDisconnect onDisconnect() { return new OnDisconnect(this); }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(db.url());
        for (String seg : path) s.append('/').append(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
        return path.isEmpty() ? s.append('/').toString() : s.toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof DatabaseReference && o.toString().equals(toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }
}
