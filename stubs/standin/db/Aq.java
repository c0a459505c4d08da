// Part of the stand-in for the Oracle database (the real one cannot be had here): Advanced Queuing as
// the gateway's native AQ link calls it (sys.mgw_aqdriver), the dictionary it reads (all_queue_tables,
// all_queues, sys.dba_transformations, <owner>.AQ$<qtable>, <owner>.AQ$_<qtable>_S) and the few
// dbms_aqadm calls a host needs to make queues. Messages are rows of AQ_MESSAGES (one row per recipient)
// written and deleted in the caller's transaction: a dequeue locks its row (SKIP LOCKED for the others)
// and deletes it, so it is hidden from others until commit and back after rollback; an enqueue is seen
// by others after commit. Browse positions are kept per connection, queue and consumer. Queues of JMS
// payload types have their dictionary rows here; their messages are in the AQ JMS broker (oracle.jms).
package standin.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.sql.STRUCT;

public final class Aq {
    // DBMS_AQ constants as the driver sends them
    static final int BROWSE = 1, REMOVE = 3, REMOVE_NODATA = 4;
    static final int FIRST_MESSAGE = 1, NEXT_MESSAGE = 3;
    // message states (MESSAGE_PROPERTIES_T.STATE)
    static final int READY = 0, EXPIRED = 3;
    static final String RAW = "RAW", BASIC = "SYS.MGW_BASIC_MSG_T", TIBRV = "SYS.MGW_TIBRV_MSG_T";
    static final List<String> JMS = List.of("SYS.AQ$_JMS_MESSAGE", "SYS.AQ$_JMS_TEXT_MESSAGE",
            "SYS.AQ$_JMS_BYTES_MESSAGE", "SYS.AQ$_JMS_MAP_MESSAGE", "SYS.AQ$_JMS_STREAM_MESSAGE",
            "SYS.AQ$_JMS_OBJECT_MESSAGE", "SYS.ANYDATA");
    private static final String PROPS = "SYS.MGW_AQ_MESSAGE_PROPS_T";

    /** Browse positions: H2 connection -> "OWNER.QUEUE/CONSUMER" -> values of the order columns. */
    private static final Map<Connection, Map<String, Object[]>> POSITIONS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private Aq() {
    }

