package oracle.mgw.drivers.rv;

import static oracle.mgw.admin.AgentHost.AGENT;
import static oracle.mgw.admin.AgentHost.connect;
import static oracle.mgw.admin.AgentHost.enqueueRaw;
import static oracle.mgw.admin.AgentHost.guid;
import static oracle.mgw.admin.AgentHost.sql;
import static oracle.mgw.admin.AgentHost.startAgent;
import static oracle.mgw.admin.AgentHost.stopAgent;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvIPAddr;
import com.tibco.tibrv.TibrvIPPort;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvXml;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.mgw.admin.AdminMgr;
import oracle.mgw.common.Log;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.drivers.aq.sqlj.MgwAqDequeueOptions_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwNumberArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvIField_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvIFields_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvMsg_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.ORADataFactory;

/** The RV propagation jobs, from the agent's start (as the database starts it) through the RV stand-in. */
class RVJobsTest {

    private static final String SERVICE = "7522", NETWORK = "lo", DAEMON = "tcp:7522";

    /** A host's view of RV subjects: a transport of the links' daemon and what arrives on a subject. */
    private static final class Rv implements TibrvMsgCallback, AutoCloseable {
        final BlockingQueue<TibrvMsg> got = new LinkedBlockingQueue<>();
        final TibrvRvdTransport transport;
        final TibrvQueue queue;
        final TibrvDispatcher dispatcher;

        Rv(String subject) throws Exception {
            transport = new TibrvRvdTransport(SERVICE, NETWORK, DAEMON);
            queue = new TibrvQueue();
            new TibrvListener(queue, this, transport, subject, null);
            dispatcher = new TibrvDispatcher("host", queue);
        }

        public void onMsg(TibrvListener listener, TibrvMsg msg) {
            got.add(msg);
        }

        TibrvMsg next() throws Exception {
            TibrvMsg m = got.poll(20, TimeUnit.SECONDS);
            assertNotNull(m, "nothing arrived");
            return m;
        }

        public void close() {
            dispatcher.destroy();
            transport.destroy();
            queue.destroy();
        }
    }

    // ---- configuration rows

    private static void queue(Connection c, String name, String payload) throws Exception {
        c.prepareCall("begin dbms_aqadm.create_queue_table(queue_table => '" + name + "_QT', queue_payload_type => '"
                + payload + "'); dbms_aqadm.create_queue(queue_name => '" + name + "', queue_table => '" + name
                + "_QT'); dbms_aqadm.start_queue(queue_name => '" + name + "'); end;").execute();
    }

    /** RV link RVLINK with foreign queue <name>@RVLINK for each subject (pairs name, subject). */
    private static void rvLink(Connection c, String cmName, String cmLedger, String... queues) throws Exception {
        sql(c, "INSERT INTO MGW_LINKS(GUID, LINK_NAME, AGENT_NAME, LINK_TYPE, SERVICE, DAEMON, NETWORK, CM_NAME,"
                + " CM_LEDGER) VALUES (?, 'RVLINK', ?, ?, ?, ?, ?, ?, ?)", guid(), AGENT, AdminMgr.LINK_TYPE_RV,
                SERVICE, DAEMON, NETWORK, cmName, cmLedger);
        for (int i = 0; i < queues.length; i += 2) {
            sql(c, "INSERT INTO MGW_FOREIGN_QUEUES(GUID, NAME, LINK_NAME, PROVIDER_QUEUE, DOMAIN) VALUES (?, ?,"
                    + " 'RVLINK', ?, ?)", guid(), queues[i], queues[i + 1], AdminMgr.DOMAIN_TOPIC);
        }
    }

