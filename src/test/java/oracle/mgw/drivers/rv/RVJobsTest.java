/*
 * Runs the RV propagation jobs end to end. Each test creates AQ queues, link, foreign queue and
 * job rows through the AgentHost helpers, then starts the agent on its own thread. Rv helpers
 * listen on subjects and send over a transport to the same daemon that the link uses. Outbound
 * tests enqueue to AQ and wait for the RV message. Inbound tests wait for awaitStarted, send on
 * the subject and dequeue from AQ. Every test stops the agent in a finally block, so a failed
 * assertion does not leave it running.
 */
package oracle.mgw.drivers.rv;

import static oracle.mgw.admin.AgentHost.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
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

import oracle.mgw.admin.AdminMgr;
import oracle.mgw.common.Log;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwNumberArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvIField_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvIFields_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvMsg_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/** The RV propagation jobs, from the agent's start (as the database starts it) through the RV stand-in. */
class RVJobsTest {

    /**
     * The same service, network and daemon go into the link row in rvLink and into every Rv
     * transport, so both ends reach the same daemon.
     */
    private static final String SERVICE = "7522", NETWORK = "lo", DAEMON = "tcp:7522";

    /** A host's view of RV subjects: a transport of the links' daemon and what arrives on a subject. */
    private static final class Rv implements TibrvMsgCallback, AutoCloseable {
        /**
         * The dispatcher thread fills this queue and next drains it on the test thread; the
         * blocking queue hands messages between the two threads.
         */
        final BlockingQueue<TibrvMsg> got = new LinkedBlockingQueue<>();
        final TibrvRvdTransport transport;
        final TibrvQueue queue;
        final TibrvDispatcher dispatcher;

        Rv(String subject) throws Exception {
            transport = new TibrvRvdTransport(SERVICE, NETWORK, DAEMON);
            queue = new TibrvQueue();
            // The listener is not kept in a field; it reports arrivals on the subject to this
            // object through onMsg.
            new TibrvListener(queue, this, transport, subject, null);
            // The dispatcher runs its own thread over the queue, so onMsg runs outside the test
            // thread.
            dispatcher = new TibrvDispatcher("host", queue);
        }

        public void onMsg(TibrvListener listener, TibrvMsg msg) {
            got.add(msg);
        }

        TibrvMsg next() throws Exception {
            // Waits at most 20 seconds; if nothing arrives, the test fails with "nothing arrived"
            // instead of hanging.
            TibrvMsg m = got.poll(20, TimeUnit.SECONDS);
            assertNotNull(m, "nothing arrived");
            return m;
        }

        public void close() {
            // The dispatcher is destroyed before the transport and the queue it reads from.
            dispatcher.destroy();
            transport.destroy();
            queue.destroy();
        }
    }

    // ---- configuration rows

    /** RV link RVLINK with foreign queue <name>@RVLINK for each subject (pairs name, subject). */
    private static void rvLink(Connection c, String cmName, String cmLedger, String... queues) throws Exception {
        // Inserts the RVLINK row with a fresh GUID, the agent name and the RV link type; cmName
        // and cmLedger stay null except in the certified messaging test.
        sql(c, "INSERT INTO MGW_LINKS(GUID, LINK_NAME, AGENT_NAME, LINK_TYPE, SERVICE, DAEMON, NETWORK, CM_NAME,"
                + " CM_LEDGER) VALUES (?, 'RVLINK', ?, ?, ?, ?, ?, ?, ?)", guid(), AGENT, AdminMgr.LINK_TYPE_RV,
                SERVICE, DAEMON, NETWORK, cmName, cmLedger);
        // queues holds name, subject pairs, so the loop steps by two; an odd length would throw
        // ArrayIndexOutOfBoundsException on the last pair.
        for (int i = 0; i < queues.length; i += 2) {
            // Each foreign queue is a topic-domain queue on RVLINK, and jobs refer to it as
            // <name>@RVLINK.
            foreignQueue(c, queues[i], "RVLINK", queues[i + 1], AdminMgr.DOMAIN_TOPIC);
        }
    }

    // ---- AQ side

    private static MgwTibrvIField_T field(String name, int type, BigDecimal num, MgwNumberArray_T array, String text,
            byte[] raw, Timestamp date, Integer clob, Integer blob) throws Exception {
        // The field id, the second constructor argument, is always 0 for fields built here.
        return new MgwTibrvIField_T(name, 0, type, num, array, text, raw, date, clob, blob);
    }