    static void install() {
        Db.ddl("CREATE TABLE IF NOT EXISTS ALL_QUEUE_TABLES(OWNER VARCHAR NOT NULL, QUEUE_TABLE VARCHAR NOT NULL,"
                + " TYPE VARCHAR NOT NULL, OBJECT_TYPE VARCHAR, SORT_ORDER VARCHAR, RECIPIENTS VARCHAR NOT NULL,"
                + " MESSAGE_GROUPING VARCHAR NOT NULL, COMPATIBLE VARCHAR NOT NULL,"
                + " PRIMARY KEY(OWNER, QUEUE_TABLE))",
                "CREATE TABLE IF NOT EXISTS ALL_QUEUES(OWNER VARCHAR NOT NULL, NAME VARCHAR NOT NULL,"
                + " QUEUE_TABLE VARCHAR NOT NULL, QID BIGINT AUTO_INCREMENT UNIQUE, QUEUE_TYPE VARCHAR NOT NULL,"
                + " MAX_RETRIES INT, RETRY_DELAY INT, ENQUEUE_ENABLED VARCHAR NOT NULL,"
                + " DEQUEUE_ENABLED VARCHAR NOT NULL,"
                + " PRIMARY KEY(OWNER, NAME))",
                "CREATE SCHEMA IF NOT EXISTS SYS",
                "CREATE TABLE IF NOT EXISTS SYS.DBA_TRANSFORMATIONS(TRANSFORMATION_ID BIGINT AUTO_INCREMENT"
                + " PRIMARY KEY, OWNER VARCHAR NOT NULL, NAME VARCHAR NOT NULL, FROM_TYPE VARCHAR NOT NULL,"
                + " TO_TYPE VARCHAR NOT NULL)",
                "CREATE TABLE IF NOT EXISTS AQ_SUBSCRIBERS(SUBSCRIBER_ID BIGINT AUTO_INCREMENT PRIMARY KEY,"
                + " OWNER VARCHAR NOT NULL, QUEUE_TABLE VARCHAR NOT NULL, QUEUE_NAME VARCHAR NOT NULL,"
                + " NAME VARCHAR NOT NULL, ADDRESS VARCHAR, PROTOCOL INT DEFAULT 0 NOT NULL,"
                + " SUBSCRIBER_TYPE INT DEFAULT 1 NOT NULL, TRANS_NAME VARCHAR, RULE_NAME VARCHAR, RULE VARCHAR)",
                "CREATE TABLE IF NOT EXISTS AQ_MESSAGES(SEQ BIGINT AUTO_INCREMENT PRIMARY KEY,"
                + " MSGID VARBINARY(16) NOT NULL, OWNER VARCHAR NOT NULL, QUEUE_TABLE VARCHAR NOT NULL,"
                + " QUEUE VARCHAR NOT NULL, CONSUMER_NAME VARCHAR, PRIORITY INT NOT NULL, DELAY INT NOT NULL,"
                + " EXPIRATION INT NOT NULL, CORRID VARCHAR,"
                + " EXCEPTION_QUEUE VARCHAR, ENQ_TIME TIMESTAMP NOT NULL, READY_AT TIMESTAMP NOT NULL,"
                + " EXPIRE_AT TIMESTAMP, STATE INT DEFAULT 0 NOT NULL, ORIGINAL_MSGID VARBINARY(16),"
                + " PAYLOAD VARBINARY)",
                "CREATE INDEX IF NOT EXISTS AQ_MESSAGES_Q ON AQ_MESSAGES(OWNER, QUEUE, CONSUMER_NAME)",
                "CREATE INDEX IF NOT EXISTS AQ_MESSAGES_ID ON AQ_MESSAGES(MSGID)",
                // a clock for the views (CURRENT_TIMESTAMP stands still within a transaction)
                "CREATE ALIAS IF NOT EXISTS STANDIN_AQ_NOW FOR 'standin.db.Aq.now'");
        // the gateway's log queues of the default agent, as its installation creates them
        Db.ddl(queueTableDdl("SYS", "MGW_LOG_QTAB", RAW, null, false));
        Db.ddl(queueDdl("SYS", "MGW_SEND_LOG", "MGW_LOG_QTAB", "NORMAL_QUEUE", "YES"),
                queueDdl("SYS", "MGW_RECV_LOG", "MGW_LOG_QTAB", "NORMAL_QUEUE", "YES"));
        Db.ddl(queueTableDdl("SYS", "MGW_JMS_LOG_QTAB", "SYS.AQ$_JMS_BYTES_MESSAGE", null, false));
        Db.ddl(queueDdl("SYS", "MGW_JMS_SEND_LOG", "MGW_JMS_LOG_QTAB", "NORMAL_QUEUE", "YES"),
                queueDdl("SYS", "MGW_JMS_RECV_LOG", "MGW_JMS_LOG_QTAB", "NORMAL_QUEUE", "YES"));

        Map.of("RAW", RAW, "BASIC", BASIC, "TIBRV", TIBRV).forEach((n, type) -> {
            Db.proc("SYS.MGW_AQDRIVER.ENQUEUE_" + n + "_MSG", c -> enqueue(c, type));
            Db.proc("SYS.MGW_AQDRIVER.DEQUEUE_" + n + "_MSG", c -> {
                c.out(3, dequeue(c, type));
                return null;
            });
        });
        Db.proc("SYS.MGW_AQDRIVER.DEQUEUE_FLAT_BASIC_MSG", Aq::dequeueFlat);
        Db.proc("SYS.MGW_AQDRIVER.ADD_QUEUE_SUBSCRIBER", Aq::addSubscriber);
        Db.proc("SYS.MGW_AQDRIVER.REMOVE_QUEUE_SUBSCRIBER", Aq::removeSubscriber);
        Db.proc("SYS.MGW_AQDRIVER.ALTER_SUBSCRIBER_RULE", Aq::alterRule);
        Db.proc("SYS.MGW_AQDRIVER.MOVE_MESSAGE", Aq::moveMessage);
        Db.proc("SYS.MGW_AQDRIVER.REMOVE_MESSAGE", Aq::removeMessage);
        Db.proc("SYS.DBMS_AQADM.CREATE_QUEUE_TABLE", Aq::createQueueTable);
        Db.proc("SYS.DBMS_AQADM.CREATE_QUEUE", Aq::createQueue);
        Db.proc("SYS.DBMS_AQADM.START_QUEUE", Aq::startQueue);
    }

    /** The wall clock, for the views. */
    public static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** A queue as the dictionary describes it. */
    private static final class Queue {
        String owner, name, table, payloadType, sortOrder, queueType;
        boolean multi, enqueue, dequeue;

        String full() {
            return owner + "." + name;
        }

        boolean isException() {
            return "EXCEPTION_QUEUE".equals(queueType);
        }
    }

    /** A message's properties and payload (the columns of AQ_MESSAGES). */
    private static final class Msg {
        long seq;
        byte[] msgid, originalMsgid, payload;
        int priority = 1, delay, expiration = -1, state = READY;
        String corrid, exceptionQueue, consumer;
        Timestamp enqTime;
    }

