// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here. Queries: ordering, range filters, limits and listeners.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A read of one location; ordered children are filtered by value range and then limited. */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private boolean ordered;
    private List<String> orderBy;   // child path of the sort value; null = priority (always null here)
    private boolean hasStart, hasEnd, fromLast, endExclusive;
    private Object start, end;
    private String endKey;          // ties at the end value are cut at this key; null = all of them
    private int limit;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.ordered = ordered; q.orderBy = orderBy; q.hasStart = hasStart; q.hasEnd = hasEnd;
        q.fromLast = fromLast; q.start = start; q.end = end; q.limit = limit;
        q.endExclusive = endExclusive; q.endKey = endKey;
        return q;
    }

    public Query orderByChild(String childPath) {
        Query q = copy();
        q.ordered = true;
        q.orderBy = Values.join(new ArrayList<>(), childPath);
        return q;
    }

    public Query startAt(String value) { return bound(true, value); }
    public Query startAt(double value) { return bound(true, value); }
    public Query startAt(boolean value) { return bound(true, value); }
    public Query endAt(String value) { return bound(false, value); }
    public Query endAt(double value) { return bound(false, value); }
    public Query endAt(boolean value) { return bound(false, value); }
    /** Children before (value, key) in query order. */
    public Query endBefore(double value, String key) {
        Query q = bound(false, value);
        q.endExclusive = true;
        q.endKey = key;
        return q;
    }
    public Query equalTo(String value) { return bound(true, value).bound(false, value); }
    public Query equalTo(double value) { return bound(true, value).bound(false, value); }
    public Query equalTo(boolean value) { return bound(true, value).bound(false, value); }

    private Query bound(boolean isStart, Object value) {
        Query q = copy();
        if (isStart) { q.hasStart = true; q.start = value; } else { q.hasEnd = true; q.end = value; }
        return q;
    }

    public Query limitToFirst(int n) { return limit(n, false); }
    public Query limitToLast(int n) { return limit(n, true); }

    private Query limit(int n, boolean last) {
        if (n <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        Query q = copy();
        q.limit = n;
        q.fromLast = last;
        return q;
    }

    /** The query's view of a node: children in query order (a LinkedHashMap), or null if none match. */
    Object filter(Object node) {
        if (!ordered && !hasStart && !hasEnd && limit == 0) return node;
        if (!(node instanceof Map<?, ?> m)) return ordered && !hasStart && !hasEnd && limit == 0 ? node : null;
        List<Map.Entry<?, ?>> es = new ArrayList<>(m.entrySet());   // already in key order: ties stay by key
        es.sort((a, b) -> Values.compareValues(sortValue(a.getValue()), sortValue(b.getValue())));
        es.removeIf(e -> hasStart && Values.compareValues(sortValue(e.getValue()), start) < 0
                || hasEnd && pastEnd(e));
        if (limit > 0 && es.size() > limit) es = fromLast ? es.subList(es.size() - limit, es.size()) : es.subList(0, limit);
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : es) out.put((String) e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    private boolean pastEnd(Map.Entry<?, ?> e) {
        int c = Values.compareValues(sortValue(e.getValue()), end);
        if (c == 0 && endKey != null) c = Values.compareKeys((String) e.getKey(), endKey);
        return c > 0 || c == 0 && endExclusive;
    }

    private Object sortValue(Object child) {
        return orderBy == null ? null : Values.at(child, orderBy);
    }

    public DatabaseReference getRef() { return new DatabaseReference(db, path); }

    public Task<DataSnapshot> get() { return Store.done(new DataSnapshot(getRef(), Store.view(this))); }

    public void addListenerForSingleValueEvent(ValueEventListener listener) { Store.once(this, listener); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.add(this, listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.add(this, null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) { Store.remove(this, listener); }

    public void removeEventListener(ChildEventListener listener) { Store.remove(this, listener); }
}
