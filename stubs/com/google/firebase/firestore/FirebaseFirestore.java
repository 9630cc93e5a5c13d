// Stand-in for Firebase Cloud Firestore (not served): an in-memory document store shared by all instances.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    /** Every document by its path ("channels/ID", "channels/ID/thread/ID"), each a map of its fields. */
    public static final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private static final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private static final Random random = new Random();

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    public CollectionReference collection(String collectionPath) { return new CollectionReference(collectionPath); }

    static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(chars.charAt(random.nextInt(chars.length())));
        return id.toString();
    }

    /** Writes fields to a document; with merge the other stored fields stay. */
    static void write(String path, Map<String, Object> fields, boolean merge) {
        synchronized (documents) {
            Map<String, Object> old = documents.get(path);
            Map<String, Object> doc = merge && old != null ? old : new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : fields.entrySet()) doc.put(e.getKey(), resolve(doc.get(e.getKey()), e.getValue()));
            documents.put(path, doc);
        }
        changed();
    }

    /** Updates one field of an existing document; false when there is none. */
    static boolean update(String path, String field, Object value) {
        synchronized (documents) {
            Map<String, Object> doc = documents.get(path);
            if (doc == null) return false;
            doc.put(field, resolve(doc.get(field), toValue(value)));
        }
        changed();
        return true;
    }

    private static Object resolve(Object old, Object value) {
        if (!(value instanceof FieldValue)) return value;
        List<Object> list = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
        for (Object o : ((FieldValue) value).elements) if (!list.contains(o)) list.add(o);
        return list;
    }

    /** Snapshots of the documents directly inside a collection, in the order they were first written. */
    static List<DocumentSnapshot> list(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        synchronized (documents) {
            for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
                String key = e.getKey();
                if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0)
                    result.add(new DocumentSnapshot(key.substring(prefix.length()), (Map<String, Object>) copy(e.getValue())));
            }
        }
        return result;
    }

    /** Runs the listener once now and after every later write, on the main thread, until removed. */
    static ListenerRegistration listen(Runnable listener) {
        listeners.add(listener);
        post(listener);
        return () -> listeners.remove(listener);
    }

    private static void changed() {
        for (Runnable listener : listeners) post(listener);
    }

    private static void post(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.run();
        });
    }

    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), copy(e.getValue()));
            return m;
        }
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) l.add(copy(o));
            return l;
        }
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    /** A stored value for a field: plain values and copies of dates, lists and maps; other objects become maps. */
    static Object toValue(Object v) {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof FieldValue) return v;
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map || v instanceof Date) return copy(v);
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) l.add(toValue(o));
            return l;
        }
        return toMap(v);
    }

    /** The fields of an object: its bean getters and public fields, less those marked @Exclude. */
    static Map<String, Object> toMap(Object obj) {
        if (obj instanceof Map) return (Map<String, Object>) copy(obj);
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method m : obj.getClass().getMethods()) {
                String n = m.getName();
                int prefix = n.startsWith("get") ? 3 : n.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0;
                if (prefix == 0 || n.length() == prefix || n.equals("getClass") || m.getParameterCount() > 0
                        || Modifier.isStatic(m.getModifiers()) || m.isAnnotationPresent(Exclude.class)) continue;
                String name = Character.toLowerCase(n.charAt(prefix)) + n.substring(prefix + 1);
                Field f = field(obj.getClass(), name);
                if (f == null || !f.isAnnotationPresent(Exclude.class)) map.put(name, toValue(m.invoke(obj)));
            }
            for (Field f : obj.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class) && !map.containsKey(f.getName()))
                    map.put(f.getName(), toValue(f.get(obj)));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    /** An object of a class with a no-argument constructor, filled from fields through setters or declared fields. */
    static <T> T toObject(Map<String, Object> data, Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) set(obj, e.getKey(), e.getValue());
            return obj;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + cls.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Object obj, String name, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Field f = field(obj.getClass(), name);
        if (f != null && f.isAnnotationPresent(Exclude.class)) return;
        for (Method m : obj.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                Class<?> type = m.getParameterTypes()[0];
                if (!m.isAnnotationPresent(Exclude.class) && !(value == null && type.isPrimitive())) m.invoke(obj, fromValue(value, type));
                return;
            }
        }
        if (f == null || Modifier.isStatic(f.getModifiers()) || (value == null && f.getType().isPrimitive())) return;
        f.setAccessible(true);
        f.set(obj, fromValue(value, f.getType()));
    }

    private static Object fromValue(Object v, Class<?> type) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        if (v instanceof String && type.isEnum()) return Enum.valueOf((Class) type, (String) v);
        if (v instanceof Map && !type.isAssignableFrom(Map.class)) return toObject((Map<String, Object>) v, type);
        return copy(v);
    }

    private static Field field(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