    /** enqueue_*(queue IN, enqueue options IN, message properties IN, payload IN, msgid OUT RAW) */
    private static Object enqueue(Call c, String type) throws SQLException {
        Queue q = queue(c, c.str(0));
        if (!q.enqueue) {
            throw Call.error(25207, "enqueue failed, queue " + q.full() + " is disabled from enqueueing");
        }
        STRUCT opts = c.struct(1);
        // Of the enqueue options only the transformation is read, so an enqueue always joins the
        // caller's transaction; Oracle AQ commits an enqueue with IMMEDIATE visibility on its own.
        transformation(c, opts == null ? null : (String) opts.getAttributes()[3], type, q.payloadType, null);
        checkType(q, type);
        Msg m = new Msg();
        STRUCT props = c.struct(2);
        if (props != null) {
            Object[] a = props.getAttributes();
            m.priority = num(a[0], 1);
            m.delay = num(a[1], 0);
            m.expiration = num(a[2], -1);
            m.corrid = (String) a[3];
            m.exceptionQueue = (String) a[5];
            m.originalMsgid = (byte[]) a[8];
        }
        Object payload = c.arg(3);
        if (payload instanceof STRUCT && !((STRUCT) payload).getSQLTypeName().equals(type)) {
            throw typeMismatch();
        }
        m.payload = payload == null ? null : payload instanceof byte[] ? (byte[]) payload : Db.toBytes(payload);
        m.msgid = Db.newGuid();
        insert(c, q, m, recipients(c, q, m));
        c.out(4, m.msgid);
        return null;
    }

    /**
     * Dequeues (or browses) the message the options (argument 1) select from the queue (argument 0), sets the
     * message properties (OUT argument 2) and returns the payload (RAW: bytes). None: ORA-25228; no message of the
     * given msgid: ORA-25263.
     */
    private static Object dequeue(Call c, String type) throws SQLException {
        Queue q = queue(c, c.str(0));
        if (!q.dequeue) {
            throw Call.error(25226, "dequeue failed, queue " + q.full() + " is not enabled for dequeue");
        }
        checkType(q, type);
        Object[] o = c.struct(1).getAttributes();
        String consumer = upper((String) o[0]);
        int mode = num(o[1], REMOVE);
        int navigation = num(o[2], NEXT_MESSAGE);
        Integer wait = o[4] == null ? null : ((Number) o[4]).intValue();
        byte[] msgid = (byte[]) o[5];
        String corrid = (String) o[6];
        transformation(c, (String) o[7], q.payloadType, type, msgid);

        if (q.multi && !q.isException()) {
            if (consumer == null) {
                throw Call.error(25231, "cannot dequeue because CONSUMER_NAME not specified");
            }
            subscriberId(c, q, consumer);
        }
        else if (!q.multi) {
            consumer = null;
        }
        List<String> order = orderColumns(q);
        String posKey = q.full() + "/" + consumer;
        Map<String, Object[]> positions = POSITIONS.computeIfAbsent(c.conn, k -> new HashMap<>());
        Object[] after = navigation == FIRST_MESSAGE || msgid != null ? null : positions.get(posKey);

        long deadline = msgid == null ? Db.deadline(wait) : 0;
        Msg m;
        while ((m = select(c, q, consumer, msgid, corrid, order, after, mode != BROWSE)) == null) {
            if (!c.db.awaitCommit(deadline)) {
                if (msgid != null) {
                    throw noMessage(q, msgid);
                }
                throw Notify.timeout(q.full());
            }
        }
        Object[] pos = new Object[order.size()];
        for (int i = 0; i < pos.length; i++) {
            pos[i] = order.get(i).equals("PRIORITY") ? (Object) m.priority : (Object) m.seq;
        }
        positions.put(posKey, pos);
        // A rolled-back dequeue only unlocks its row, and no retry is counted. Unlike Oracle AQ,
        // the message never goes to the exception queue after MAX_RETRIES.
        if (mode == REMOVE || mode == REMOVE_NODATA) {
            c.update("DELETE FROM AQ_MESSAGES WHERE SEQ = ?", m.seq);
        }
        c.out(2, new STRUCT(PROPS, new Object[] {m.priority, m.delay, m.expiration, m.corrid, 0,
                m.exceptionQueue, m.enqTime, m.state, m.originalMsgid, m.msgid, now()}, null));
        // REMOVE_NODATA still returns the payload here; Oracle AQ leaves the payload out in that
        // mode.
        return m.payload == null || type.equals(RAW) ? m.payload : Db.fromBytes(m.payload);
    }