    private static MgwNumberArray_T numbers(long... v) {
        // Boxes each long as a BigDecimal; for example numbers(1, 2) becomes the array 1, 2, which
        // arrives as F32ARRAY[[1.0, 2.0]] when sent as type 11.
        return new MgwNumberArray_T(Arrays.stream(v).mapToObj(BigDecimal::valueOf).toArray(BigDecimal[]::new));
    }

    /** The fields of a message as name=value (arrays and XML spelled out). */
    private static List<String> fields(TibrvMsg m) throws Exception {
        List<String> out = new ArrayList<>();
        // Walks the fields by index, so the list keeps the message's field order.
        for (int i = 0; i < m.getNumFields(); i++) {
            TibrvMsgField f = m.getFieldByIndex(i);
            // XML data is turned into its text and a Date into epoch milliseconds, so both compare
            // as plain values.
            Object v = f.data instanceof TibrvXml ? new String(((TibrvXml) f.data).getBytes())
                    : f.data instanceof java.util.Date ? ((java.util.Date) f.data).getTime() : f.data;
            // Wrapping an array in a one-element Object array lets deepToString print primitive
            // arrays and adds the outer brackets, for example [[1, 2]]; other values get single
            // brackets.
            String s = v.getClass().isArray() ? Arrays.deepToString(new Object[] {v}) : "[" + v + "]";
            // getTypeName supplies the RV type name, such as BOOL or I32, ahead of the value.
            out.add(f.name + "=" + TibrvMsg.getTypeName(f.type) + s);
        }
        return out;
    }

    /** Waits until the job has started (its statistics are written after its recovery at start). */
    private static void awaitStarted(Connection c, byte[] sub) throws Exception {
        // A count of 1 means this subscriber row has PROPAGATED_MSGS set, which the job writes
        // after its start-up recovery; any other result fails with "job did not start".
        assertEquals(1L, waitFor(c, 1L, "SELECT COUNT(*) FROM MGW_SUBSCRIBERS WHERE GUID = ?"
                + " AND PROPAGATED_MSGS IS NOT NULL", sub), "job did not start");
    }

    private static String describe(MgwTibrvIField_T f) throws Exception {
        // Uses the first non-null value among number, number array, text, raw and date. Numbers
        // lose trailing zeros, so 2.25 stays 2.25 and 1.0 prints as 1. A field with none of these
        // values shows its CLOB and BLOB indexes instead, for example clob1/blobnull.
        Object v = f.getNumberValue() != null ? f.getNumberValue().stripTrailingZeros().toPlainString()
                : f.getNumberArrayValue() != null ? Arrays.toString(f.getNumberArrayValue().getArray())
                : f.getTextValue() != null ? f.getTextValue()
                : f.getRawValue() != null ? Arrays.toString(f.getRawValue())
                : f.getDateValue() != null ? f.getDateValue().getTime()
                : "clob" + f.getClobIndex() + "/blob" + f.getBlobIndex();
        // The type is the numeric field type, for example bool=1[1].
        return f.getFieldName() + "=" + f.getFieldType() + "[" + v + "]";
    }

    @Test
    void outboundTibrvAndRawMessagesArriveOnTheSubjectWithTheirFields() throws Exception {
        try (Connection c = connect("rvout")) {
            // A TIBRV payload queue and a RAW payload queue, each feeding its own outbound job.
            createQueue(c, "MGWU.RV_TIB", "SYS.MGW_TIBRV_MSG_T", false);
            createQueue(c, "MGWU.RV_RAW", "RAW", false);
            // TIBQ maps to subject MGW.OUT.TIB and RAWQ maps to MGW.OUT.RAW.
            rvLink(c, null, null, "TIBQ", "MGW.OUT.TIB", "RAWQ", "MGW.OUT.RAW");
            // The null is the exception queue, which only the exception queue test sets.
            job(c, "RV_TIB_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RV_TIB", "TIBQ@RVLINK", null, 0);
            job(c, "RV_RAW_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RV_RAW", "RAWQ@RVLINK", null, 0);
            Thread agent = startAgent(c, "rvout");
            // Both listeners are open before anything is enqueued, so nothing published on the two
            // subjects is missed.
            try (Rv tib = new Rv("MGW.OUT.TIB"); Rv raw = new Rv("MGW.OUT.RAW")) {
                // A 5000-character string and a 3000-byte array travel as CLOB and BLOB data; the
                // last byte is 7, so a shortened copy fails assertArrayEquals.
                char[] big = new char[5000];
                Arrays.fill(big, 'x');
                byte[] blob = new byte[3000];
                blob[2999] = 7;
                MgwTibrvMsg_T msg = new MgwTibrvMsg_T();
                msg.setReplySubject("MGW.REPLY");
                // Field types 1 to 19 in order, then bigstr and bigraw, which reuse types 18 and
                // 17 but take their values from CLOB index 1 and BLOB index 1 instead of inline
                // text or raw.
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
                enqueue(c, "MGWU.RV_TIB", "TIBRV", null, msg);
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
                // A RAW payload becomes a single field named RAW_MSG_FIELD_NAME that holds the
                // bytes.
                assertEquals(1, m.getNumFields());
                assertArrayEquals("raw bytes".getBytes(), (byte[]) m.get(MgwRvBody.RAW_MSG_FIELD_NAME));
            }
            finally {
                stopAgent(c, agent);
            }
        }
    }

