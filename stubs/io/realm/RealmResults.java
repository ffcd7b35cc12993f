/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects a query found. As with Realm, nothing can be added to it: AbstractList's add and
 * addAll throw UnsupportedOperationException; once its Realm is closed it can't be read.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Realm realm, Class<E> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        // A fixed list, not refreshed by later writes as Realm's live results are.
        return items.get(location);
    }

    @Override
    public int size() {
        realm.checkIfValid();
        return items.size();
    }

    /**
     * Starts a query over these results.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<E>(realm, clazz, items);
    }
}