    /** Subscriber and enabled schedule of a job from src to dest; returns the subscriber's guid. */
    private static byte[] job(Connection c, String id, int type, String src, String dest, String exq) throws Exception {
        byte[] g = guid();
        sql(c, "INSERT INTO MGW_SUBSCRIBERS(GUID, SUBSCRIBER_ID, PROPAGATION_TYPE, QUEUE_NAME, DESTINATION,"
                + " EXCEPTION_QUEUE, CONFIG_STATE, FLAGS) VALUES (?, ?, ?, ?, ?, ?, ?, 0)", g, id, type, src, dest,
                exq, AdminMgr.SUB_VALID);
        sql(c, "INSERT INTO MGW_SCHEDULES(GUID, SCHEDULE_ID, PROPAGATION_TYPE, SOURCE, DESTINATION, LATENCY, STATE)"
                + " VALUES (?, ?, ?, ?, ?, 1, ?)", guid(), id + "_SCH", type, src, dest, AdminMgr.SCH_ENABLED);
        return g;
    }

    // ---- AQ side

    private static MgwTibrvIField_T field(String name, int type, BigDecimal num, MgwNumberArray_T array, String text,
            byte[] raw, Timestamp date, Integer clob, Integer blob) throws Exception {
        return new MgwTibrvIField_T(name, 0, type, num, array, text, raw, date, clob, blob);
    }

    private static MgwNumberArray_T numbers(long... v) {
        return new MgwNumberArray_T(Arrays.stream(v).mapToObj(BigDecimal::valueOf).toArray(BigDecimal[]::new));
    }

    private static void enqueueTibrv(Connection c, String queue, MgwTibrvMsg_T msg) throws Exception {
        try (CallableStatement cs = c.prepareCall("{call sys.mgw_aqdriver.ENQUEUE_TIBRV_MSG(?,?,?,?,?)}")) {
            cs.setString(1, queue);
            cs.setNull(2, Types.STRUCT);
            cs.setNull(3, Types.STRUCT);
            cs.setObject(4, msg);
            cs.registerOutParameter(5, Types.VARBINARY);
            cs.execute();
        }
        c.commit();
    }

