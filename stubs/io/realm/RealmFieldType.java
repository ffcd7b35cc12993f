/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm;

/**
 * Type of a table column.
 */
public enum RealmFieldType {
    INTEGER, STRING
}