    /**
     * dequeue_flat_basic_msg(queue, options, props OUT, content OUT, header OUT, small text OUT, large text
     * OUT, small raw OUT, large raw OUT): a SYS.MGW_BASIC_MSG_T message in parts; content flags: 0x01
     * payload, 0x02 header, 0x04 text body, 0x08 raw body, 0x10/0x20 small/large text, 0x40/0x80 small/large raw.
     */
    private static Object dequeueFlat(Call c) throws SQLException {
        STRUCT msg = (STRUCT) dequeue(c, BASIC);
        int content = 0;
        if (msg != null) {
            Object[] a = msg.getAttributes();
            content = 0x01;
            if (a[0] != null) {
                content |= 0x02;
                c.out(4, a[0]);
            }
            if (a[1] != null) {
                Object[] t = ((STRUCT) a[1]).getAttributes();
                content |= 0x04 | (t[0] != null ? 0x10 : 0) | (t[1] != null ? 0x20 : 0);
                c.out(5, t[0]);
                c.out(6, t[1]);
            }
            if (a[2] != null) {
                Object[] r = ((STRUCT) a[2]).getAttributes();
                content |= 0x08 | (r[0] != null ? 0x40 : 0) | (r[1] != null ? 0x80 : 0);
                c.out(7, r[0]);
                c.out(8, r[1]);
            }
        }
        c.out(3, content);
        return null;
    }

    /**
     * The first message in order (after the browse position "after", if given) that is ready and not
     * locked by another transaction; locked for this one unless browsing. Null if there is none.
     * Without an order (by msgid for remove and move) the message may be in any state.
     */
    private static Msg select(Call c, Queue q, String consumer, byte[] msgid, String corrid,
            List<String> order, Object[] after, boolean lock) throws SQLException {
        Timestamp now = now();
        StringBuilder sql = new StringBuilder("SELECT SEQ FROM AQ_MESSAGES WHERE OWNER = ? AND QUEUE = ?");
        List<Object> params = new ArrayList<>(List.of(q.owner, q.name));
        if (order != null) {
            // An expired message is only hidden here; Oracle AQ's queue monitor moves it to the
            // exception queue. Rows in state EXPIRED, which only move_message writes, stay
            // visible.
            sql.append(" AND READY_AT <= ? AND (STATE = " + EXPIRED + " OR EXPIRE_AT IS NULL OR EXPIRE_AT > ?)");
            params.addAll(List.of(now, now));
        }
        else {
            order = List.of("SEQ");
        }
        if (consumer != null) {
            sql.append(" AND CONSUMER_NAME = ?");
            params.add(consumer);
        }
        if (msgid != null) {
            sql.append(" AND MSGID = ?");
            params.add(msgid);
        }
        if (corrid != null) {
            sql.append(" AND CORRID LIKE ?");
            params.add(corrid);
        }
        String cols = String.join(", ", order);
        if (after != null) {
            sql.append(" AND (").append(cols).append(") > (").append("?, ".repeat(after.length - 1)).append("?)");
            params.addAll(List.of(after));
        }
        sql.append(" ORDER BY ").append(cols);
        try (ResultSet rs = c.query(sql.toString(), params.toArray())) {
            while (rs.next()) {
                // lock row by row: H2 would lock every row read by a FOR UPDATE query with a row limit
                try (ResultSet r = c.query("SELECT SEQ, MSGID, PRIORITY, DELAY, EXPIRATION,"
                        + " CORRID, EXCEPTION_QUEUE, ENQ_TIME, STATE, ORIGINAL_MSGID, PAYLOAD,"
                        + " CONSUMER_NAME FROM AQ_MESSAGES WHERE SEQ = ?" + (lock ? " FOR UPDATE SKIP LOCKED" : ""),
                        rs.getLong(1))) {
                    if (r.next()) {
                        Msg m = new Msg();
                        m.seq = r.getLong(1);
                        m.msgid = r.getBytes(2);
                        m.priority = r.getInt(3);
                        m.delay = r.getInt(4);
                        m.expiration = r.getInt(5);
                        m.corrid = r.getString(6);
                        m.exceptionQueue = r.getString(7);
                        m.enqTime = r.getTimestamp(8);
                        m.state = r.getInt(9);
                        m.originalMsgid = r.getBytes(10);
                        m.payload = r.getBytes(11);
                        m.consumer = r.getString(12);
                        return m;
                    }
                }
            }
        }
        return null;
    }

    /** The order of the queue table's sort list (PRIORITY, ENQ_TIME), ending with the enqueue sequence. */
    private static List<String> orderColumns(Queue q) {
        List<String> cols = new ArrayList<>();
        if (q.sortOrder != null) {
            for (String s : q.sortOrder.toUpperCase().split(",")) {
                // Any entry but PRIORITY sorts by enqueue order, so COMMIT_TIME acts as ENQ_TIME
                // here; Oracle AQ orders it by commit time.
                String col = s.trim().equals("PRIORITY") ? "PRIORITY" : "SEQ";
                if (!cols.contains(col)) {
                    cols.add(col);
                }
            }
        }
        if (!cols.contains("SEQ")) {
            cols.add("SEQ");
        }
        return cols;
    }

