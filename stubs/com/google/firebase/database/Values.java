// Stand-in for the Firebase Realtime Database: an in-memory replacement used because the real
// service can't be reached here. Value conversion, key/path rules and Firebase's sort order.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Stored nodes are String, Boolean, Long, Double or an unmodified TreeMap keyed in key order. */
final class Values {
    static final Gson GSON = new Gson();
    static final Comparator<String> KEYS = Values::compareKeys;
    private static final double MAX_SAFE = 9007199254740992.0;

    private Values() {}

    /** Keys that read as 32-bit integers come first, numerically; then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.equals(y) ? a.compareTo(b) : Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    }

    static Integer intKey(String k) {
        if (k.isEmpty() || k.length() > 11 || !(Character.isDigit(k.charAt(0)) || k.charAt(0) == '-')
                || !k.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** Firebase order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0) return r;
        if (a instanceof Long x && b instanceof Long y) return Long.compare(x, y);
        if (a instanceof Number x) return Double.compare(x.doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String s) return s.compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean b) return b ? 2 : 1;
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    /** Appends a '/'-separated relative path; empty segments are dropped (child("") is the same place). */
    static List<String> join(List<String> base, String rel) {
        if (rel == null) throw new NullPointerException("Can't pass null for argument 'pathString'");
        List<String> out = new ArrayList<>(base);
        for (String s : rel.split("/")) {
            if (s.isEmpty()) continue;
            boolean info = out.isEmpty() && s.equals(".info");
            if (!info && !validKey(s)) throw new DatabaseException("Invalid Firebase Database path: " + rel
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            out.add(s);
        }
        return out;
    }

    static boolean validKey(String k) {
        if (k.isEmpty()) return false;
        for (char c : k.toCharArray()) if (".#$[]/".indexOf(c) >= 0 || c < 0x20 || c == 0x7f) return false;
        return true;
    }

    static Object at(Object node, List<String> path) {
        for (String s : path) node = node instanceof Map<?, ?> m ? m.get(s) : null;
        return node;
    }

    /** Returns a copy of node with value placed at path (null deletes; empty maps vanish). */
    static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (value == null && !(node instanceof Map)) return node;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (node instanceof Map<?, ?> old) for (Map.Entry<?, ?> e : old.entrySet()) m.put((String) e.getKey(), e.getValue());
        Object child = put(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i)); else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    /** Turns a value written by the app into a stored node; ServerValue.TIMESTAMP becomes now. */
    static Object normalize(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        // Characters are stored as one-letter strings here; the real SDK rejects them and asks for
        // Strings.
        if (v instanceof Character || v instanceof Enum<?>) return v instanceof Enum<?> e ? e.name() : v.toString();
        if (v instanceof Number n) {
            if (n instanceof Double || n instanceof Float || n instanceof java.math.BigDecimal) {
                double d = n.doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d))
                    throw new DatabaseException("Invalid value: NaN and Infinity are not supported");
                // Whole numbers read back as Long, as they do once they have been through the server.
                return d == Math.rint(d) && Math.abs(d) < MAX_SAFE ? (Object) (long) d : (Object) d;
            }
            return n.longValue();
        }
        if (v instanceof Map<?, ?> m) {
            if (m.size() == 1 && m.containsKey(".sv")) {
                if ("timestamp".equals(m.get(".sv"))) return now;
                throw new DatabaseException("Unsupported server value: " + m.get(".sv"));
            }
            TreeMap<String, Object> out = new TreeMap<>(KEYS);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                String k = String.valueOf(e.getKey());
                if (!validKey(k)) throw new DatabaseException("Invalid key: " + k
                        + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                Object c = normalize(e.getValue(), now);
                if (c != null) out.put(k, c);
            }
            return out.isEmpty() ? null : out;
        }
        if (v instanceof Collection<?> c) {
            Map<String, Object> m = new LinkedHashMap<>();
            int i = 0;
            for (Object o : c) m.put(String.valueOf(i++), o);
            return normalize(m, now);
        }
        if (v.getClass().isArray()) throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        // Gson takes every non-transient field, private ones included, and ignores getters,
        // @Exclude and @PropertyName; the real SDK maps public getters and public fields.
        return normalize(fromJson(GSON.toJsonTree(v)), now);   // a model object: its fields as a map
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), fromJson(x.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(fromJson(x));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String s = p.getAsString();
        return s.matches("-?[0-9]+") && s.length() < 19 ? (Object) Long.parseLong(s) : (Object) Double.parseDouble(s);
    }

    /** A fresh, mutable plain copy: HashMap, ArrayList (array-like keys), Long, Double, String, Boolean. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map<?, ?> m)) return node;
        int max = -1;
        boolean list = true;
        for (Object k : m.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) { list = false; break; }
            max = Math.max(max, i);
        }
        if (list && max < 2 * m.size()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i <= max; i++) l.add(toPlain(m.get(String.valueOf(i))));
            return l;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> cls) {
        if (node == null) return null;
        Object plain = toPlain(node);
        Class<?> c = box(cls);
        if (c.isInstance(plain)) return (T) plain;
        if (plain instanceof Number n && Number.class.isAssignableFrom(c)) {
            if (c == Long.class) return (T) Long.valueOf(n.longValue());
            // Values outside the int range wrap silently here; the real SDK throws a
            // DatabaseException when a number does not fit in 32 bits.
            if (c == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (c == Double.class) return (T) Double.valueOf(n.doubleValue());
            if (c == Float.class) return (T) Float.valueOf(n.floatValue());
            if (c == Short.class) return (T) Short.valueOf(n.shortValue());
            if (c == Byte.class) return (T) Byte.valueOf(n.byteValue());
        }
        if (c == String.class || c == Boolean.class || Number.class.isAssignableFrom(c) || !(plain instanceof Map))
            throw new DatabaseException("Failed to convert value of type " + plain.getClass().getName() + " to " + c.getSimpleName());
        try {
            // Gson fills fields directly and needs no public no-argument constructor; the real SDK
            // maps through setters and public fields and requires one.
            return (T) GSON.fromJson(GSON.toJsonTree(plain), c);   // a map into one of the app's model classes
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert a map to " + c.getName() + ": " + e.getMessage(), e);
        }
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        return c == long.class ? Long.class : c == int.class ? Integer.class : c == double.class ? Double.class
                : c == boolean.class ? Boolean.class : c == float.class ? Float.class : c == short.class ? Short.class
                : c == byte.class ? Byte.class : c;
    }
}
