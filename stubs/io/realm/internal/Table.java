/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An in-memory table: named, typed columns and rows of cells.
 */
public class Table {
    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> columnNullable = new ArrayList<Boolean>();
    private final Set<Long> searchIndexes = new HashSet<Long>();
    private long primaryKey = -1;
    final List<Object[]> rows = new ArrayList<Object[]>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    /**
     * Returns the index of the named column, or -1.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    public void addSearchIndex(long columnIndex) {
        searchIndexes.add(columnIndex);
    }

    public boolean hasSearchIndex(long columnIndex) {
        return searchIndexes.contains(columnIndex);
    }

    public void setPrimaryKey(String columnName) {
        primaryKey = getColumnIndex(columnName);
    }

    /**
     * Returns the primary key's column index, or -1.
     */
    public long getPrimaryKey() {
        return primaryKey;
    }

    public long size() {
        return rows.size();
    }

    /**
     * Returns the index of the first row whose cell holds value, or -1.
     */
    public long findFirstLong(long columnIndex, long value) {
        for (int i = 0; i < rows.size(); i++) {
            Object cell = rows.get(i)[(int) columnIndex];
            if (cell != null && (Long) cell == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a row of default cells (0 for integers, null for strings) and returns its index.
     */
    public long addEmptyRow() {
        Object[] cells = new Object[columnNames.size()];
        for (int i = 0; i < cells.length; i++) {
            if (columnTypes.get(i) == RealmFieldType.INTEGER && !columnNullable.get(i)) {
                cells[i] = 0L;
            }
        }
        rows.add(cells);
        return rows.size() - 1;
    }

    /**
     * Adds a row whose primary key cell holds primaryKeyValue.
     */
    public long addEmptyRowWithPrimaryKey(Object primaryKeyValue) {
        long rowIndex = addEmptyRow();
        // No duplicate check: a key already in the table gives a second row, where Realm throws.
        rows.get((int) rowIndex)[(int) primaryKey] = primaryKeyValue instanceof Number
                ? ((Number) primaryKeyValue).longValue() : primaryKeyValue;
        return rowIndex;
    }

    public Row getUncheckedRow(long rowIndex) {
        return new Row(this, rowIndex);
    }
}