    /** Inserts message m for each recipient (null: single-consumer queue). */
    private static void insert(Call c, Queue q, Msg m, List<String> recipients) throws SQLException {
        Timestamp now = now();
        Timestamp ready = new Timestamp(now.getTime() + Math.max(0, m.delay) * 1000L);
        Timestamp expire = m.expiration < 0 ? null : new Timestamp(ready.getTime() + m.expiration * 1000L);
        for (String r : recipients) {
            c.update("INSERT INTO AQ_MESSAGES(MSGID, OWNER, QUEUE_TABLE, QUEUE, CONSUMER_NAME, PRIORITY, DELAY,"
                    + " EXPIRATION, CORRID, EXCEPTION_QUEUE, ENQ_TIME, READY_AT, EXPIRE_AT, STATE,"
                    + " ORIGINAL_MSGID, PAYLOAD) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    m.msgid, q.owner, q.table, q.name, r, m.priority, m.delay, m.expiration, m.corrid,
                    m.exceptionQueue, now, ready, expire, m.state, m.originalMsgid, m.payload);
        }
    }

    /** The consumers that get message m: the subscribers whose rule it satisfies; ORA-24033 if none. */
    private static List<String> recipients(Call c, Queue q, Msg m) throws SQLException {
        List<String> r = new ArrayList<>();
        if (!q.multi) {
            r.add(null);
            return r;
        }
        try (ResultSet rs = c.query("SELECT NAME, RULE FROM AQ_SUBSCRIBERS WHERE OWNER = ?"
                + " AND QUEUE_NAME = ? ORDER BY SUBSCRIBER_ID", q.owner, q.name)) {
            while (rs.next()) {
                if (rs.getString(2) == null || ruleHolds(c, rs.getString(2), m)) {
                    r.add(rs.getString(1));
                }
            }
        }
        if (r.isEmpty()) {
            throw Call.error(24033, "no recipients for message");
        }
        return r;
    }

    /** A subscriber rule over the message properties (priority, corrid, delay, expiration). */
    private static boolean ruleHolds(Call c, String rule, Msg m) throws SQLException {
        // A rule can name only these four properties, and it runs as H2 SQL. A rule on the payload
        // (tab.user_data), which Oracle AQ allows, gives ORA-25448 here.
        try (ResultSet rs = c.query("SELECT COUNT(*) FROM (SELECT CAST(? AS INT) AS PRIORITY,"
                + " CAST(? AS VARCHAR) AS CORRID, CAST(? AS INT) AS DELAY, CAST(? AS INT) AS EXPIRATION) TAB"
                + " WHERE " + rule, m.priority, m.corrid, m.delay, m.expiration)) {
            rs.next();
            return rs.getInt(1) > 0;
        }
        catch (SQLException e) {
            throw Call.error(25448, "rule has errors: " + rule + ": " + e.getMessage());
        }
    }

    /** A transformation must be known; the stand-in applies only those that keep the type. */
    private static void transformation(Call c, String name, String from, String to, byte[] msgid)
            throws SQLException {
        if (name == null) {
            return;
        }
        String[] n = split(name);
        try (ResultSet rs = c.query("SELECT FROM_TYPE, TO_TYPE FROM SYS.DBA_TRANSFORMATIONS"
                + " WHERE OWNER = ? AND NAME = ?", n[0], n[1])) {
            if (!rs.next() || !rs.getString(1).equalsIgnoreCase(from) || !rs.getString(2).equalsIgnoreCase(to)
                    || !from.equalsIgnoreCase(to)) {
                throw Call.error(25229, "error on transformation of message msgid: "
                        + (msgid == null ? "" : hex(msgid))
                        + " (transformation " + name + " from " + from + " to " + to + " is not applicable)");
            }
        }
    }

    private static void checkType(Queue q, String type) throws SQLException {
        if (!q.payloadType.equalsIgnoreCase(type)) {
            throw typeMismatch();
        }
    }

    private static SQLException typeMismatch() {
        return Call.error(25215, "user_data type and queue type do not match");
    }

    /** remove_message(queue IN, msgid IN, consumer IN); ORA-25263 if the message is not there */
    private static Object removeMessage(Call c) throws SQLException {
        take(c, queue(c, c.str(0)));
        return null;
    }

    /**
     * move_message(queue IN, msgid IN, consumer IN, destination queue IN, new msgid OUT): removes the message
     * and enqueues it, with its properties, into the destination (an exception queue keeps the consumer).
     */
    private static Object moveMessage(Call c) throws SQLException {
        Queue src = queue(c, c.str(0));
        Msg m = take(c, src);
        Queue dest = queue(c, c.str(3));
        checkType(dest, src.payloadType);
        m.originalMsgid = m.msgid;
        m.msgid = Db.newGuid();
        m.delay = 0;
        m.state = dest.isException() ? EXPIRED : READY;
        insert(c, dest, m, dest.isException() ? Collections.singletonList(m.consumer) : recipients(c, dest, m));
        c.out(4, m.msgid);
        return null;
    }

