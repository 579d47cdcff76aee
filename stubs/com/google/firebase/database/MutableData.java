// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here. The data a transaction handler reads and changes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MutableData {
    final Object[] holder;   // holder[0]: the transaction location's value, changed by setValue
    private final List<String> path;   // relative to the transaction location
    private final String rootKey;

    MutableData(Object[] holder, List<String> path, String rootKey) {
        this.holder = holder;
        this.path = path;
        this.rootKey = rootKey;
    }

    private Object node() { return Values.at(holder[0], path); }

    public Object getValue() { return Values.toPlain(node()); }

    /**
     * Model classes are filled through Values.convert, so they are read the way Gson reads fields,
     * not the way the real SDK's bean mapper does.
     */
    public <T> T getValue(Class<T> valueType) { return Values.convert(node(), valueType); }

    public void setValue(Object value) {
        holder[0] = Values.put(holder[0], path, 0, Values.normalize(value, System.currentTimeMillis()));
    }

    public String getKey() { return path.isEmpty() ? rootKey : path.get(path.size() - 1); }

    public MutableData child(String pathString) { return new MutableData(holder, Values.join(path, pathString), rootKey); }

    public boolean hasChild(String pathString) { return child(pathString).node() != null; }

    public boolean hasChildren() { return getChildrenCount() > 0; }

    public long getChildrenCount() { return node() instanceof Map<?, ?> m ? m.size() : 0; }

    public Iterable<MutableData> getChildren() {
        List<MutableData> out = new ArrayList<>();
        if (node() instanceof Map<?, ?> m) for (Object k : m.keySet()) out.add(child((String) k));
        return out;
    }
}
