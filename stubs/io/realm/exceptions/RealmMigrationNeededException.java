/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm.exceptions;

/**
 * Thrown when a stored table does not match its model.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String detailMessage) {
        super(path + ": " + detailMessage);
    }
}