    @Test
    void inboundMessagesArriveInTibrvAndRawQueues() throws Exception {
        try (Connection c = connect("rvin")) {
            createQueue(c, "MGWU.RVI_TIB", "SYS.MGW_TIBRV_MSG_T", false);
            createQueue(c, "MGWU.RVI_RAW", "RAW", false);
            rvLink(c, null, null, "TIBQ", "MGW.IN.TIB", "RAWQ", "MGW.IN.RAW");
            int inbound = AdminMgr.PROPAGATION_INBOUND;
            // The first element returned by job is the subscriber GUID that awaitStarted and the
            // error queries look up.
            byte[] tibJob = job(c, "RVI_TIB_JOB", inbound, "TIBQ@RVLINK", "MGWU.RVI_TIB", null, 0)[0];
            byte[] rawJob = job(c, "RVI_RAW_JOB", inbound, "RAWQ@RVLINK", "MGWU.RVI_RAW", null, 0)[0];
            Thread agent = startAgent(c, "rvin");
            // This Rv only sends; nothing is published on MGW.IN.NONE.
            try (Rv rv = new Rv("MGW.IN.NONE")) {
                // Both jobs must have started before the sends, because RV delivers only to
                // listeners that already exist.
                awaitStarted(c, tibJob);
                awaitStarted(c, rawJob);
                char[] big = new char[5000];
                Arrays.fill(big, 'y');
                byte[] blob = new byte[3000];
                blob[0] = 9;
                TibrvMsg m = new TibrvMsg();
                m.setSendSubject("MGW.IN.TIB");
                m.setReplySubject("MGW.IN.REPLY");
                // In TibrvMsg.add the third argument is the wire type and the fourth the field id;
                // only i32 gets a non-zero id, 3.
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

                MgwTibrvMsg_T t = (MgwTibrvMsg_T) dequeue(c, "MGWU.RVI_TIB", "TIBRV").payload();
                assertEquals("MGW.IN.TIB", t.getSendSubject());
                assertEquals("MGW.IN.REPLY", t.getReplySubject());
                List<String> got = new ArrayList<>();
                for (MgwTibrvIField_T f : t.getFields().getArray()) {
                    got.add(describe(f));
                }
                // Inbound, each wire type maps back to the codes 1 to 19 used outbound. XML
                // arrives as raw bytes, listed as their byte values. The two large values land in
                // CLOB 1 and BLOB 1 instead of inline.
                assertEquals(Arrays.asList("bool=1[1]", "f32=2[1.5]", "f64=3[2.25]", "i8=4[-8]", "i16=5[1600]",
                        "i32=6[320000]", "i64=7[1099511627776]", "ip=8[10.1.2.3]", "port=9[7500]",
                        "date=10[1700000000000]", "f32s=11[[1, 2]]", "f64s=12[[3]]", "i8s=13[[-1, 1]]",
                        "i16s=14[[16]]", "i32s=15[[32, 33]]", "i64s=16[[64]]", "opaque=17[[1, 2]]",
                        "str=18[h\u00e9llo]", "xml=19[[60, 97, 47, 62]]", "bigstr=18[clob1/blobnull]",
                        "bigraw=17[clobnull/blob1]"), got);
                // Element 5 is i32, the one field sent with field id 3.
                assertEquals(3, t.getFields().getElement(5).getFieldId());
                // LOB positions start at 1, so getSubString(1, 5000) reads the whole string.
                assertEquals(new String(big), t.getClobData1().getSubString(1, 5000));
                assertArrayEquals(blob, t.getBlobData1().getBytes(1, 3000));

                assertArrayEquals("raw in".getBytes(), dequeueRaw(c, "MGWU.RVI_RAW"));
            }
            finally {
                stopAgent(c, agent);
            }
        }
    }

