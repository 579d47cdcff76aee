// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here. An immutable copy of the data at a location (or a query's result).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() { return ref.getKey(); }

    public DatabaseReference getRef() { return ref; }

    public boolean exists() { return node != null; }

    /** Plain Java data: Map, List, Long, Double, String or Boolean (null if nothing is there). */
    public Object getValue() { return Values.toPlain(node); }

    public <T> T getValue(Class<T> valueType) { return Values.convert(node, valueType); }

    public DataSnapshot child(String path) {
        List<String> rel = Values.join(new ArrayList<>(), path);
        return new DataSnapshot(ref.child(path), Values.at(node, rel));
    }

    public boolean hasChild(String path) { return child(path).exists(); }

    public boolean hasChildren() { return getChildrenCount() > 0; }

    public long getChildrenCount() { return node instanceof Map<?, ?> m ? m.size() : 0; }

    /** Children in key order, or in the query's order for a query result. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map<?, ?> m)
            for (Map.Entry<?, ?> e : m.entrySet()) out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        return out;
    }

    @Override
    public String toString() { return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }"; }
}
