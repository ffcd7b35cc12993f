/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm.internal;

/**
 * Marks a model subclass whose values live in a table row.
 */
public interface RealmObjectProxy {
}
