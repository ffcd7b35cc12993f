/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm;

/**
 * Order of findAllSorted.
 */
public enum Sort {
    ASCENDING, DESCENDING
}