    /**
     * Removes the message of msgid (argument 1) and consumer (argument 2, on a multi-consumer queue) from q;
     * ORA-25263 if it is not there.
     */
    private static Msg take(Call c, Queue q) throws SQLException {
        byte[] msgid = c.raw(1);
        Msg m = msgid == null ? null
                : select(c, q, q.multi ? upper(c.str(2)) : null, msgid, null, null, null, true);
        if (m == null) {
            throw noMessage(q, msgid);
        }
        c.update("DELETE FROM AQ_MESSAGES WHERE SEQ = ?", m.seq);
        return m;
    }

    /** add_queue_subscriber(queue IN, name IN, rule IN); committed at once (the agent never commits it) */
    private static Object addSubscriber(Call c) throws SQLException {
        Queue q = queue(c, c.str(0));
        String name = upper(c.str(1));
        String rule = c.str(2);
        if (!q.multi) {
            throw Call.error(24039, "Queue " + q.full() + " not created for multiple consumers");
        }
        if (subscriber(c, q, name) != null) {
            throw Call.error(24034, "application " + name + " is already a subscriber for queue " + q.full());
        }
        checkRule(c, rule);
        autonomous(c, "INSERT INTO AQ_SUBSCRIBERS(OWNER, QUEUE_TABLE, QUEUE_NAME, NAME, RULE_NAME, RULE)"
                + " VALUES (?, ?, ?, ?, ?, ?)", q.owner, q.table, q.name, name, rule == null ? null : name, rule);
        return null;
    }

    /** remove_queue_subscriber(queue IN, name IN): the subscriber and its messages; committed at once */
    private static Object removeSubscriber(Call c) throws SQLException {
        Queue q = queue(c, c.str(0));
        String name = upper(c.str(1));
        long id = subscriberId(c, q, name);
        autonomous(c, "DELETE FROM AQ_SUBSCRIBERS WHERE SUBSCRIBER_ID = ?", id);
        autonomous(c, "DELETE FROM AQ_MESSAGES WHERE OWNER = ? AND QUEUE = ? AND CONSUMER_NAME = ?",
                q.owner, q.name, name);
        return null;
    }

    /** alter_subscriber_rule(queue IN, name IN, rule IN); committed at once */
    private static Object alterRule(Call c) throws SQLException {
        Queue q = queue(c, c.str(0));
        String name = upper(c.str(1));
        String rule = c.str(2);
        long id = subscriberId(c, q, name);
        checkRule(c, rule);
        autonomous(c, "UPDATE AQ_SUBSCRIBERS SET RULE = ?, RULE_NAME = ? WHERE SUBSCRIBER_ID = ?",
                rule, rule == null ? null : name, id);
        return null;
    }

    private static void checkRule(Call c, String rule) throws SQLException {
        if (rule != null) {
            ruleHolds(c, rule, new Msg());
        }
    }

    /** The subscriber's id; ORA-24035 if name is not a subscriber of q. */
    private static long subscriberId(Call c, Queue q, String name) throws SQLException {
        Long id = subscriber(c, q, name);
        if (id == null) {
            throw Call.error(24035, "AQ agent " + name + " is not a subscriber for queue " + q.full());
        }
        return id;
    }

    private static Long subscriber(Call c, Queue q, String name) throws SQLException {
        try (ResultSet rs = c.query("SELECT SUBSCRIBER_ID FROM AQ_SUBSCRIBERS WHERE OWNER = ?"
                + " AND QUEUE_NAME = ? AND NAME = ? AND ADDRESS IS NULL", q.owner, q.name, name)) {
            return rs.next() ? rs.getLong(1) : null;
        }
    }

    // dbms_aqadm: queue tables and queues (each call commits on its own, as DBMS_AQADM does)
    /**
     * create_queue_table(queue_table => 'OWNER.QT', queue_payload_type => 'RAW' | 'SYS.MGW_BASIC_MSG_T' |
     * 'SYS.MGW_TIBRV_MSG_T', sort_list => 'PRIORITY,ENQ_TIME', multiple_consumers => TRUE|FALSE); makes the
     * exception queue AQ$_QT_E and the views OWNER.AQ$QT and OWNER.AQ$_QT_S.
     */
    private static Object createQueueTable(Call c) throws SQLException {
        String[] n = split((String) c.arg("QUEUE_TABLE", 0));
        String type = upper((String) c.arg("QUEUE_PAYLOAD_TYPE", 1));
        String sort = (String) c.arg("SORT_LIST", 3);
        if (type == null || !type.equals(RAW) && !type.equals(BASIC) && !type.equals(TIBRV) && !JMS.contains(type)) {
            throw Call.error(902, "invalid datatype " + type + " (the stand-in has RAW, " + BASIC + ", " + TIBRV
                    + ", the AQ JMS types)");
        }
        if (queueTableExists(c, n[0], n[1])) {
            throw Call.error(24001, "cannot create QUEUE_TABLE, " + n[0] + "." + n[1] + " already exists");
        }
        autonomous(c, queueTableDdl(n[0], n[1], type, sort, bool(c.arg("MULTIPLE_CONSUMERS", 4))));
        return null;
    }

