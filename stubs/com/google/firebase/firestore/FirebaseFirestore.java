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
            // With merge, a nested map replaces the stored one whole; Firestore merges its fields
            // one by one.
            doc.putAll(fields);
            documents.put(path, doc);
        }
        changed();
    }

    /** Updates one field of an existing document; false when there is none. */
    static boolean update(String path, String field, Object value) {
        synchronized (documents) {
            Map<String, Object> doc = documents.get(path);
            if (doc == null) return false;
            doc.put(field, resolve(doc.get(field), copy(value)));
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
            // Documents come in first-write order; Firestore without orderBy sorts them by
            // document id.
            for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
                String key = e.getKey();
                if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0)
                    result.add(new DocumentSnapshot(key.substring(prefix.length()), (Map<String, Object>) copy(e.getValue())));
            }
        }
        return result;
    }

    /** Runs the listener once now and after every later write, on the main thread, until it is removed. */
    static ListenerRegistration listen(Runnable listener) {
        listeners.add(listener);
        post(listener);
        return () -> listeners.remove(listener);
    }

    private static void changed() {
        for (Runnable listener : listeners) post(listener);
    }

    /** A removed listener hears nothing more, even of a change made before its removal. */
    private static void post(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listeners.contains(listener)) listener.run(); });
    }

    /** A stored value: plain values as they are, copies of dates, lists and maps. */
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
        // Integers stay Integer here; Firestore reads every whole number back as Long.
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    /** The fields of an object: its bean getters, less those marked @Exclude. */
    static Map<String, Object> toMap(Object obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method m : obj.getClass().getMethods()) {
                String n = m.getName();
                // Public fields and isX getters are skipped here; Firestore stores them too.
                if (!n.startsWith("get") || n.length() == 3 || n.equals("getClass") || m.getParameterCount() > 0
                        || Modifier.isStatic(m.getModifiers()) || m.isAnnotationPresent(Exclude.class)) continue;
                map.put(Character.toLowerCase(n.charAt(3)) + n.substring(4), copy(m.invoke(obj)));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    /** An object of a class with a no-argument constructor, its declared fields filled from the document's. */
    static <T> T toObject(Map<String, Object> data, Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) set(obj, e.getKey(), e.getValue());
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Object obj, String name, Object value) throws ReflectiveOperationException {
        // Fields are set directly, even private ones; Firestore goes through setters or public
        // fields.
        Field f = field(obj.getClass(), name);
        if (f == null) return;
        f.setAccessible(true);
        f.set(obj, copy(value));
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
