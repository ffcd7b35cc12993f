/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm;

import android.content.Context;

import com.zalnerix.socialnetwork.data.ConversationsItem;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An in-memory Realm. One store serves each database path (default.realm in the app's files
 * folder) for the whole process, so data outlives each instance as a database file would.
 * ConversationsItem lives in a table through ConversationsItemRealmProxy; every other model keeps
 * one stored copy per primary key (objects without one are all kept).
 */
public final class Realm {
    private static final Map<String, Realm> STORES = new HashMap<String, Realm>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();

    private final ImplicitTransaction transaction;
    private final Map<Class<?>, Map<Object, RealmObject>> objects;
    final Schema schema;
    private final Thread thread = Thread.currentThread();
    /** The instance in STORES that this one shares; it counts the instances still open. */
    private final Realm store;
    private int openInstances;
    private boolean closed;

    /**
     * Column indices of the tables, by model class.
     */
    static final class Schema {
        private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();

        ColumnInfo getColumnInfo(Class<?> clazz) {
            return columnInfos.get(clazz);
        }
    }

    private Realm(Realm store) {
        this.transaction = store.transaction;
        this.objects = store.objects;
        this.schema = store.schema;
        this.store = store;
        store.openInstances++;
    }

    private Realm(String path) {
        transaction = new ImplicitTransaction(path);
        objects = new HashMap<Class<?>, Map<Object, RealmObject>>();
        schema = new Schema();
        store = this;
        ConversationsItemRealmProxy.initTable(transaction);
        schema.columnInfos.put(ConversationsItem.class, ConversationsItemRealmProxy.validateTable(transaction));
    }

    /**
     * Opens the Realm, creating its store and checking the ConversationsItem table on first use.
     */
    public static synchronized Realm getInstance(Context context) {
        String path = new File(context.getFilesDir(), "default.realm").getPath();
        Realm store = STORES.get(path);
        if (store == null) {
            store = new Realm(path);
            STORES.put(path, store);
        }
        // A new instance on every call, where Realm hands out one cached, reference-counted
        // instance per thread.
        return new Realm(store);
    }

    /**
     * Closes this instance: it, its queries' results and its objects can no longer be used.
     */
    public void close() {
        // Unlike Realm, closing from a thread other than the opening one does not throw here.
        synchronized (Realm.class) {
            if (!closed) {
                closed = true;
                store.openInstances--;
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * How many instances of the app's Realm are open and not yet closed.
     */
    public static synchronized int getGlobalInstanceCount(Context context) {
        Realm store = STORES.get(new File(context.getFilesDir(), "default.realm").getPath());
        return store == null ? 0 : store.openInstances;
    }

    public String getPath() {
        return transaction.getPath();
    }

    /**
     * Throws unless this instance is open and called on the thread that opened it.
     */
    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        if (thread != Thread.currentThread()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    /**
     * Starts a write; only one thread writes at a time.
     */
    public void beginTransaction() {
        checkIfValid();
        WRITE_LOCK.lock();
    }

    public void commitTransaction() {
        // Only releases the lock: changes were already applied as they were made, so nothing is
        // written or notified here.
        WRITE_LOCK.unlock();
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        return transaction.getTable("class_" + clazz.getSimpleName());
    }

    <E extends RealmObject> E createObject(Class<E> clazz) {
        Table table = getTable(clazz);
        return proxy(clazz, table.getUncheckedRow(table.addEmptyRow()));
    }

    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Table table = getTable(clazz);
        return proxy(clazz, table.getUncheckedRow(table.addEmptyRowWithPrimaryKey(primaryKeyValue)));
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E proxy(Class<E> clazz, Row row) {
        E object = (E) new ConversationsItemRealmProxy(schema.getColumnInfo(clazz));
        object.realm = this;
        object.row = row;
        return object;
    }

    /**
     * Stores a copy of object, or overwrites the stored one with the same primary key.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    public <E extends RealmObject> void copyToRealmOrUpdate(Iterable<E> objects) {
        for (E object : objects) {
            copy(object, true);
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return copy(object, false);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, boolean update) {
        // No write transaction is required here, unlike Realm, which throws when data is changed
        // outside one.
        checkIfValid();
        if (object instanceof ConversationsItem) {
            return (E) ConversationsItemRealmProxy.copyOrUpdate(this, (ConversationsItem) object, update,
                    new HashMap<RealmObject, RealmObjectProxy>());
        }
        try {
            // Returns a plain, shallow copy with no row, so isValid() is false, unlike Realm's
            // managed result; copyToRealm also overwrites an existing primary key instead of
            // throwing.
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            Object key = new Object();
            for (Field field : object.getClass().getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        key = field.get(object);
                    }
                }
            }
            synchronized (objects) {
                Map<Object, RealmObject> stored = objects.get(object.getClass());
                if (stored == null) {
                    stored = new LinkedHashMap<Object, RealmObject>();
                    objects.put(object.getClass(), stored);
                }
                stored.put(key, copy);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts a query over all stored objects of clazz.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        // A snapshot: later writes do not show up in these results, unlike Realm's auto-updating
        // ones.
        List<E> items = new ArrayList<E>();
        if (clazz == ConversationsItem.class) {
            Table table = getTable(clazz);
            for (long i = 0; i < table.size(); i++) {
                items.add(proxy(clazz, table.getUncheckedRow(i)));
            }
        } else {
            synchronized (objects) {
                Map<Object, RealmObject> stored = objects.get(clazz);
                if (stored != null) {
                    items.addAll((Collection<E>) stored.values());
                }
            }
        }
        return new RealmQuery<E>(this, clazz, items);
    }
}