    /** create_queue(queue_name => 'OWNER.Q', queue_table => 'OWNER.QT', queue_type => 0 normal | 1 exception) */
    private static Object createQueue(Call c) throws SQLException {
        String[] n = split((String) c.arg("QUEUE_NAME", 0));
        String qt = upper((String) c.arg("QUEUE_TABLE", 1));
        String[] t = split(qt.contains(".") ? qt : n[0] + "." + qt);
        Object type = c.arg("QUEUE_TYPE", 2);
        // a queue lives in the schema of its queue table
        if (!t[0].equals(n[0]) || !queueTableExists(c, n[0], t[1])) {
            throw Call.error(24002, "QUEUE_TABLE " + n[0] + "." + t[1] + " does not exist");
        }
        try (ResultSet rs = c.query("SELECT 1 FROM ALL_QUEUES WHERE OWNER = ? AND NAME = ?", n[0], n[1])) {
            if (rs.next()) {
                throw Call.error(24006, "cannot create QUEUE, " + n[0] + "." + n[1] + " already exists");
            }
        }
        boolean exception = type != null && ((Number) type).intValue() == 1;
        autonomous(c, queueDdl(n[0], n[1], t[1], exception ? "EXCEPTION_QUEUE" : "NORMAL_QUEUE", "NO"));
        return null;
    }

    /** start_queue(queue_name, enqueue => TRUE, dequeue => TRUE); an exception queue starts for dequeue only */
    private static Object startQueue(Call c) throws SQLException {
        Queue q = queue(c, (String) c.arg("QUEUE_NAME", 0));
        Object enq = c.arg("ENQUEUE", 1);
        Object deq = c.arg("DEQUEUE", 2);
        boolean e = !q.isException() && (enq == null || bool(enq));
        boolean d = deq == null || bool(deq);
        autonomous(c, "UPDATE ALL_QUEUES SET ENQUEUE_ENABLED = CASE WHEN ? THEN 'YES' ELSE ENQUEUE_ENABLED END,"
                + " DEQUEUE_ENABLED = CASE WHEN ? THEN 'YES' ELSE DEQUEUE_ENABLED END WHERE OWNER = ? AND NAME = ?",
                e, d, q.owner, q.name);
        return null;
    }

    private static boolean queueTableExists(Call c, String owner, String table) throws SQLException {
        try (ResultSet rs = c.query("SELECT 1 FROM ALL_QUEUE_TABLES WHERE OWNER = ? AND QUEUE_TABLE = ?",
                owner, table)) {
            return rs.next();
        }
    }

    /** The rows and views of a queue table (names checked by split: letters, digits, _ $ #). */
    private static String[] queueTableDdl(String owner, String table, String type, String sort, boolean multi) {
        boolean raw = type.equals(RAW);
        String where = " WHERE OWNER = '" + owner + "' AND QUEUE_TABLE = '" + table + "'";
        // The message_grouping and compatible arguments are never read: every table gets NONE and
        // 10.0.0, so Oracle's transactional grouping is not available.
        return new String[] {"CREATE SCHEMA IF NOT EXISTS \"" + owner + "\"",
            "INSERT INTO PUBLIC.ALL_QUEUE_TABLES(OWNER, QUEUE_TABLE, TYPE, OBJECT_TYPE, SORT_ORDER, RECIPIENTS,"
                + " MESSAGE_GROUPING, COMPATIBLE) VALUES ('" + owner + "', '" + table + "', '"
                + (raw ? RAW : "OBJECT") + "', " + (raw ? "NULL" : "'" + type + "'") + ", '"
                + (sort == null ? "ENQ_TIME" : sort.toUpperCase().replaceAll("[^A-Z_,]", "")) + "', '"
                + (multi ? "MULTIPLE" : "SINGLE") + "', 'NONE', '10.0.0')",
            queueDdl(owner, "AQ$_" + table + "_E", table, "EXCEPTION_QUEUE", "NO"),
            "CREATE VIEW \"" + owner + "\".\"AQ$" + table + "\" AS SELECT QUEUE, CASE WHEN STATE = " + EXPIRED
                + " THEN 'EXPIRED' WHEN READY_AT > PUBLIC.STANDIN_AQ_NOW() THEN 'WAITING'"
                + " WHEN EXPIRE_AT <= PUBLIC.STANDIN_AQ_NOW() THEN 'EXPIRED' ELSE 'READY' END AS MSG_STATE,"
                + " CONSUMER_NAME, CAST(NULL AS VARCHAR) AS ADDRESS, 0 AS PROTOCOL"
                + " FROM PUBLIC.AQ_MESSAGES" + where,
            "CREATE VIEW \"" + owner + "\".\"AQ$_" + table + "_S\" AS SELECT SUBSCRIBER_ID, QUEUE_NAME, NAME,"
                + " ADDRESS, PROTOCOL, SUBSCRIBER_TYPE, TRANS_NAME, RULE_NAME FROM PUBLIC.AQ_SUBSCRIBERS" + where};
    }

