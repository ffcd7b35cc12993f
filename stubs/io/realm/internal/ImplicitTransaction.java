/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The tables of one in-memory Realm, by name.
 */
public class ImplicitTransaction {
    private final String path;
    private final Map<String, Table> tables = new HashMap<String, Table>();

    public ImplicitTransaction(String path) {
        // Only keeps the path; nothing is read from or written to a file.
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Returns the named table, creating an empty one when it is absent.
     */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }
}
