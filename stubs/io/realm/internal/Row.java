/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm.internal;

/**
 * One row of a Table, read and written cell by cell.
 */
public class Row {
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    /**
     * Returns the cell's value: a Long, a String or null.
     */
    public Object get(long columnIndex) {
        return table.rows.get((int) index)[(int) columnIndex];
    }

    public long getLong(long columnIndex) {
        return (Long) get(columnIndex);
    }

    public String getString(long columnIndex) {
        return (String) get(columnIndex);
    }

    public void setLong(long columnIndex, long value) {
        set(columnIndex, value);
    }

    public void setString(long columnIndex, String value) {
        set(columnIndex, value);
    }

    public void setNull(long columnIndex) {
        set(columnIndex, null);
    }

    private void set(long columnIndex, Object value) {
        // A null is stored even in a column added as non-nullable, where Realm throws.
        table.rows.get((int) index)[(int) columnIndex] = value;
    }
}
