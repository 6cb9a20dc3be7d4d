// Stands in for io.realm.Realm of the Realm database runtime, which no registry here serves.
// A small object store in memory for the process: one table per model class, rows keyed by the
// value of the model's @PrimaryKey field. Queries hand out the stored objects themselves, so a
// setter called on one inside a transaction changes the row; copyFromRealm hands out detached
// copies. A transaction that throws leaves the store as it was before it, then rethrows.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    /**
     * Model class -> its rows by primary key, in the order they were added. Every access holds its
     * lock, which is also the write lock of a transaction.
     */
    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private static boolean initialized = false;

    private boolean closed = false;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static synchronized Realm getDefaultInstance() {
        if (!initialized) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public void close() {
        closed = true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (tables) {
            Map<Class<?>, LinkedHashMap<Object, RealmObject>> before = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
                LinkedHashMap<Object, RealmObject> rows = new LinkedHashMap<>();
                for (Map.Entry<Object, RealmObject> row : table.getValue().entrySet()) {
                    rows.put(row.getKey(), copy(row.getValue()));
                }
                before.put(table.getKey(), rows);
            }
            try {
                transaction.execute(this);
            } catch (Throwable e) {
                tables.clear();
                tables.putAll(before);
                throw e;
            }
        }
    }

    /**
     * Adds a copy of the object as a new row, or overwrites every field of the row with the same
     * primary key. Returns the stored row.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        Field primaryKey = null;
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                primaryKey = field;
            }
        }
        if (primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        Object key = get(primaryKey, object);
        synchronized (tables) {
            LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(object.getClass(), table);
            }
            E row = (E) table.get(key);
            if (row == null) {
                row = copy(object);
                table.put(key, row);
            } else {
                copyFields(object, row);
            }
            return row;
        }
    }

    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        synchronized (tables) {
            return copy(realmObject);
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        ArrayList<E> copies = new ArrayList<>();
        synchronized (tables) {
            for (E realmObject : realmObjects) {
                copies.add(copy(realmObject));
            }
        }
        return copies;
    }

    /** The stored rows of a model class, in the order they were added. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        checkOpen();
        synchronized (tables) {
            LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<E>() : new ArrayList<>((Collection<E>) table.values());
        }
    }

    /** Removes the stored row; answers whether it was there. */
    boolean delete(RealmObject row) {
        checkOpen();
        synchronized (tables) {
            LinkedHashMap<Object, RealmObject> table = tables.get(row.getClass());
            return table != null && table.values().removeIf(stored -> stored == row);
        }
    }

    /** The model's non-static field of this name; an unknown name throws IllegalArgumentException. */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A RealmObject needs a no-argument constructor: " + object.getClass(), e);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
