/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm.internal;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Map;

/**
 * Column indices of one model's table, resolved by name.
 */
public abstract class ColumnInfo {
    private Map<String, Long> indicesMap;

    protected final long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long columnIndex = table.getColumnIndex(columnName);
        if (columnIndex == -1) {
            throw new RealmMigrationNeededException(realmPath, "Field '" + columnName + "' not found for type " + className);
        }
        return columnIndex;
    }

    protected final void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = indicesMap;
    }
}
