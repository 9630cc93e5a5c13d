// Stands in for Realm (io.realm): the library's native store cannot run on this JVM, so this keeps objects in memory.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An in-memory object store per configuration name, shared by every instance opened on that name.
 * Stored objects are the managed ones, so edits made to them stay.
 */
public class Realm {

    static final class Store {
        long version;
        final Map<Class<?>, List<Object>> objects = new LinkedHashMap<>();
        final Map<String, RealmObjectSchema> schema = new LinkedHashMap<>();
        final List<WeakReference<RealmRecyclerViewAdapter<?, ?>>> adapters = new ArrayList<>();
    }

    static final Map<String, Store> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Does nothing here, while Realm's own init loads the native library and must run before any
     * instance is opened.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    /** Opens the store; a higher schemaVersion than the stored one runs the migration on the stored schema. */
    public static Realm getInstance(RealmConfiguration config) {
        Store store = stores.get(config.name);
        if (store == null) {
            store = new Store();
            store.version = config.schemaVersion;
            stores.put(config.name, store);
        } else if (config.schemaVersion < store.version
                || (config.schemaVersion > store.version && config.migration == null)) {
            // Only version numbers are compared here; Realm also asks for a migration when the
            // model classes differ from the stored schema at an equal version.
            throw new RealmMigrationNeededException("Schema version " + config.schemaVersion
                    + " does not match the stored version " + store.version);
        } else if (config.schemaVersion > store.version) {
            // The migration gets only the schema map here and the stored objects stay as they are,
            // where Realm's DynamicRealm lets it read and rewrite every stored object.
            config.migration.migrate(new DynamicRealm(store), store.version, config.schemaVersion);
            store.version = config.schemaVersion;
        }
        return new Realm(config, store);
    }

    public static boolean deleteRealm(RealmConfiguration config) {
        return stores.remove(config.name) != null;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    /** The store outlives its instances, so closing keeps every object. */
    public void close() {
    }

    public void executeTransaction(Transaction transaction) {
        // No transaction is opened or rolled back here, so edits made before an exception stay and
        // inserts work outside any transaction, while Realm cancels the write on an exception and
        // refuses writes outside one.
        transaction.execute(this);
        if (store.adapters.isEmpty()) return;
        Handler main = new Handler(Looper.getMainLooper());
        for (Iterator<WeakReference<RealmRecyclerViewAdapter<?, ?>>> it = store.adapters.iterator(); it.hasNext(); ) {
            RealmRecyclerViewAdapter<?, ?> adapter = it.next().get();
            if (adapter == null) it.remove();
            else main.post(adapter::notifyDataSetChanged);
        }
    }

    /** Runs on the calling thread, so the write is done when this returns. */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    public void insert(RealmModel object) {
        put(object, false, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) insert(object);
    }

    public void insertOrUpdate(RealmModel object) {
        put(object, true, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        // Returns the argument itself, where Realm returns a new managed copy and leaves the
        // argument unmanaged.
        insert(object);
        return object;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        List<Object> list = store.objects.get(clazz);
        if (list != null) list.clear();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Stores the object, then every RealmModel reachable through its object and RealmList fields. */
    private void put(Object object, boolean update, Set<Object> seen) {
        if (object == null || !seen.add(object)) return;
        Class<?> clazz = object.getClass();
        List<Object> list = store.objects.computeIfAbsent(clazz, c -> new ArrayList<>());
        if (indexOf(list, object) < 0) {
            Field key = null;
            for (Field f : fields(clazz)) if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
            int at = -1;
            for (int i = 0; key != null && i < list.size() && at < 0; i++) {
                if (java.util.Objects.equals(read(key, list.get(i)), read(key, object))) at = i;
            }
            if (at < 0) list.add(object);
            else if (update) list.set(at, object);
            else throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + read(key, object));
        }
        for (Field f : fields(clazz)) {
            Object value = read(f, object);
            if (value instanceof RealmModel) put(value, update, seen);
            if (value instanceof RealmList) {
                for (Object item : (RealmList<?>) value) if (item instanceof RealmModel) put(item, update, seen);
            }
        }
    }

    static int indexOf(List<Object> list, Object object) {
        for (int i = 0; i < list.size(); i++) if (list.get(i) == object) return i;
        return -1;
    }

    static void remove(Object object) {
        for (Store store : stores.values()) {
            List<Object> list = store.objects.get(object.getClass());
            int at = list == null ? -1 : indexOf(list, object);
            if (at >= 0) list.remove(at);
        }
    }

    /** Instance fields of the class and its superclasses, below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