    private static String queueDdl(String owner, String name, String table, String type, String enabled) {
        return "INSERT INTO PUBLIC.ALL_QUEUES(OWNER, NAME, QUEUE_TABLE, QUEUE_TYPE, MAX_RETRIES, RETRY_DELAY,"
                + " ENQUEUE_ENABLED, DEQUEUE_ENABLED) VALUES ('" + owner + "', '" + name + "', '"
                + table + "', '" + type + "', 5, 0, '" + enabled + "', '" + enabled + "')";
    }

    /** The queue named "OWNER.NAME" (or "NAME", if only one queue has it); ORA-24010 if there is none. */
    private static Queue queue(Call c, String fullName) throws SQLException {
        if (fullName == null) {
            throw Call.error(24010, "QUEUE NULL does not exist");
        }
        String u = fullName.toUpperCase();
        // A name without an owner matches a queue of any owner when only one has it; Oracle
        // resolves it in the caller's schema.
        String[] n = u.contains(".") ? split(u) : new String[] {null, u};
        try (ResultSet rs = c.query("SELECT q.OWNER, q.NAME, q.QUEUE_TABLE, t.TYPE, t.OBJECT_TYPE,"
                + " t.SORT_ORDER, q.QUEUE_TYPE, t.RECIPIENTS, q.ENQUEUE_ENABLED, q.DEQUEUE_ENABLED"
                + " FROM ALL_QUEUES q JOIN ALL_QUEUE_TABLES t ON t.OWNER = q.OWNER AND t.QUEUE_TABLE = q.QUEUE_TABLE"
                + " WHERE q.NAME = ? AND (q.OWNER = ? OR ? IS NULL)", n[1], n[0], n[0])) {
            if (!rs.next()) {
                throw Call.error(24010, "QUEUE " + u + " does not exist");
            }
            Queue q = new Queue();
            q.owner = rs.getString(1);
            q.name = rs.getString(2);
            q.table = rs.getString(3);
            q.payloadType = RAW.equals(rs.getString(4)) ? RAW : rs.getString(5);
            q.sortOrder = rs.getString(6);
            q.queueType = rs.getString(7);
            q.multi = "MULTIPLE".equals(rs.getString(8));
            q.enqueue = "YES".equals(rs.getString(9));
            q.dequeue = "YES".equals(rs.getString(10));
            if (rs.next()) {
                throw Call.error(24010, "QUEUE " + u + " does not exist (give the owner: more than one has it)");
            }
            return q;
        }
    }

    /** "owner.name" upper-cased, as [owner, name]; only plain SQL names. */
    private static String[] split(String fullName) throws SQLException {
        String u = fullName == null ? "" : fullName.trim().toUpperCase();
        // Quoted names are refused here, though Oracle accepts them.
        if (!u.matches("[A-Z][A-Z0-9_$#]*\\.[A-Z][A-Z0-9_$#]*")) {
            throw Call.error(44003, "invalid SQL name (OWNER.NAME expected): " + fullName);
        }
        return u.split("\\.");
    }

    private static SQLException noMessage(Queue q, byte[] msgid) {
        return Call.error(25263, "no message in queue " + q.full() + " with message ID "
                + (msgid == null ? "NULL" : hex(msgid)));
    }

    private static String hex(byte[] b) {
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    private static int num(Object v, int ifNull) {
        return v == null ? ifNull : ((Number) v).intValue();
    }

    private static String upper(String s) {
        return s == null ? null : s.toUpperCase();
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : v instanceof Number ? ((Number) v).intValue() != 0
                : v != null && v.toString().equalsIgnoreCase("TRUE");
    }

    /** Runs the statement(s) in a transaction of their own, committed at once (not the caller's). */
    private static void autonomous(Call c, String sql, Object... params) throws SQLException {
        autonomous(c, new String[] {sql}, params);
    }

    private static void autonomous(Call c, String[] statements, Object... params) throws SQLException {
        try (Connection own = Db.connect(c.db.name, null, null)) {
            own.setAutoCommit(false);
            for (String s : statements) {
                try (PreparedStatement ps = Call.prepare(own, s, params)) {
                    ps.execute();
                }
            }
            own.commit();
        }
    }
}
