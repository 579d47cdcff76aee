// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here. The one shared tree, its listeners and the event delivery.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Writes apply at once; listeners and task completions run later on the main thread, in order. */
final class Store {
    private static final Object LOCK = new Object();
    private static volatile Object root;
    private static volatile boolean connected = true;
    private static final List<Reg> regs = new ArrayList<>();
    private static final List<Object[]> onDisconnect = new ArrayList<>();   // {path, raw value}

    private Store() {}

    private static final class Reg {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        Object last;
        volatile boolean active = true;

        Reg(Query q, ValueEventListener v, ChildEventListener c) { query = q; value = v; child = c; }
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static <T> Task<T> done(T result) {
        TaskCompletionSource<T> t = new TaskCompletionSource<>();
        post(() -> t.setResult(result));
        return t.getTask();
    }

    static Object valueAt(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("connected", connected);
            // Always 0 here; the real SDK reports its estimate of the gap between the server clock
            // and the local clock.
            info.put("serverTimeOffset", 0L);
            return Values.at(info, path.subList(1, path.size()));
        }
        return Values.at(root, path);
    }

    static Object view(Query q) { return q.filter(valueAt(q.path)); }

    /** Applies several (path, app value) writes as one atomic change. */
    static void write(List<List<String>> paths, List<Object> values) {
        long now = System.currentTimeMillis();
        List<Object> nodes = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (!paths.get(i).isEmpty() && paths.get(i).get(0).equals(".info"))
                throw new DatabaseException("Invalid write location: /" + String.join("/", paths.get(i)));
            nodes.add(Values.normalize(values.get(i), now));   // validates everything before anything changes
        }
        synchronized (LOCK) {
            Object r = root;
            for (int i = 0; i < paths.size(); i++) r = Values.put(r, paths.get(i), 0, nodes.get(i));
            root = r;
            fire();
        }
    }

    static void transact(DatabaseReference ref, Transaction.Handler h) {
        DatabaseError error = null;
        boolean committed = false;
        Object result;
        synchronized (LOCK) {
            Object[] holder = {valueAt(ref.path)};
            try {
                // The handler runs exactly once, under the lock, with the current value; the real
                // SDK may call it several times, first with a cached or null value.
                Transaction.Result r = h.doTransaction(new MutableData(holder, new ArrayList<>(), ref.getKey()));
                if (r != null && r.isSuccess()) {
                    if (!ref.path.isEmpty() && ref.path.get(0).equals(".info"))
                        throw new DatabaseException("Invalid write location: " + ref.path);
                    root = Values.put(root, ref.path, 0, r.data);
                    committed = true;
                    fire();
                }
            } catch (RuntimeException e) {
                error = new DatabaseError(DatabaseError.USER_CODE_EXCEPTION,
                        "User code called from the Firebase Database runloop threw an exception:\n" + e);
            }
            result = valueAt(ref.path);
        }
        DatabaseError err = error;
        boolean ok = committed;
        post(() -> h.onComplete(err, ok, new DataSnapshot(ref, result)));
    }

    static void once(Query q, ValueEventListener l) {
        DataSnapshot s = new DataSnapshot(q.getRef(), view(q));
        post(() -> l.onDataChange(s));
    }

    static void add(Query q, ValueEventListener v, ChildEventListener c) {
        Objects.requireNonNull(v != null ? v : c, "listener must not be null");
        Reg r = new Reg(q, v, c);
        synchronized (LOCK) {
            r.last = view(q);
            regs.add(r);
            Object first = r.last;
            post(() -> deliver(r, null, first));
        }
    }

    static void remove(Query q, Object listener) {
        synchronized (LOCK) {
            regs.removeIf(r -> {
                boolean hit = (r.value == listener || r.child == listener) && r.query.path.equals(q.path);
                if (hit) r.active = false;
                return hit;
            });
        }
    }

    static void queueOnDisconnect(List<String> path, Object raw) {
        Values.normalize(raw, 0);   // reject bad values now, as the real call would
        synchronized (LOCK) { onDisconnect.add(new Object[]{path, raw}); }
    }

    static void cancelOnDisconnect(List<String> path) {
        synchronized (LOCK) {
            onDisconnect.removeIf(o -> {
                List<?> p = (List<?>) o[0];
                return p.size() >= path.size() && p.subList(0, path.size()).equals(path);
            });
        }
    }

    /** goOffline runs the queued onDisconnect writes, as the server would when the client drops. */
    @SuppressWarnings("unchecked")
    static void setConnected(boolean on) {
        synchronized (LOCK) {
            if (connected == on) return;
            connected = on;
            if (!on) {
                List<List<String>> paths = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                for (Object[] o : onDisconnect) { paths.add((List<String>) o[0]); values.add(o[1]); }
                onDisconnect.clear();
                // The queued writes land in the shared tree at once and fire local listeners; a
                // real client that has gone offline sees the server's onDisconnect writes only
                // after it reconnects.
                write(paths, values);
            } else {
                fire();
            }
        }
    }

    /** Called under LOCK after every change: queues events for each listener whose view changed. */
    private static void fire() {
        for (Reg r : regs) {
            Object now = view(r.query);
            if (same(r.last, now)) continue;
            Object old = r.last;
            r.last = now;
            post(() -> deliver(r, old, now));
        }
    }

    private static boolean same(Object a, Object b) {
        if (!Objects.equals(a, b)) return false;
        return !(a instanceof Map<?, ?> x && b instanceof Map<?, ?> y) || new ArrayList<>(x.keySet()).equals(new ArrayList<>(y.keySet()));
    }

    /**
     * Only data and child events are delivered; onCancelled is not called here, whereas the real
     * SDK calls it when a read is denied, for example by security rules.
     */
    private static void deliver(Reg r, Object old, Object now) {
        if (!r.active) return;
        DatabaseReference ref = r.query.getRef();
        if (r.value != null) { r.value.onDataChange(new DataSnapshot(ref, now)); return; }
        Map<?, ?> o = old instanceof Map<?, ?> m ? m : Collections.emptyMap();
        Map<?, ?> n = now instanceof Map<?, ?> m ? m : Collections.emptyMap();
        ChildEventListener l = r.child;
        for (Map.Entry<?, ?> e : o.entrySet())
            if (!n.containsKey(e.getKey())) l.onChildRemoved(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        List<Object> oldOrder = new ArrayList<>(o.keySet()), newOrder = new ArrayList<>(n.keySet());
        oldOrder.retainAll(n.keySet());
        newOrder.retainAll(o.keySet());
        String prev = null;
        for (Map.Entry<?, ?> e : n.entrySet()) {
            String k = (String) e.getKey();
            DataSnapshot s = new DataSnapshot(ref.child(k), e.getValue());
            if (!o.containsKey(k)) {
                l.onChildAdded(s, prev);
            } else if (!Objects.equals(o.get(k), e.getValue())) {
                int i = oldOrder.indexOf(k), j = newOrder.indexOf(k);
                if (!Objects.equals(i == 0 ? null : oldOrder.get(i - 1), j == 0 ? null : newOrder.get(j - 1))) l.onChildMoved(s, prev);
                l.onChildChanged(s, prev);
            }
            prev = k;
        }
    }
}
