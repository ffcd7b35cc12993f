/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm;

import io.realm.internal.Row;

/**
 * Base class of the cached models. A managed proxy keeps its values in row; both fields are
 * transient so Gson leaves them out.
 */
public abstract class RealmObject {
    protected transient Realm realm;
    protected transient Row row;

    /**
     * Whether this object is backed by a table row.
     */
    public boolean isValid() {
        // Stays true after its Realm is closed, unlike Realm.
        return row != null;
    }
}
