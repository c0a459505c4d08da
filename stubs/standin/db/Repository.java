// Part of the stand-in for the Oracle database (the real one cannot be had here): the gateway's
// repository tables and its object types -- static functions and member methods -- over
// them. SELF of a member method is argument 0; a changed SELF is given back as its OUT value.
// Names are normalized as in SQL: upper case unless written in double quotes.
package standin.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

final class Repository {
    /** VAL_TYPE of SYS.MGW_NOTIF_ELEMENT, one per CONSTRUCT_* function (CONSTRUCT_INT keeps NUM_VAL). */
    private static final int VAL_STR = 1, VAL_INT = 2, VAL_NUM = 3, VAL_DATE = 4, VAL_RAW = 5;
    /** Attribute values of ALTER_CONSTRUCT meaning "leave unchanged". */
    private static final String NO_CHANGE = "<<NO_CHANGE>>";
    private static final int NO_CHANGE_INT = -1;

    private Repository() {
    }

    /** An MGWI_* type kept in a table: attribute i is column cols[i] (null: its options in MGW_OPTIONS). */
    private static final class Type {
        final String name;
        final String table;
        final String[] cols;
        final int[] keys;
        final int[] names;
        final int[] ctorArgs;
        final int guid;
        final int options;
        final int flags;

        Type(String name, String table, String[] cols, int[] keys, int[] names, int[] ctorArgs) {
            this.name = name;
            this.table = table;
            this.cols = cols;
            this.keys = keys;
            this.names = names;
            this.ctorArgs = ctorArgs;
            List<String> c = Arrays.asList(cols);
            guid = c.indexOf("GUID");
            options = c.indexOf(null);
            flags = c.indexOf("FLAGS");
        }
    }

