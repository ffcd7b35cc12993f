/*
 * Binds the ConversationsItem model to a Realm table named class_ConversationsItem. Each getter
 * and setter reads or writes one column of the inherited row, using column indexes cached in
 * ConversationsItemColumnInfo. The static side creates the table schema (initTable) and checks an
 * existing file against it (validateTable, which also returns the column info every proxy needs).
 * It also fills rows from a JSONObject, from a streaming JsonReader, or from another object
 * instance (copyOrUpdate, copy, update). Rows are keyed by the integer ConversationID, so the
 * update paths find existing rows by that value. Every accessor calls realm.checkIfValid and then
 * uses row, so both must be assigned on a proxy before any field access.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy subclass whose overridden accessors store data in a Realm row and do not call the
 * superclass fields. Instances are built with column info and then have realm and row assigned, as
 * createOrUpdateUsingJsonObject and copyOrUpdate do.
 */
public class ConversationsItemRealmProxy extends com.zalnerix.socialnetwork.data.ConversationsItem
    implements RealmObjectProxy {

    /**
     * Holds the column index of every persisted field, resolved once per table so the accessors
     * avoid looking columns up by name. The ten indexes are final and shared by every proxy built
     * with the same instance.
     */
    static final class ConversationsItemColumnInfo extends ColumnInfo {

        /**
         * Index of the primary-key column; the nine fields below follow the same pattern, one per
         * persisted field.
         */
        public final long ConversationIDIndex;
        public final long StatusIndex;
        public final long MessageDateIndex;
        public final long LastMessageIndex;
        public final long RecipientFullNameIndex;
        public final long RecipientUserNameIndex;
        public final long RecipientImageIndex;
        public final long UserStatusIndex;
        public final long UnreadMessageCounterIndex;
        public final long RecipientIDIndex;

        /**
         * Looks up each of the ten columns by name in the ConversationsItem table and records the
         * result both in a final field and in a name-to-index map.
         */
        ConversationsItemColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(10);
            this.ConversationIDIndex = getValidColumnIndex(path, table, "ConversationsItem", "ConversationID");
            indicesMap.put("ConversationID", this.ConversationIDIndex);

            this.StatusIndex = getValidColumnIndex(path, table, "ConversationsItem", "Status");
            indicesMap.put("Status", this.StatusIndex);

            this.MessageDateIndex = getValidColumnIndex(path, table, "ConversationsItem", "MessageDate");
            indicesMap.put("MessageDate", this.MessageDateIndex);

            this.LastMessageIndex = getValidColumnIndex(path, table, "ConversationsItem", "LastMessage");
            indicesMap.put("LastMessage", this.LastMessageIndex);

            this.RecipientFullNameIndex = getValidColumnIndex(path, table, "ConversationsItem", "RecipientFullName");
            indicesMap.put("RecipientFullName", this.RecipientFullNameIndex);

            this.RecipientUserNameIndex = getValidColumnIndex(path, table, "ConversationsItem", "RecipientUserName");
            indicesMap.put("RecipientUserName", this.RecipientUserNameIndex);

            this.RecipientImageIndex = getValidColumnIndex(path, table, "ConversationsItem", "RecipientImage");
            indicesMap.put("RecipientImage", this.RecipientImageIndex);

            this.UserStatusIndex = getValidColumnIndex(path, table, "ConversationsItem", "UserStatus");
            indicesMap.put("UserStatus", this.UserStatusIndex);

            this.UnreadMessageCounterIndex = getValidColumnIndex(path, table, "ConversationsItem", "UnreadMessageCounter");
            indicesMap.put("UnreadMessageCounter", this.UnreadMessageCounterIndex);

            this.RecipientIDIndex = getValidColumnIndex(path, table, "ConversationsItem", "RecipientID");
            indicesMap.put("RecipientID", this.RecipientIDIndex);

            // The map is registered only after all ten lookups have returned, so an exception from
            // any lookup leaves no partly filled map behind.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column indexes for this proxy's table, cast from the generic ColumnInfo in the constructor;
     * every accessor reads its index from here.
     */
    private final ConversationsItemColumnInfo columnInfo;

    /**
     * Names of the ten persisted fields, in the same order as the columns added by initTable and
     * the indexes in the column info.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("ConversationID");
        fieldNames.add("Status");
        fieldNames.add("MessageDate");
        fieldNames.add("LastMessage");
        fieldNames.add("RecipientFullName");
        fieldNames.add("RecipientUserName");
        fieldNames.add("RecipientImage");
        fieldNames.add("UserStatus");
        fieldNames.add("UnreadMessageCounter");
        fieldNames.add("RecipientID");
        // Wrapped as unmodifiable so the shared list handed out by getFieldNames cannot be
        // changed; attempts to add or remove throw UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The argument must actually be a ConversationsItemColumnInfo, such as the one validateTable
     * returns or realm.schema.getColumnInfo supplies; any other ColumnInfo subtype fails here with
     * ClassCastException. realm and row are not set by the constructor and must be assigned before
     * any accessor runs.
     */
    ConversationsItemRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ConversationsItemColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public int getConversationID() {
        realm.checkIfValid();
        // Integer columns hold 64-bit values and the cast keeps only the low 32 bits, so a stored
        // 4294967297 would read back as 1. Values written through setConversationID always fit,
        // since they start as int.
        return (int) row.getLong(columnInfo.ConversationIDIndex);
    }

    @Override
    public void setConversationID(int value) {
        realm.checkIfValid();
        // The int widens to long without loss; this writes the primary-key column itself, the
        // value copyOrUpdate and the JSON update path search by.
        row.setLong(columnInfo.ConversationIDIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getStatus() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.StatusIndex);
    }

    /**
     * A null value clears the column with setNull and returns early, since setString is used only
     * for non-null text. The column is created nullable by initTable, and validateTable requires
     * it to be nullable.
     */
    @Override
    public void setStatus(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.StatusIndex);
            return;
        }
        row.setString(columnInfo.StatusIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getMessageDate() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.MessageDateIndex);
    }

    @Override
    public void setMessageDate(String value) {
        // Same null handling as setStatus: null becomes setNull, anything else is stored as given.
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.MessageDateIndex);
            return;
        }
        row.setString(columnInfo.MessageDateIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getLastMessage() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.LastMessageIndex);
    }

    @Override
    public void setLastMessage(String value) {
        // Same null handling as setStatus; an empty string is stored as text and stays distinct
        // from null.
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.LastMessageIndex);
            return;
        }
        row.setString(columnInfo.LastMessageIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getRecipientFullName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.RecipientFullNameIndex);
    }

    @Override
    public void setRecipientFullName(String value) {
        // Same null handling as setStatus.
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.RecipientFullNameIndex);
            return;
        }
        row.setString(columnInfo.RecipientFullNameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getRecipientUserName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.RecipientUserNameIndex);
    }

    @Override
    public void setRecipientUserName(String value) {
        // Same null handling as setStatus.
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.RecipientUserNameIndex);
            return;
        }
        row.setString(columnInfo.RecipientUserNameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getRecipientImage() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.RecipientImageIndex);
    }

    @Override
    public void setRecipientImage(String value) {
        // Same null handling as setStatus.
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.RecipientImageIndex);
            return;
        }
        row.setString(columnInfo.RecipientImageIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getUserStatus() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.UserStatusIndex);
    }

    @Override
    public void setUserStatus(String value) {
        // Same null handling as setStatus.
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.UserStatusIndex);
            return;
        }
        row.setString(columnInfo.UserStatusIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getUnreadMessageCounter() {
        realm.checkIfValid();
        // The counter is kept in a string column, so callers receive whatever text was stored, or
        // null, and must parse it themselves.
        return (java.lang.String) row.getString(columnInfo.UnreadMessageCounterIndex);
    }

    @Override
    public void setUnreadMessageCounter(String value) {
        // Stored as text with the same null handling as setStatus; no numeric check is applied.
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.UnreadMessageCounterIndex);
            return;
        }
        row.setString(columnInfo.UnreadMessageCounterIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int getRecipientID() {
        realm.checkIfValid();
        // Same 32-bit narrowing as getConversationID. RecipientID is a plain non-nullable integer
        // column with no index or key role.
        return (int) row.getLong(columnInfo.RecipientIDIndex);
    }

    @Override
    public void setRecipientID(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.RecipientIDIndex, value);
    }

    /**
     * Creates the table and its schema on first use, or returns the existing table when it is
     * already present. Columns are added in the order of FIELD_NAMES. The third addColumn argument
     * is nullability: false for the two int fields and true for the eight String fields.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ConversationsItem")) {
            // In this branch the table did not exist, so getTable creates it empty and the columns
            // below define its whole schema.
            Table table = transaction.getTable("class_ConversationsItem");
            table.addColumn(RealmFieldType.INTEGER, "ConversationID", false);
            table.addColumn(RealmFieldType.STRING, "Status", true);
            table.addColumn(RealmFieldType.STRING, "MessageDate", true);
            table.addColumn(RealmFieldType.STRING, "LastMessage", true);
            table.addColumn(RealmFieldType.STRING, "RecipientFullName", true);
            table.addColumn(RealmFieldType.STRING, "RecipientUserName", true);
            table.addColumn(RealmFieldType.STRING, "RecipientImage", true);
            table.addColumn(RealmFieldType.STRING, "UserStatus", true);
            table.addColumn(RealmFieldType.STRING, "UnreadMessageCounter", true);
            table.addColumn(RealmFieldType.INTEGER, "RecipientID", false);
            // ConversationID gets a search index and becomes the primary key; validateTable later
            // rejects a file lacking either.
            table.addSearchIndex(table.getColumnIndex("ConversationID"));
            table.setPrimaryKey("ConversationID");
            return table;
        }
        // An existing table is returned without inspecting its columns; structural checks happen
        // only in validateTable.
        return transaction.getTable("class_ConversationsItem");
    }

    /**
     * Checks an existing file against the expected schema and returns the column info for proxies,
     * throwing RealmMigrationNeededException at the first mismatch. The table must be present and
     * have exactly ten columns. Then, for each field in turn, it checks existence, type and
     * nullability, plus the primary key and search index on ConversationID.
     */
    public static ConversationsItemColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ConversationsItem")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ConversationsItem class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ConversationsItem");
        final long columnCount = table.getColumnCount();
        // Any count other than ten fails. For example, a table with an extra eleventh column gives
        // the message expected 10 but was 11.
        if (columnCount != 10) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 10 but was " + columnCount);
        }
        HashMap<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds a name-to-type map from the ten column positions, so the per-field checks below
        // match by name and not by column order.
        for (long i = 0; i < 10; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column info is built before the per-field checks because the nullability tests need each
        // field's resolved index.
        final ConversationsItemColumnInfo columnInfo = new ConversationsItemColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("ConversationID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ConversationID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ConversationID") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'ConversationID' in existing Realm file.");
        }
        // Primitive int fields require a non-nullable column, the reverse of the rule applied to
        // the String fields below.
        if (table.isColumnNullable(columnInfo.ConversationIDIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'ConversationID' does support null values in the existing Realm file. Use corresponding boxed type for field 'ConversationID' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Compares column indexes: the table's primary key must be exactly the ConversationID
        // column.
        if (table.getPrimaryKey() != table.getColumnIndex("ConversationID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'ConversationID' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("ConversationID"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'ConversationID' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("Status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'Status' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("Status") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'Status' in existing Realm file.");
        }
        // String fields must be nullable, matching the nullable flag initTable uses and the null
        // branches of the setters.
        if (!table.isColumnNullable(columnInfo.StatusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'Status' is required. Either set @Required to field 'Status' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("MessageDate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'MessageDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("MessageDate") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'MessageDate' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.MessageDateIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'MessageDate' is required. Either set @Required to field 'MessageDate' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("LastMessage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'LastMessage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("LastMessage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'LastMessage' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.LastMessageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'LastMessage' is required. Either set @Required to field 'LastMessage' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("RecipientFullName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'RecipientFullName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("RecipientFullName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'RecipientFullName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.RecipientFullNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'RecipientFullName' is required. Either set @Required to field 'RecipientFullName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("RecipientUserName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'RecipientUserName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("RecipientUserName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'RecipientUserName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.RecipientUserNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'RecipientUserName' is required. Either set @Required to field 'RecipientUserName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("RecipientImage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'RecipientImage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("RecipientImage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'RecipientImage' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.RecipientImageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'RecipientImage' is required. Either set @Required to field 'RecipientImage' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("UserStatus")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'UserStatus' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("UserStatus") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'UserStatus' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.UserStatusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'UserStatus' is required. Either set @Required to field 'UserStatus' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("UnreadMessageCounter")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'UnreadMessageCounter' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("UnreadMessageCounter") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'UnreadMessageCounter' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.UnreadMessageCounterIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'UnreadMessageCounter' is required. Either set @Required to field 'UnreadMessageCounter' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        // RecipientID gets the same existence, type and non-null checks as ConversationID, but no
        // primary-key or index check.
        if (!columnTypes.containsKey("RecipientID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'RecipientID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("RecipientID") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'RecipientID' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.RecipientIDIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'RecipientID' does support null values in the existing Realm file. Use corresponding boxed type for field 'RecipientID' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Reached only when every check has passed; the returned object is what the proxy
        // constructor expects.
        return columnInfo;
    }

    public static String getTableName() {
        // Same table name used by initTable and validateTable; the class_ prefix is part of the
        // stored name.
        return "class_ConversationsItem";
    }

    public static List<String> getFieldNames() {
        // Returns the shared unmodifiable list, so every caller sees the same ten names in column
        // order.
        return FIELD_NAMES;
    }

    /**
     * Writes one JSON object into the Realm. With update true and a non-null ConversationID that
     * matches a row, that row is reused; otherwise a new object is created. Keys missing from the
     * JSON leave their columns as they were, so an update touches only the listed fields. For
     * example, {"ConversationID":7,"Status":null} with row 7 present keeps every column except
     * Status, which becomes null.
     */
    @SuppressWarnings("cast")
    public static com.zalnerix.socialnetwork.data.ConversationsItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        com.zalnerix.socialnetwork.data.ConversationsItem obj = null;
        if (update) {
            Table table = realm.getTable(com.zalnerix.socialnetwork.data.ConversationsItem.class);
            final long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("ConversationID")) {
                // findFirstLong returns -1 when no row has the key, which leaves obj null and
                // sends control to the creation branch below.
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("ConversationID"));
                if (rowIndex != -1L) {
                    // A new proxy wraps the found row. realm and row are assigned right after
                    // construction, because the constructor only takes column info.
                    obj = new io.realm.ConversationsItemRealmProxy(realm.schema.getColumnInfo(com.zalnerix.socialnetwork.data.ConversationsItem.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // Creation depends on how the key appears: a value becomes the new row's primary key,
            // a JSON null is passed on as null, and an absent key creates the object without a key
            // argument.
            if (json.has("ConversationID")) {
                if (json.isNull("ConversationID")) {
                    obj = realm.createObject(com.zalnerix.socialnetwork.data.ConversationsItem.class, null);
                } else {
                    obj = realm.createObject(com.zalnerix.socialnetwork.data.ConversationsItem.class, json.getInt("ConversationID"));
                }
            } else {
                obj = realm.createObject(com.zalnerix.socialnetwork.data.ConversationsItem.class);
            }
        }
        // The key is written again even when it was just used to find or create the row. An
        // explicit JSON null for this int field throws IllegalArgumentException.
        if (json.has("ConversationID")) {
            if (json.isNull("ConversationID")) {
                throw new IllegalArgumentException("Trying to set non-nullable field ConversationID to null.");
            } else {
                obj.setConversationID((int) json.getInt("ConversationID"));
            }
        }
        // String fields accept JSON null and store it through the setter's setNull branch.
        if (json.has("Status")) {
            if (json.isNull("Status")) {
                obj.setStatus(null);
            } else {
                obj.setStatus((java.lang.String) json.getString("Status"));
            }
        }
        if (json.has("MessageDate")) {
            if (json.isNull("MessageDate")) {
                obj.setMessageDate(null);
            } else {
                obj.setMessageDate((java.lang.String) json.getString("MessageDate"));
            }
        }
        if (json.has("LastMessage")) {
            if (json.isNull("LastMessage")) {
                obj.setLastMessage(null);
            } else {
                obj.setLastMessage((java.lang.String) json.getString("LastMessage"));
            }
        }
        if (json.has("RecipientFullName")) {
            if (json.isNull("RecipientFullName")) {
                obj.setRecipientFullName(null);
            } else {
                obj.setRecipientFullName((java.lang.String) json.getString("RecipientFullName"));
            }
        }
        if (json.has("RecipientUserName")) {
            if (json.isNull("RecipientUserName")) {
                obj.setRecipientUserName(null);
            } else {
                obj.setRecipientUserName((java.lang.String) json.getString("RecipientUserName"));
            }
        }
        if (json.has("RecipientImage")) {
            if (json.isNull("RecipientImage")) {
                obj.setRecipientImage(null);
            } else {
                obj.setRecipientImage((java.lang.String) json.getString("RecipientImage"));
            }
        }
        if (json.has("UserStatus")) {
            if (json.isNull("UserStatus")) {
                obj.setUserStatus(null);
            } else {
                obj.setUserStatus((java.lang.String) json.getString("UserStatus"));
            }
        }
        if (json.has("UnreadMessageCounter")) {
            if (json.isNull("UnreadMessageCounter")) {
                obj.setUnreadMessageCounter(null);
            } else {
                obj.setUnreadMessageCounter((java.lang.String) json.getString("UnreadMessageCounter"));
            }
        }
        // RecipientID, like ConversationID, rejects JSON null with IllegalArgumentException; the
        // field is only written when the key is present.
        if (json.has("RecipientID")) {
            if (json.isNull("RecipientID")) {
                throw new IllegalArgumentException("Trying to set non-nullable field RecipientID to null.");
            } else {
                obj.setRecipientID((int) json.getInt("RecipientID"));
            }
        }
        // The result is the managed object, whether found or newly created, and it is already
        // backed by a row.
        return obj;
    }

    /**
     * Reads one JSON object token by token into an object created before any field is read, so no
     * primary-key lookup or update of an existing row takes place. The reader must be positioned
     * at the start of an object; beginObject and endObject bracket the loop.
     */
    @SuppressWarnings("cast")
    public static com.zalnerix.socialnetwork.data.ConversationsItem createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.zalnerix.socialnetwork.data.ConversationsItem obj = realm.createObject(com.zalnerix.socialnetwork.data.ConversationsItem.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("ConversationID")) {
                // The null token is consumed with skipValue before throwing, so the reader is
                // already past the value when IllegalArgumentException propagates.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field ConversationID to null.");
                } else {
                    // The key is read only after the row exists; setConversationID then writes it
                    // into the new row's key column.
                    obj.setConversationID((int) reader.nextInt());
                }
            } else if (name.equals("Status")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setStatus(null);
                } else {
                    obj.setStatus((java.lang.String) reader.nextString());
                }
            } else if (name.equals("MessageDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setMessageDate(null);
                } else {
                    obj.setMessageDate((java.lang.String) reader.nextString());
                }
            } else if (name.equals("LastMessage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setLastMessage(null);
                } else {
                    obj.setLastMessage((java.lang.String) reader.nextString());
                }
            } else if (name.equals("RecipientFullName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setRecipientFullName(null);
                } else {
                    obj.setRecipientFullName((java.lang.String) reader.nextString());
                }
            } else if (name.equals("RecipientUserName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setRecipientUserName(null);
                } else {
                    obj.setRecipientUserName((java.lang.String) reader.nextString());
                }
            } else if (name.equals("RecipientImage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setRecipientImage(null);
                } else {
                    obj.setRecipientImage((java.lang.String) reader.nextString());
                }
            } else if (name.equals("UserStatus")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setUserStatus(null);
                } else {
                    obj.setUserStatus((java.lang.String) reader.nextString());
                }
            } else if (name.equals("UnreadMessageCounter")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setUnreadMessageCounter(null);
                } else {
                    obj.setUnreadMessageCounter((java.lang.String) reader.nextString());
                }
            } else if (name.equals("RecipientID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field RecipientID to null.");
                } else {
                    obj.setRecipientID((int) reader.nextInt());
                }
            } else {
                // Names that are not persisted are skipped together with their whole value, so
                // extra JSON properties, nested or not, are ignored.
                reader.skipValue();
            }
        }
        // Consumes the closing brace; reached only after hasNext reports no more names.
        reader.endObject();
        return obj;
    }

    /**
     * Turns an object into one managed by this Realm. An object already bound to a Realm with the
     * same path is returned unchanged. With update true, the object's primary key selects an
     * existing row, which update then overwrites; if no row matches, or update is false, copy
     * inserts a new row. The cache records each source object with its managed counterpart.
     */
    public static com.zalnerix.socialnetwork.data.ConversationsItem copyOrUpdate(Realm realm, com.zalnerix.socialnetwork.data.ConversationsItem object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Path equality, not object identity, decides whether the object already lives here; an
        // object whose realm is null always goes on to be copied or merged.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        com.zalnerix.socialnetwork.data.ConversationsItem realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(com.zalnerix.socialnetwork.data.ConversationsItem.class);
            final long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getConversationID());
            if (rowIndex != -1L) {
                realmObject = new io.realm.ConversationsItemRealmProxy(realm.schema.getColumnInfo(com.zalnerix.socialnetwork.data.ConversationsItem.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The source is cached with its managed row before update runs.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row carries this key, so control falls back to inserting a new row through
                // copy.
                canUpdate = false;
            }
        }
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Inserts a new row keyed by the object's ConversationID, then copies every field across
     * through the getters and setters. The cache entry is added as soon as the row exists and
     * before any field is set.
     */
    public static com.zalnerix.socialnetwork.data.ConversationsItem copy(Realm realm, com.zalnerix.socialnetwork.data.ConversationsItem newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        com.zalnerix.socialnetwork.data.ConversationsItem realmObject = realm.createObject(com.zalnerix.socialnetwork.data.ConversationsItem.class, newObject.getConversationID());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Rewrites the key the row was just created with; the stored value does not change.
        realmObject.setConversationID(newObject.getConversationID());
        realmObject.setStatus(newObject.getStatus());
        realmObject.setMessageDate(newObject.getMessageDate());
        realmObject.setLastMessage(newObject.getLastMessage());
        realmObject.setRecipientFullName(newObject.getRecipientFullName());
        realmObject.setRecipientUserName(newObject.getRecipientUserName());
        realmObject.setRecipientImage(newObject.getRecipientImage());
        realmObject.setUserStatus(newObject.getUserStatus());
        realmObject.setUnreadMessageCounter(newObject.getUnreadMessageCounter());
        realmObject.setRecipientID(newObject.getRecipientID());
        return realmObject;
    }

    /**
     * Overwrites the nine non-key fields of an existing managed row from newObject. ConversationID
     * is left out because the row was found by that value and already holds it. realm and cache
     * are not read in the body.
     */
    static com.zalnerix.socialnetwork.data.ConversationsItem update(Realm realm, com.zalnerix.socialnetwork.data.ConversationsItem realmObject, com.zalnerix.socialnetwork.data.ConversationsItem newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setStatus(newObject.getStatus());
        realmObject.setMessageDate(newObject.getMessageDate());
        realmObject.setLastMessage(newObject.getLastMessage());
        realmObject.setRecipientFullName(newObject.getRecipientFullName());
        realmObject.setRecipientUserName(newObject.getRecipientUserName());
        realmObject.setRecipientImage(newObject.getRecipientImage());
        realmObject.setUserStatus(newObject.getUserStatus());
        realmObject.setUnreadMessageCounter(newObject.getUnreadMessageCounter());
        realmObject.setRecipientID(newObject.getRecipientID());
        return realmObject;
    }

    /**
     * Returns Invalid object when the proxy no longer has a valid row; otherwise it lists every
     * field in column order, for example ConversationsItem =
     * [{ConversationID:7},{Status:null},...,{RecipientID:3}]. Null strings print as the text null,
     * and each non-null string getter is called twice, once for the test and once for the value.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ConversationsItem = [");
        stringBuilder.append("{ConversationID:");
        stringBuilder.append(getConversationID());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{Status:");
        stringBuilder.append(getStatus() != null ? getStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{MessageDate:");
        stringBuilder.append(getMessageDate() != null ? getMessageDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{LastMessage:");
        stringBuilder.append(getLastMessage() != null ? getLastMessage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{RecipientFullName:");
        stringBuilder.append(getRecipientFullName() != null ? getRecipientFullName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{RecipientUserName:");
        stringBuilder.append(getRecipientUserName() != null ? getRecipientUserName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{RecipientImage:");
        stringBuilder.append(getRecipientImage() != null ? getRecipientImage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{UserStatus:");
        stringBuilder.append(getUserStatus() != null ? getUserStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{UnreadMessageCounter:");
        stringBuilder.append(getUnreadMessageCounter() != null ? getUnreadMessageCounter() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{RecipientID:");
        stringBuilder.append(getRecipientID());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the identity of the stored row (Realm path, table name, row index) to stay consistent
     * with equals. Two proxies for the same row share a hash, and field values play no part.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Uses the usual 17 and 31 combination; if both string hashes were 0 and the row index
        // were 5, the result would be 31 * (31 * 17) + 5 = 16342.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XORing its high and low halves: index 5 gives 5,
        // while 2^32 + 1 gives 2^32, which casts to 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they have the same class and point at the same row index of the
     * same table, in Realms with the same path. Using getClass instead of instanceof means an
     * instance of a subclass never equals one of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        io.realm.ConversationsItemRealmProxy aConversationsItem = (io.realm.ConversationsItemRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aConversationsItem.realm.getPath();
        // Null-tolerant comparison: paths match when both are null or both are equal strings.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aConversationsItem.row.getTable().getName();
        // Same null-tolerant comparison, applied to the names of the tables behind the two rows.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aConversationsItem.row.getIndex()) return false;

        return true;
    }

}