    @Test
    void messagesThatCannotBePropagatedGoToTheExceptionQueues() throws Exception {
        try (Connection c = connect("rvexq")) {
            createQueue(c, "MGWU.RVX_TIB", "SYS.MGW_TIBRV_MSG_T", false);
            createQueue(c, "MGWU.RVX_EXQ", "SYS.MGW_TIBRV_MSG_T", false);
            createQueue(c, "MGWU.RVX_RAW", "RAW", false);
            // OUTQ is the outbound job's subject, INQ the inbound job's, and EXQ, on MGW.X.EXQ, is
            // the inbound job's exception queue.
            rvLink(c, null, null, "OUTQ", "MGW.X.OUT", "INQ", "MGW.X.IN", "EXQ", "MGW.X.EXQ");
            // The outbound job's exception queue is the AQ queue MGWU.RVX_EXQ; the inbound job's
            // is the RV queue EXQ@RVLINK.
            job(c, "RVX_OUT", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RVX_TIB", "OUTQ@RVLINK", "MGWU.RVX_EXQ", 0);
            byte[] in = job(c, "RVX_IN", AdminMgr.PROPAGATION_INBOUND, "INQ@RVLINK", "MGWU.RVX_RAW", "EXQ@RVLINK",
                    0)[0];
            Thread agent = startAgent(c, "rvexq");
            try (Rv subject = new Rv("MGW.X.OUT"); Rv exq = new Rv("MGW.X.EXQ")) {
                awaitStarted(c, in);
                // outbound: a field RV cannot carry (no such IP address), then a good message
                for (String ip : new String[] {"300.1.2.3", "10.0.0.1"}) {
                    MgwTibrvMsg_T msg = new MgwTibrvMsg_T();
                    msg.setFields(new MgwTibrvIFields_T(new MgwTibrvIField_T[] {
                        field("ip", 8, null, null, ip, null, null, null, null)}));
                    enqueue(c, "MGWU.RVX_TIB", "TIBRV", null, msg);
                }
                // inbound: a message without the MGW_RAW_MSG field a RAW queue needs, then a good one
                TibrvMsg m = new TibrvMsg();
                m.setSendSubject("MGW.X.IN");
                m.add("text", "not raw", (short) 8, 0);
                // Sent through the subject helper's transport, whose listener is on MGW.X.OUT, so
                // it does not pick up these inbound messages.
                subject.transport.send(m);
                m = new TibrvMsg();
                m.setSendSubject("MGW.X.IN");
                m.add(MgwRvBody.RAW_MSG_FIELD_NAME, new byte[] {5}, (short) 7, 0);
                subject.transport.send(m);

                assertEquals(Arrays.asList("ip=IPADDR32[10.0.0.1]"), fields(subject.next()));
                MgwTibrvMsg_T bad = (MgwTibrvMsg_T) dequeue(c, "MGWU.RVX_EXQ", "TIBRV").payload();
                assertEquals("300.1.2.3", bad.getFields().getElement(0).getTextValue());
                assertArrayEquals(new byte[] {5}, dequeueRaw(c, "MGWU.RVX_RAW"));
                // The inbound failure is published on the exception subject with its original
                // field.
                assertEquals(Arrays.asList("text=STRING[not raw]"), fields(exq.next()));
            }
            finally {
                stopAgent(c, agent);
            }
        }
    }

    @Test
    void certifiedMessagingLinkCarriesPlainMessagesAndLogsItsAdvisories(@TempDir File dir) throws Exception {
        // The global logger is swapped for a capturing one that records the advisory lines;
        // finally restores the saved logger so later tests log as before.
        Log saved = Log.getLogger();
        RVLinkTest.CapturingLog log = new RVLinkTest.CapturingLog(new File(dir, "mgw.log"));
        Log.setLogger(log);
        try (Connection c = connect("rvcm")) {
            createQueue(c, "MGWU.RVC_TIB", "SYS.MGW_TIBRV_MSG_T", false);
            // cmName and cmLedger make this a certified messaging link, with its ledger file under
            // target.
            rvLink(c, "MGW.CM.SENDER", "target/mgw-cm.ledger", "INQ", "MGW.CM.IN");
            // The option row holds two advisory subject patterns separated by a colon and belongs
            // to RVLINK through its GUID.
            sql(c, "INSERT INTO MGW_OPTIONS(OWNER_GUID, NAME, VALUE) SELECT GUID, 'RV_ADVSUBJECTS',"
                    + " '_RV.INFO.SYSTEM.>:_RV.ERROR.SYSTEM.>' FROM MGW_LINKS WHERE LINK_NAME = 'RVLINK'");
            byte[] in = job(c, "RVC_IN", AdminMgr.PROPAGATION_INBOUND, "INQ@RVLINK", "MGWU.RVC_TIB", null, 0)[0];
            Thread agent = startAgent(c, "rvcm");
            try (Rv rv = new Rv("MGW.CM.NONE")) {
                awaitStarted(c, in);
                TibrvMsg m = new TibrvMsg();
                m.setSendSubject("MGW.CM.IN");
                m.add("n", 1, (short) 18, 0);
                rv.transport.send(m);
                // A plain message still propagates over the certified link.
                assertNotNull(dequeue(c, "MGWU.RVC_TIB", "TIBRV").payload());

                // the daemon's advisories on the link's transport
                TibrvMsg adv = new TibrvMsg();
                // The subject falls under the _RV.ERROR.SYSTEM.> pattern, so the agent logs it as
                // RVD 913 with the subject and the field lost=3.
                adv.setSendSubject("_RV.ERROR.SYSTEM.DATALOSS.INBOUND.BCAST");
                adv.add("lost", 3, (short) 18, 0);
                rv.transport.send(adv);
                assertEquals("RVD 913 Tibrv advisory message _RV.ERROR.SYSTEM.DATALOSS.INBOUND.BCAST {lost=3}",
                        log.await("RVD 913 "));
            }
            finally {
                stopAgent(c, agent);
            }
        }
        finally {
            Log.setLogger(saved);
        }
    }

    @Test
    void basicMessagesAreNotPropagatedToOrFromRv() throws Exception {
        try (Connection c = connect("rvbasic")) {
            // Both queues hold basic messages, which the RV driver refuses in both directions.
            createQueue(c, "MGWU.RVB_OUT", "SYS.MGW_BASIC_MSG_T", false);
            createQueue(c, "MGWU.RVB_IN", "SYS.MGW_BASIC_MSG_T", false);
            rvLink(c, null, null, "OUTQ", "MGW.B.OUT", "INQ", "MGW.B.IN");
            byte[] out = job(c, "RVB_OUT", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RVB_OUT", "OUTQ@RVLINK", null,
                    0)[0];
            byte[] in = job(c, "RVB_IN", AdminMgr.PROPAGATION_INBOUND, "INQ@RVLINK", "MGWU.RVB_IN", null, 0)[0];
            Thread agent = startAgent(c, "rvbasic");
            try (Rv rv = new Rv("MGW.B.OUT")) {
                awaitStarted(c, in);
                // One basic message goes outbound with raw body {1}, and one raw RV message comes
                // inbound with {2}.
                enqueue(c, "MGWU.RVB_OUT", "BASIC", null,
                        new MgwBasicMsg_T(null, null, new MgwRawValue_T(new byte[] {1}, null)));
                TibrvMsg m = new TibrvMsg();
                m.setSendSubject("MGW.B.IN");
                m.add(MgwRvBody.RAW_MSG_FIELD_NAME, new byte[] {2}, (short) 7, 0);
                rv.transport.send(m);
                String error = "SELECT LAST_ERROR_MSG FROM MGW_SUBSCRIBERS WHERE GUID = ?";
                // Waits until each job's subscriber row records a last error message.
                Object outErr = waitFor(() -> query(c, error, out), Objects::nonNull);
                Object inErr = waitFor(() -> query(c, error, in), Objects::nonNull);
                // as the MQ driver refuses RV bodies: the jobs fail and keep their messages
                assertEquals("Message type, oracle.mgw.common.MgwBasicBody, is not supported by TIB/Rendezvous driver",
                        outErr);
                assertEquals("Message conversion not supported; to AQ payload type: SYS.MGW_BASIC_MSG_T, from type:"
                        + " oracle.mgw.common.MgwRvBody", inErr);
                // Nothing reached the outbound subject.
                assertEquals(0, rv.got.size());
            }
            finally {
                stopAgent(c, agent);
            }
            // After the agent stops, the outbound message is still on its source queue, because
            // the failed job did not remove it.
            MgwBasicMsg_T kept = (MgwBasicMsg_T) dequeue(c, "MGWU.RVB_OUT", "BASIC").payload();
            assertArrayEquals(new byte[] {1}, kept.getRawBody().getSmallValue());
        }
    }
}