    private static final Type SUBSCRIBER = new Type("SYS.MGWI_SUBSCRIBER", "MGW_SUBSCRIBERS",
            new String[] {"SUBSCRIBER_ID", "PROPAGATION_TYPE", "QUEUE_NAME", "DESTINATION", "RULE",
                "TRANSFORMATION", "EXCEPTION_QUEUE", "GUID", "CONFIG_STATE", "FLAGS", null},
            new int[] {0}, new int[] {0, 2, 3, 5, 6}, new int[] {0, 1, 2, 3, 4, 5, 6, 10});
    private static final Type SCHEDULE = new Type("SYS.MGWI_SCHEDULE", "MGW_SCHEDULES",
            new String[] {"SCHEDULE_ID", "PROPAGATION_TYPE", "SOURCE", "DESTINATION", "START_TIME", "DURATION",
                "NEXT_TIME", "LATENCY", "STATE", "GUID", "FLAGS"},
            new int[] {0}, new int[] {0, 2, 3}, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8});
    private static final Type FOREIGN_QUEUE = new Type("SYS.MGWI_FOREIGNQUEUE", "MGW_FOREIGN_QUEUES",
            new String[] {"NAME", "LINK_NAME", "PROVIDER_QUEUE", "DOMAIN", null, "QUEUE_COMMENT", "GUID", "FLAGS"},
            new int[] {0, 1}, new int[] {0, 1}, new int[] {0, 1, 2, 3, 4, 5});

    static void install() {
        Db.ddl("CREATE TABLE IF NOT EXISTS MGW_GATEWAY(AGENT_NAME VARCHAR PRIMARY KEY, AGENT_STATUS VARCHAR,"
                + " LAST_ERROR_MSG VARCHAR, MAX_CONNECTIONS INT)",
            "CREATE TABLE IF NOT EXISTS MGW_LINKS(GUID VARBINARY(16) PRIMARY KEY, LINK_NAME VARCHAR UNIQUE,"
                + " AGENT_NAME VARCHAR, LINK_TYPE VARCHAR, QUEUE_MANAGER VARCHAR, HOSTNAME VARCHAR, PORT INT,"
                + " CHANNEL VARCHAR, INTERFACE_TYPE INT, MAX_CONNECTIONS INT, USERNAME VARCHAR, PASSWORD VARCHAR,"
                + " INBOUND_LOG_QUEUE VARCHAR, OUTBOUND_LOG_QUEUE VARCHAR, SERVICE VARCHAR, DAEMON VARCHAR,"
                + " NETWORK VARCHAR, CM_NAME VARCHAR, CM_LEDGER VARCHAR)",
            "CREATE TABLE IF NOT EXISTS MGW_OPTIONS(OWNER_GUID VARBINARY(16), NAME VARCHAR, VALUE VARCHAR)",
            "CREATE TABLE IF NOT EXISTS MGW_FOREIGN_QUEUES(GUID VARBINARY(16) PRIMARY KEY, NAME VARCHAR,"
                + " LINK_NAME VARCHAR, PROVIDER_QUEUE VARCHAR, DOMAIN INT, QUEUE_COMMENT VARCHAR, FLAGS INT)",
            "CREATE TABLE IF NOT EXISTS MGW_SUBSCRIBERS(GUID VARBINARY(16) PRIMARY KEY, SUBSCRIBER_ID VARCHAR UNIQUE,"
                + " PROPAGATION_TYPE INT, QUEUE_NAME VARCHAR, DESTINATION VARCHAR, RULE VARCHAR,"
                + " TRANSFORMATION VARCHAR, EXCEPTION_QUEUE VARCHAR, CONFIG_STATE INT, FLAGS INT, FAILURES INT,"
                + " LAST_ERROR_MSG VARCHAR, PROPAGATED_MSGS INT, EXCEPTIONQ_MSGS INT)",
            "CREATE TABLE IF NOT EXISTS MGW_SCHEDULES(GUID VARBINARY(16) PRIMARY KEY, SCHEDULE_ID VARCHAR UNIQUE,"
                + " PROPAGATION_TYPE INT, SOURCE VARCHAR, DESTINATION VARCHAR, START_TIME TIMESTAMP,"
                + " DURATION NUMERIC, NEXT_TIME VARCHAR, LATENCY NUMERIC, STATE INT, FLAGS INT)");

        Db.proc("SYS.MGW_NOTIF_MSG.CONSTRUCT", c -> new STRUCT("SYS.MGW_NOTIF_MSG",
                new Object[] {c.integer(0), c.raw(1), c.arg(2)}, null));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT", c -> element(null, null, null, null, null, null));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_STR", c -> element(c.str(0), c.str(1), null, null, null, VAL_STR));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_INT", c -> element(c.str(0), null,
                c.integer(1) == null ? null : BigDecimal.valueOf(c.integer(1)), null, null, VAL_INT));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_NUM", c -> element(c.str(0), null, c.number(1), null, null, VAL_NUM));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_DATE", c -> element(c.str(0), null, null, c.date(1), null, VAL_DATE));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_RAW", c -> element(c.str(0), null, null, null, c.raw(1), VAL_RAW));

        Db.proc("SYS.MGW_PROPERTY.CONSTRUCT", c -> new STRUCT("SYS.MGW_PROPERTY", new Object[] {c.str(0), c.str(1)}, null));
        properties("SYS.MGW_TIBRV_PROPERTIES", 12, 12, 12, 12, 12);
        properties("SYS.MGW_MQSERIES_PROPERTIES", 12, 12, 4, 12, 4, 4, 12, 12, 12, 12);
        properties("SYS.MGW_MSMQ_PROPERTIES", 4, 12, 12);

        for (Type t : new Type[] {SUBSCRIBER, SCHEDULE, FOREIGN_QUEUE}) {
            install(t);
        }
        Db.proc("SYS.MGWI_SUBSCRIBER.DELETE_GUID", c -> delete(c, SUBSCRIBER, c.raw(0)));
        Db.proc("SYS.MGWI_SUBSCRIBER.ISOUTBOUND", c -> Integer.valueOf(0).equals(attrs(c)[1]) ? 1 : 0);
        Db.proc("SYS.MGWI_SUBSCRIBER.UPDATE_CONFIGSTATE", c -> setColumn(c, SUBSCRIBER, 8, c.integer(1)));
        Db.proc("SYS.MGWI_SCHEDULE.UPDATESTATE", c -> setColumn(c, SCHEDULE, 8, attrs(c)[8]));
    }

    private static STRUCT element(Object... attrs) {
        return new STRUCT("SYS.MGW_NOTIF_ELEMENT", attrs, null);
    }

    /** CONSTRUCT: all attributes NULL; ALTER_CONSTRUCT: all "unchanged". */
    private static void properties(String type, int... sqlTypes) {
        Db.proc(type + ".CONSTRUCT", c -> new STRUCT(type, new Object[sqlTypes.length], null));
        Db.proc(type + ".ALTER_CONSTRUCT", c -> {
            Object[] a = new Object[sqlTypes.length];
            for (int i = 0; i < a.length; i++) {
                a[i] = sqlTypes[i] == OracleTypes.VARCHAR ? NO_CHANGE : (Object) NO_CHANGE_INT;
            }
            return new STRUCT(type, a, null);
        });
    }

    private static void install(Type t) {
        Db.proc(t.name + ".CONSTRUCT", c -> {
            Object[] a = new Object[t.cols.length];
            if (c.count() > 0) {
                for (int i = 0; i < t.ctorArgs.length; i++) {
                    a[t.ctorArgs[i]] = c.arg(i);
                }
                a[t.flags] = 0;
            }
            return new STRUCT(t.name, a, null);
        });
        Db.proc(t.name + ".ASSIGNGUID", c -> {
            Object[] a = attrs(c);
            a[t.guid] = c.raw(1) != null ? c.raw(1) : Db.newGuid();
            return self(c, t, a);
        });
        Db.proc(t.name + ".NORMALIZEDATA", c -> {
            Object[] a = attrs(c);
            for (int i : t.names) {
                a[i] = normalize((String) a[i]);
            }
            return self(c, t, a);
        });
        Db.proc(t.name + ".INSERTDATA", c -> {
            Object[] a = attrs(c);
            if (a[t.guid] == null) {
                a[t.guid] = Db.newGuid();
            }
            List<String> cols = new ArrayList<>();
            List<Object> vals = new ArrayList<>();
            for (int i = 0; i < a.length; i++) {
                if (t.cols[i] != null) {
                    cols.add(t.cols[i]);
                    vals.add(a[i]);
                }
            }
            c.update("INSERT INTO " + t.table + "(" + String.join(", ", cols) + ") VALUES ("
                    + "?, ".repeat(cols.size() - 1) + "?)", vals.toArray());
            insertOptions(c, t, a);
            return self(c, t, a);
        });
        if (t != FOREIGN_QUEUE) {
            Db.proc(t.name + ".UPDATEDATA", c -> {
                Object[] a = attrs(c);
                List<Object> vals = new ArrayList<>();
                StringBuilder set = new StringBuilder();
                for (int i = 0; i < a.length; i++) {
                    if (t.cols[i] != null && i != t.guid) {
                        set.append(set.length() > 0 ? ", " : "").append(t.cols[i]).append(" = ?");
                        vals.add(a[i]);
                    }
                }
                vals.add(a[t.guid]);
                if (c.update("UPDATE " + t.table + " SET " + set + " WHERE GUID = ?", vals.toArray()) == 0) {
                    throw Call.error(1403, "no data found");
                }
                c.update("DELETE FROM MGW_OPTIONS WHERE OWNER_GUID = ?", a[t.guid]);
                insertOptions(c, t, a);
                return self(c, t, a);
            });
        }
        Db.proc(t.name + ".DELETEDATA", c -> delete(c, t, (byte[]) attrs(c)[t.guid]));
        Db.proc(t.name + ".ENTRY_EXISTS", c -> entryGuid(c, t) != null ? 1 : 0);
        Db.proc(t.name + ".ENTRY_GUID", c -> entryGuid(c, t));
        Db.proc(t.name + ".LOAD_ENTRY", c -> load(c, t, (byte[]) entryGuid(c, t)));
        Db.proc(t.name + ".LOAD_GUID", c -> load(c, t, c.raw(0)));
        Db.proc(t.name + ".UPDATE_FLAGS", c -> setColumn(c, t, t.flags, c.integer(1)));
    }

    private static Object[] attrs(Call c) {
        return c.struct(0).getAttributes().clone();
    }

    private static Object self(Call c, Type t, Object[] attrs) {
        c.out(0, new STRUCT(t.name, attrs, null));
        return null;
    }

    /** Sets attribute i of SELF and its column in SELF's row. */
    private static Object setColumn(Call c, Type t, int i, Object value) throws SQLException {
        Object[] a = attrs(c);
        a[i] = value;
        c.update("UPDATE " + t.table + " SET " + t.cols[i] + " = ? WHERE GUID = ?", value, a[t.guid]);
        return self(c, t, a);
    }

    private static Object delete(Call c, Type t, byte[] guid) throws SQLException {
        c.update("DELETE FROM " + t.table + " WHERE GUID = ?", guid);
        c.update("DELETE FROM MGW_OPTIONS WHERE OWNER_GUID = ?", guid);
        return null;
    }

    /** The guid of the entry named by the arguments (the type's key columns, as given or normalized), or NULL. */
    private static Object entryGuid(Call c, Type t) throws SQLException {
        StringBuilder where = new StringBuilder();
        Object[] keys = new Object[2 * t.keys.length];
        for (int i = 0; i < t.keys.length; i++) {
            where.append(i > 0 ? " AND " : "").append(t.cols[t.keys[i]]).append(" IN (?, ?)");
            keys[2 * i] = c.str(i);
            keys[2 * i + 1] = normalize(c.str(i));
        }
        try (ResultSet rs = c.query("SELECT GUID FROM " + t.table + " WHERE " + where, keys)) {
            return rs.next() ? rs.getBytes(1) : null;
        }
    }

    /** The entry with this guid as an object, with its options; NULL when there is none. */
    private static Object load(Call c, Type t, byte[] guid) throws SQLException {
        Object[] a = new Object[t.cols.length];
        try (ResultSet rs = c.query("SELECT * FROM " + t.table + " WHERE GUID = ?", guid)) {
            if (!rs.next()) {
                return null;
            }
            for (int i = 0; i < a.length; i++) {
                if (t.cols[i] != null) {
                    Object v = rs.getObject(t.cols[i]);
                    a[i] = v instanceof LocalDateTime ? java.sql.Timestamp.valueOf((LocalDateTime) v) : v;
                }
            }
        }
        if (t.options >= 0) {
            List<STRUCT> opts = new ArrayList<>();
            try (ResultSet rs = c.query("SELECT NAME, VALUE FROM MGW_OPTIONS WHERE OWNER_GUID = ? ORDER BY _ROWID_",
                    guid)) {
                while (rs.next()) {
                    opts.add(new STRUCT("SYS.MGW_PROPERTY", new Object[] {rs.getString(1), rs.getString(2)}, null));
                }
            }
            a[t.options] = opts.isEmpty() ? null : new ARRAY(opts.toArray());
        }
        return new STRUCT(t.name, a, null);
    }

    private static void insertOptions(Call c, Type t, Object[] a) throws SQLException {
        if (t.options >= 0 && a[t.options] != null) {
            for (Object p : ((ARRAY) a[t.options]).getArray()) {
                Object[] nv = ((STRUCT) p).getAttributes();
                c.update("INSERT INTO MGW_OPTIONS(OWNER_GUID, NAME, VALUE) VALUES (?, ?, ?)",
                        a[t.guid], nv[0], nv[1]);
            }
        }
    }

    private static String normalize(String name) {
        if (name == null) {
            return null;
        }
        String s = name.trim();
        // The whole string is treated as one name, so in a qualified name such as scott."Queue"
        // the quoted part is upper-cased too, while Oracle resolves each part of a qualified name
        // separately and keeps the quoted part's case; an empty quoted name "" gives an empty
        // string here, while Oracle rejects zero-length identifiers.
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1)
                : s.toUpperCase();
    }
}