    /** The fields of a message as name=value (arrays and XML spelled out). */
    private static List<String> fields(TibrvMsg m) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < m.getNumFields(); i++) {
            TibrvMsgField f = m.getFieldByIndex(i);
            Object v = f.data instanceof TibrvXml ? new String(((TibrvXml) f.data).getBytes())
                    : f.data instanceof java.util.Date ? ((java.util.Date) f.data).getTime() : f.data;
            String s = v.getClass().isArray() ? Arrays.deepToString(new Object[] {v}) : "[" + v + "]";
            out.add(f.name + "=" + TibrvMsg.getTypeName(f.type) + s);
        }
        return out;
    }

    /** A column of a subscriber's row. */
    private static Object subscriber(Connection c, byte[] sub, String column) throws Exception {
        c.commit();
        try (PreparedStatement ps = c.prepareStatement("SELECT " + column + " FROM MGW_SUBSCRIBERS WHERE GUID = ?")) {
            ps.setBytes(1, sub);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getObject(1);
        }
    }

    /** Waits until the job has started (its statistics are written after its recovery at start). */
    private static void awaitStarted(Connection c, byte[] sub) throws Exception {
        for (int i = 0; i < 200 && subscriber(c, sub, "PROPAGATED_MSGS") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(subscriber(c, sub, "PROPAGATED_MSGS"), "job did not start");
    }

    /** Dequeues the next message (waits up to 20 s): the RAW payload, or a SYS.MGW_<kind>_MSG_T one as f reads it. */
    private static Object dequeue(Connection c, String queue, String kind, ORADataFactory f) throws Exception {
        try (OracleCallableStatement cs = (OracleCallableStatement) c.prepareCall("{call sys.mgw_aqdriver.DEQUEUE_"
                + kind + "_MSG(?,?,?,?)}")) {
            cs.setString(1, queue);
            cs.setObject(2, new MgwAqDequeueOptions_T(null, null, null, null, 20, null, null, null));
            cs.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
            if (f == null) {
                cs.registerOutParameter(4, OracleTypes.RAW);
            }
            else {
                cs.registerOutParameter(4, OracleTypes.STRUCT, "SYS.MGW_" + kind + "_MSG_T");
            }
            cs.execute();
            Object o = f == null ? cs.getBytes(4) : cs.getORAData(4, f);
            c.commit();
            return o;
        }
    }

    private static String describe(MgwTibrvIField_T f) throws Exception {
        Object v = f.getNumberValue() != null ? f.getNumberValue().stripTrailingZeros().toPlainString()
                : f.getNumberArrayValue() != null ? Arrays.toString(f.getNumberArrayValue().getArray())
                : f.getTextValue() != null ? f.getTextValue()
                : f.getRawValue() != null ? Arrays.toString(f.getRawValue())
                : f.getDateValue() != null ? f.getDateValue().getTime()
                : "clob" + f.getClobIndex() + "/blob" + f.getBlobIndex();
        return f.getFieldName() + "=" + f.getFieldType() + "[" + v + "]";
    }

    @Test
    void outboundTibrvAndRawMessagesArriveOnTheSubjectWithTheirFields() throws Exception {
        try (Connection c = connect("rvout")) {
            queue(c, "MGWU.RV_TIB", "SYS.MGW_TIBRV_MSG_T");
            queue(c, "MGWU.RV_RAW", "RAW");
            rvLink(c, null, null, "TIBQ", "MGW.OUT.TIB", "RAWQ", "MGW.OUT.RAW");
            job(c, "RV_TIB_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RV_TIB", "TIBQ@RVLINK", null);
            job(c, "RV_RAW_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RV_RAW", "RAWQ@RVLINK", null);
            c.commit();
            Thread agent = startAgent(c, "rvout", AGENT);
            try (Rv tib = new Rv("MGW.OUT.TIB"); Rv raw = new Rv("MGW.OUT.RAW")) {
                char[] big = new char[5000];
                Arrays.fill(big, 'x');
                byte[] blob = new byte[3000];
                blob[2999] = 7;
                MgwTibrvMsg_T msg = new MgwTibrvMsg_T();
                msg.setReplySubject("MGW.REPLY");
                msg.setFields(new MgwTibrvIFields_T(new MgwTibrvIField_T[] {
                    field("bool", 1, BigDecimal.ONE, null, null, null, null, null, null),
                    field("f32", 2, new BigDecimal("1.5"), null, null, null, null, null, null),
                    field("f64", 3, new BigDecimal("2.25"), null, null, null, null, null, null),
                    field("i8", 4, BigDecimal.valueOf(-8), null, null, null, null, null, null),
                    field("i16", 5, BigDecimal.valueOf(1600), null, null, null, null, null, null),
                    field("i32", 6, BigDecimal.valueOf(320000), null, null, null, null, null, null),
                    field("i64", 7, BigDecimal.valueOf(1L << 40), null, null, null, null, null, null),
                    field("ip", 8, null, null, "10.1.2.3", null, null, null, null),
                    field("port", 9, BigDecimal.valueOf(7500), null, null, null, null, null, null),
                    field("date", 10, null, null, null, null, new Timestamp(1700000000000L), null, null),
                    field("f32s", 11, null, numbers(1, 2), null, null, null, null, null),
                    field("f64s", 12, null, numbers(3), null, null, null, null, null),
                    field("i8s", 13, null, numbers(-1, 1), null, null, null, null, null),
                    field("i16s", 14, null, numbers(16), null, null, null, null, null),
                    field("i32s", 15, null, numbers(32, 33), null, null, null, null, null),
                    field("i64s", 16, null, numbers(64), null, null, null, null, null),
                    field("opaque", 17, null, null, null, new byte[] {1, 2}, null, null, null),
                    field("str", 18, null, null, "h\u00e9llo", null, null, null, null),
                    field("xml", 19, null, null, null, "<a/>".getBytes(), null, null, null),
                    field("bigstr", 18, null, null, null, null, null, 1, null),
                    field("bigraw", 17, null, null, null, null, null, null, 1)}));
                msg.setClobData1(new CLOB(new String(big), false));
                msg.setBlobData1(new BLOB(blob, false));
                enqueueTibrv(c, "MGWU.RV_TIB", msg);
                enqueueRaw(c, "MGWU.RV_RAW", "raw bytes");

                TibrvMsg m = tib.next();
                assertEquals("MGW.OUT.TIB", m.getSendSubject());
                assertEquals("MGW.REPLY", m.getReplySubject());
                assertEquals(Arrays.asList("bool=BOOL[true]", "f32=F32[1.5]", "f64=F64[2.25]", "i8=I8[-8]",
                        "i16=I16[1600]", "i32=I32[320000]", "i64=I64[1099511627776]", "ip=IPADDR32[10.1.2.3]",
                        "port=IPPORT16[7500]", "date=DATETIME[1700000000000]", "f32s=F32ARRAY[[1.0, 2.0]]",
                        "f64s=F64ARRAY[[3.0]]", "i8s=I8ARRAY[[-1, 1]]", "i16s=I16ARRAY[[16]]",
                        "i32s=I32ARRAY[[32, 33]]", "i64s=I64ARRAY[[64]]", "opaque=OPAQUE[[1, 2]]",
                        "str=STRING[h\u00e9llo]", "xml=XML[<a/>]"), fields(m).subList(0, 19));
                assertEquals(new String(big), m.get("bigstr"));
                assertArrayEquals(blob, (byte[]) m.get("bigraw"));

                m = raw.next();
                assertEquals(1, m.getNumFields());
                assertArrayEquals("raw bytes".getBytes(), (byte[]) m.get(MgwRvBody.RAW_MSG_FIELD_NAME));
            }
            finally {
                stopAgent(c, AGENT, agent);
            }
        }
    }

    @Test
    void inboundMessagesArriveInTibrvAndRawQueues() throws Exception {
        try (Connection c = connect("rvin")) {
            queue(c, "MGWU.RVI_TIB", "SYS.MGW_TIBRV_MSG_T");
            queue(c, "MGWU.RVI_RAW", "RAW");
            rvLink(c, null, null, "TIBQ", "MGW.IN.TIB", "RAWQ", "MGW.IN.RAW");
            byte[] tibJob = job(c, "RVI_TIB_JOB", AdminMgr.PROPAGATION_INBOUND, "TIBQ@RVLINK", "MGWU.RVI_TIB", null);
            byte[] rawJob = job(c, "RVI_RAW_JOB", AdminMgr.PROPAGATION_INBOUND, "RAWQ@RVLINK", "MGWU.RVI_RAW", null);
            c.commit();
            Thread agent = startAgent(c, "rvin", AGENT);
            try (Rv rv = new Rv("MGW.IN.NONE")) {
                awaitStarted(c, tibJob);
                awaitStarted(c, rawJob);
                char[] big = new char[5000];
                Arrays.fill(big, 'y');
                byte[] blob = new byte[3000];
                blob[0] = 9;
                TibrvMsg m = new TibrvMsg();
                m.setSendSubject("MGW.IN.TIB");
                m.setReplySubject("MGW.IN.REPLY");
                m.add("bool", Boolean.TRUE, (short) 9, 0);
                m.add("f32", 1.5f, (short) 24, 0);
                m.add("f64", 2.25, (short) 25, 0);
                m.add("i8", (byte) -8, (short) 14, 0);
                m.add("i16", (short) 1600, (short) 16, 0);
                m.add("i32", 320000, (short) 18, 3);
                m.add("i64", 1L << 40, (short) 20, 0);
                m.add("ip", new TibrvIPAddr("10.1.2.3"), (short) 27, 0);
                m.add("port", new TibrvIPPort(7500), (short) 26, 0);
                m.add("date", new Date(1700000000000L), (short) 3, 0);
                m.add("f32s", new float[] {1, 2}, (short) 44, 0);
                m.add("f64s", new double[] {3}, (short) 45, 0);
                m.add("i8s", new byte[] {-1, 1}, (short) 34, 0);
                m.add("i16s", new short[] {16}, (short) 36, 0);
                m.add("i32s", new int[] {32, 33}, (short) 38, 0);
                m.add("i64s", new long[] {64}, (short) 40, 0);
                m.add("opaque", new byte[] {1, 2}, (short) 7, 0);
                m.add("str", "h\u00e9llo", (short) 8, 0);
                m.add("xml", new TibrvXml("<a/>".getBytes()), (short) 47, 0);
                m.add("bigstr", new String(big), (short) 8, 0);
                m.add("bigraw", blob, (short) 7, 0);
                rv.transport.send(m);
                TibrvMsg r = new TibrvMsg();
                r.setSendSubject("MGW.IN.RAW");
                r.add(MgwRvBody.RAW_MSG_FIELD_NAME, "raw in".getBytes(), (short) 7, 0);
                rv.transport.send(r);

                MgwTibrvMsg_T t = (MgwTibrvMsg_T) dequeue(c, "MGWU.RVI_TIB", "TIBRV",
                        MgwTibrvMsg_T.getORADataFactory());
                assertEquals("MGW.IN.TIB", t.getSendSubject());
                assertEquals("MGW.IN.REPLY", t.getReplySubject());
                List<String> got = new ArrayList<>();
                for (MgwTibrvIField_T f : t.getFields().getArray()) {
                    got.add(describe(f));
                }
                assertEquals(Arrays.asList("bool=1[1]", "f32=2[1.5]", "f64=3[2.25]", "i8=4[-8]", "i16=5[1600]",
                        "i32=6[320000]", "i64=7[1099511627776]", "ip=8[10.1.2.3]", "port=9[7500]",
                        "date=10[1700000000000]", "f32s=11[[1, 2]]", "f64s=12[[3]]", "i8s=13[[-1, 1]]",
                        "i16s=14[[16]]", "i32s=15[[32, 33]]", "i64s=16[[64]]", "opaque=17[[1, 2]]",
                        "str=18[h\u00e9llo]", "xml=19[[60, 97, 47, 62]]", "bigstr=18[clob1/blobnull]",
                        "bigraw=17[clobnull/blob1]"), got);
                assertEquals(3, t.getFields().getElement(5).getFieldId());
                assertEquals(new String(big), t.getClobData1().getSubString(1, 5000));
                assertArrayEquals(blob, t.getBlobData1().getBytes(1, 3000));

                assertArrayEquals("raw in".getBytes(), (byte[]) dequeue(c, "MGWU.RVI_RAW", "RAW", null));
            }
            finally {
                stopAgent(c, AGENT, agent);
            }
        }
    }

    @Test
    void messagesThatCannotBePropagatedGoToTheExceptionQueues() throws Exception {
        try (Connection c = connect("rvexq")) {
            queue(c, "MGWU.RVX_TIB", "SYS.MGW_TIBRV_MSG_T");
            queue(c, "MGWU.RVX_EXQ", "SYS.MGW_TIBRV_MSG_T");
            queue(c, "MGWU.RVX_RAW", "RAW");
            rvLink(c, null, null, "OUTQ", "MGW.X.OUT", "INQ", "MGW.X.IN", "EXQ", "MGW.X.EXQ");
            job(c, "RVX_OUT", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RVX_TIB", "OUTQ@RVLINK", "MGWU.RVX_EXQ");
            byte[] in = job(c, "RVX_IN", AdminMgr.PROPAGATION_INBOUND, "INQ@RVLINK", "MGWU.RVX_RAW", "EXQ@RVLINK");
            c.commit();
            Thread agent = startAgent(c, "rvexq", AGENT);
            try (Rv subject = new Rv("MGW.X.OUT"); Rv exq = new Rv("MGW.X.EXQ")) {
                awaitStarted(c, in);
                // outbound: a field RV cannot carry (no such IP address), then a good message
                for (String ip : new String[] {"300.1.2.3", "10.0.0.1"}) {
                    MgwTibrvMsg_T msg = new MgwTibrvMsg_T();
                    msg.setFields(new MgwTibrvIFields_T(new MgwTibrvIField_T[] {
                        field("ip", 8, null, null, ip, null, null, null, null)}));
                    enqueueTibrv(c, "MGWU.RVX_TIB", msg);
                }
                // inbound: a message without the MGW_RAW_MSG field a RAW queue needs, then a good one
                TibrvMsg m = new TibrvMsg();
                m.setSendSubject("MGW.X.IN");
                m.add("text", "not raw", (short) 8, 0);
                subject.transport.send(m);
                m = new TibrvMsg();
                m.setSendSubject("MGW.X.IN");
                m.add(MgwRvBody.RAW_MSG_FIELD_NAME, new byte[] {5}, (short) 7, 0);
                subject.transport.send(m);

                assertEquals(Arrays.asList("ip=IPADDR32[10.0.0.1]"), fields(subject.next()));
                MgwTibrvMsg_T bad = (MgwTibrvMsg_T) dequeue(c, "MGWU.RVX_EXQ", "TIBRV",
                        MgwTibrvMsg_T.getORADataFactory());
                assertEquals("300.1.2.3", bad.getFields().getElement(0).getTextValue());
                assertArrayEquals(new byte[] {5}, (byte[]) dequeue(c, "MGWU.RVX_RAW", "RAW", null));
                assertEquals(Arrays.asList("text=STRING[not raw]"), fields(exq.next()));
            }
            finally {
                stopAgent(c, AGENT, agent);
            }
        }
    }

    @Test
    void certifiedMessagingLinkCarriesPlainMessagesAndLogsItsAdvisories(@TempDir File dir) throws Exception {
        Log saved = Log.getLogger();
        RVLinkTest.CapturingLog log = new RVLinkTest.CapturingLog(new File(dir, "mgw.log"));
        Log.setLogger(log);
        try (Connection c = connect("rvcm")) {
            queue(c, "MGWU.RVC_TIB", "SYS.MGW_TIBRV_MSG_T");
            rvLink(c, "MGW.CM.SENDER", "target/mgw-cm.ledger", "INQ", "MGW.CM.IN");
            sql(c, "INSERT INTO MGW_OPTIONS(OWNER_GUID, NAME, VALUE) SELECT GUID, 'RV_ADVSUBJECTS',"
                    + " '_RV.INFO.SYSTEM.>:_RV.ERROR.SYSTEM.>' FROM MGW_LINKS WHERE LINK_NAME = 'RVLINK'");
            byte[] in = job(c, "RVC_IN", AdminMgr.PROPAGATION_INBOUND, "INQ@RVLINK", "MGWU.RVC_TIB", null);
            c.commit();
            Thread agent = startAgent(c, "rvcm", AGENT);
            try (Rv rv = new Rv("MGW.CM.NONE")) {
                awaitStarted(c, in);
                TibrvMsg m = new TibrvMsg();
                m.setSendSubject("MGW.CM.IN");
                m.add("n", 1, (short) 18, 0);
                rv.transport.send(m);
                MgwTibrvMsg_T t = (MgwTibrvMsg_T) dequeue(c, "MGWU.RVC_TIB", "TIBRV",
                        MgwTibrvMsg_T.getORADataFactory());
                assertEquals(Arrays.asList(null, 0, 0), Arrays.asList(t.getCmSenderName(),
                        t.getCmSequenceNum().intValue(), t.getCmTimeLimit().intValue()));

                // the daemon's advisories on the link's transport
                TibrvMsg adv = new TibrvMsg();
                adv.setSendSubject("_RV.ERROR.SYSTEM.DATALOSS.INBOUND.BCAST");
                adv.add("lost", 3, (short) 18, 0);
                rv.transport.send(adv);
                String line = null;
                for (int i = 0; i < 100 && line == null; i++) {
                    line = log.lines.stream().filter(l -> l.startsWith("RVD 913 ")).findFirst().orElse(null);
                    Thread.sleep(50);
                }
                assertEquals("RVD 913 Tibrv advisory message _RV.ERROR.SYSTEM.DATALOSS.INBOUND.BCAST {lost=3}", line);
            }
            finally {
                stopAgent(c, AGENT, agent);
            }
        }
        finally {
            Log.setLogger(saved);
        }
    }

    @Test
    void basicMessagesAreNotPropagatedToOrFromRv() throws Exception {
        try (Connection c = connect("rvbasic")) {
            queue(c, "MGWU.RVB_OUT", "SYS.MGW_BASIC_MSG_T");
            queue(c, "MGWU.RVB_IN", "SYS.MGW_BASIC_MSG_T");
            rvLink(c, null, null, "OUTQ", "MGW.B.OUT", "INQ", "MGW.B.IN");
            byte[] out = job(c, "RVB_OUT", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RVB_OUT", "OUTQ@RVLINK", null);
            byte[] in = job(c, "RVB_IN", AdminMgr.PROPAGATION_INBOUND, "INQ@RVLINK", "MGWU.RVB_IN", null);
            c.commit();
            Thread agent = startAgent(c, "rvbasic", AGENT);
            try (Rv rv = new Rv("MGW.B.OUT")) {
                awaitStarted(c, in);
                try (CallableStatement cs = c.prepareCall("{call sys.mgw_aqdriver.ENQUEUE_BASIC_MSG(?,?,?,?,?)}")) {
                    cs.setString(1, "MGWU.RVB_OUT");
                    cs.setNull(2, Types.STRUCT);
                    cs.setNull(3, Types.STRUCT);
                    cs.setObject(4, new MgwBasicMsg_T(null, null, new MgwRawValue_T(new byte[] {1}, null)));
                    cs.registerOutParameter(5, Types.VARBINARY);
                    cs.execute();
                }
                c.commit();
                TibrvMsg m = new TibrvMsg();
                m.setSendSubject("MGW.B.IN");
                m.add(MgwRvBody.RAW_MSG_FIELD_NAME, new byte[] {2}, (short) 7, 0);
                rv.transport.send(m);
                String outErr = null, inErr = null;
                for (int i = 0; i < 100 && (outErr == null || inErr == null); i++) {
                    Thread.sleep(50);
                    outErr = (String) subscriber(c, out, "LAST_ERROR_MSG");
                    inErr = (String) subscriber(c, in, "LAST_ERROR_MSG");
                }
                // as the MQ driver refuses RV bodies: the jobs fail and keep their messages
                assertEquals("Message type, oracle.mgw.common.MgwBasicBody, is not supported by TIB/Rendezvous driver",
                        outErr);
                assertEquals("Message conversion not supported; to AQ payload type: SYS.MGW_BASIC_MSG_T, from type:"
                        + " oracle.mgw.common.MgwRvBody", inErr);
                assertEquals(0, rv.got.size());
            }
            finally {
                stopAgent(c, AGENT, agent);
            }
            MgwBasicMsg_T kept = (MgwBasicMsg_T) dequeue(c, "MGWU.RVB_OUT", "BASIC",
                    MgwBasicMsg_T.getORADataFactory());
            assertArrayEquals(new byte[] {1}, kept.getRawBody().getSmallValue());
        }
    }
}
