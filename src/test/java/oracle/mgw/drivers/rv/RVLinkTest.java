/*
 * Drives an RV message link inside one process. Each test builds a link, registers destinations by
 * subject and subscribes consumers. It then sends RV messages through a producer and receives them
 * inside operations that it commits or rolls back. For the whole class, log output goes to a
 * CapturingLog, so a test can wait for a logged advisory line, and the earlier logger is put back
 * after all tests. Links made by link() are closed after each test, so every test gets its links
 * through that helper.
 */
package oracle.mgw.drivers.rv;

import static oracle.mgw.admin.AgentHost.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Log;
import oracle.mgw.common.LogException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.common.MgwRvField;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;

class RVLinkTest {

    /** Keeps what the agent would write to its log file. */
    static class CapturingLog extends MgwLog {
        /**
         * A copy-on-write list lets the stream in await iterate while other threads add lines,
         * without a ConcurrentModificationException.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();

        CapturingLog(File file) throws LogException {
            super(file.getPath(), 0, 0, null);
        }

        /**
         * Each record is kept as "facility code info", the form await matches its prefix against:
         * facility RVD with code 913 gives a line starting "RVD 913 ". The level and the throwable
         * flag are dropped.
         */
        @Override
        protected void writeToFile(String facility, String code, String info, int level, boolean thr) {
            lines.add(facility + " " + code + " " + info);
        }

        /** The first line that starts with prefix, waiting up to 10 s for it; null if none came. */
        String await(String prefix) throws Exception {
            // The result is the first match present when a check succeeds, so lines added after it
            // cannot change what is returned.
            return waitFor(() -> lines.stream().filter(l -> l.startsWith(prefix)).findFirst().orElse(null),
                    Objects::nonNull);
        }
    }

    @TempDir
    static File dir;
    /**
     * The logger in place before this class; restoreLogger puts it back, so later test classes do
     * not write into the capture.
     */
    static Log saved;
    static CapturingLog log;
    /**
     * Per instance, so closeLinks closes only the links made by the current test.
     */
    final List<MsgLink> links = new ArrayList<>();

    @BeforeAll
    static void logger() throws Exception {
        saved = Log.getLogger();
        log = new CapturingLog(new File(dir, "mgw.log"));
        Log.setLogger(log);
    }

    @AfterAll
    static void restoreLogger() {
        Log.setLogger(saved);
    }

    @AfterEach
    void closeLinks() {
        links.forEach(MsgLink::close);
    }

    // a link as the agent builds it from its repository row
    private MsgLink link(String name) {
        // The link id is "0A" followed by the name, e.g. "0ARV_TX" for RV_TX. The remaining
        // arguments are the same for every link this helper builds.
        RVLinkParamsNFactory lp = new RVLinkParamsNFactory("0A" + name, name, "7522", "tcp:7522",
                "lo", null, null, new Hashtable());
        MsgLink link = lp.createMsgLink(2);
        // The link is recorded before it is returned, so closeLinks closes it even when the test
        // fails right after.
        links.add(link);
        return link;
    }

    private static DestData dest(MsgLink link, String subject) throws Exception {
        // For subject MGW.TEST.TX the destination id is "FFMGW.TEST.TX" and the queue name
        // "Q_MGW.TEST.TX". The link name is taken from the link's own params, so the destination
        // belongs to that link.
        return link.registerDestination(new DestParams("FF" + subject, "Q_" + subject,
                link.getLinkParamsNFactory().getName(), subject, Boolean.TRUE, null));
    }

    /**
     * Arguments alternate key and value, e.g. opts("RV_MAXEVENTS", "1") gives {RV_MAXEVENTS=1}. An
     * odd count makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static Hashtable opts(String... kv) {
        Hashtable h = new Hashtable();
        for (int i = 0; i < kv.length; i += 2) {
            h.put(kv[i], kv[i + 1]);
        }
        return h;
    }

    // registers and subscribes a consumer, as the engine does for a topic source
    private static void subscribe(MsgLink link, String consId, DestData dest, Hashtable options)
            throws Exception {
        // The consumer is registered first; subscribe then refers to it only by the id.
        link.registerConsumer(consId, dest, consId, null, null, false, options);
        link.subscribe(consId);
    }

    private static void send(MsgLink link, DestData dest, Message... msgs) throws Exception {
        // Each call registers producer "prod" for the given destination. All messages go out in
        // one operation, and the single commit at the end commits them together.
        link.registerProducer("prod", dest, null, new Hashtable());
        OPHandle oph = link.startOperation();
        MsgProducer producer = link.getProducer("prod", oph);
        for (Message m : msgs) {
            link.send(m, producer);
        }
        link.commit(oph);
    }

    /** Sends messages n=1 and n=2 to consumer "job" of dest, receives both and rolls back; returns their ids. */
    private static MessageID[] receiveTwoAndRollBack(MsgLink link, DestData dest) throws Exception {
        // Two messages, each with one I32 field "n" of id 0, valued 1 and 2 in that order.
        send(link, dest, rvMessage(new MgwRvField("n", 0, MgwRvField.RVTY_I32, 1)),
                rvMessage(new MgwRvField("n", 0, MgwRvField.RVTY_I32, 2)));
        OPHandle oph = link.startOperation();
        MsgConsumer consumer = link.getConsumer("job", oph);
        // Array initializers evaluate left to right, so ids[0] is the first message received and
        // ids[1] the second.
        MessageID[] ids = {link.receive(consumer).getMsgId(), link.receive(consumer).getMsgId()};
        link.rollback(oph);
        return ids;
    }

    private static MgwMessage rvMessage(MgwRvField... fields) {
        // Arrays.asList is fixed-size; copying it into an ArrayList gives the body a list that can
        // be changed.
        MgwRvBody body = new MgwRvBody(null, "REPLY.HERE", null, null, null,
                new ArrayList(Arrays.asList(fields)));
        // EXPIRATION_NEVER keeps the messages from expiring, however long a test takes.
        return new MgwMessage(null, null, body, false, MgwMessage.EXPIRATION_NEVER, false);
    }

    /**
     * Field n with id 0, type RVTY_I32 and value 1 renders as "n/0/6/[1]", as the tests expect.
     * Wrapping the value in an array for deepToString prints array values by content.
     */
    private static List<String> fieldsOf(Message m) {
        List<String> out = new ArrayList<>();
        for (Object o : ((MgwRvBody) ((MgwMessage) m).getMsgBody()).getRvFields()) {
            MgwRvField f = (MgwRvField) o;
            out.add(f.getName() + "/" + f.getId() + "/" + f.getType() + "/"
                    + Arrays.deepToString(new Object[] { f.getValue() }));
        }
        return out;
    }

    @Test
    void rolledBackReceiveComesAgain() throws Exception {
        // After the rollback, both messages come back in the same order with the same ids and
        // fields. Then nothing is left, and the committed receive removes them for good.
        MsgLink link = link("RV_TX");
        DestData tx = dest(link, "MGW.TEST.TX");
        subscribe(link, "job", tx, null);
        MessageID[] ids = receiveTwoAndRollBack(link, tx);

        OPHandle oph = link.startOperation();
        MsgConsumer consumer = link.getConsumer("job", oph);
        Message again = link.receive(consumer);
        assertEquals(ids[0], again.getMsgId());
        assertEquals(Arrays.asList("n/0/6/[1]"), fieldsOf(again));
        assertEquals(ids[1], link.receive(consumer).getMsgId());
        // Null once the consumer has no message left.
        assertNull(link.receive(consumer));
        link.commit(oph);
        // the engine rebuilds ids from log records and compares them
        assertEquals(ids[0], link.makeMessageID(ids[0].getIDAsBytes()));

        oph = link.startOperation();
        assertNull(link.receive(link.getConsumer("job", oph)));
        link.commit(oph);
    }

    @Test
    void discardedEventsRaiseAnAdvisoryThatIsLogged() throws Exception {
        // Set before the link is built and cleared in finally, so links made by other tests do not
        // get it.
        System.setProperty(MgwConstants.RV_INTRAPROC_ADV_SUBJECTS, "_RV.WARN.SYSTEM.>");
        try {
            MsgLink link = link("RV_ADV");
            DestData limited = dest(link, "MGW.TEST.LIMIT");
            // A limit of one event with DISCARD_NEW: of the two messages sent, only n=1 is
            // expected to be received.
            subscribe(link, "job", limited, opts("RV_LIMITPOLICY", "DISCARD_NEW", "RV_MAXEVENTS", "1"));
            send(link, limited,
                    rvMessage(new MgwRvField("n", 0, MgwRvField.RVTY_I32, 1)),
                    rvMessage(new MgwRvField("n", 0, MgwRvField.RVTY_I32, 2)));

            OPHandle oph = link.startOperation();
            MsgConsumer consumer = link.getConsumer("job", oph);
            assertEquals(Arrays.asList("n/0/6/[1]"), fieldsOf(link.receive(consumer)));
            assertNull(link.receive(consumer));
            link.commit(oph);

            // The advisory is logged apart from the receive, so the test waits for it. The
            // trailing space keeps a code such as 9130 from matching.
            String advisory = log.await("RVD 913 ");
            assertNotNull(advisory, "no advisory logged");
            assertTrue(advisory.contains("_RV.WARN.SYSTEM.QUEUE.LIMIT_EXCEEDED"), advisory);
        }
        finally {
            System.clearProperty(MgwConstants.RV_INTRAPROC_ADV_SUBJECTS);
        }
    }

    @Test
    void recoveryRemovesAndMovesRolledBackMessagesById() throws Exception {
        // Within one operation, removing the second rolled-back id returns false, and removing the
        // first returns true. The second is then moved to the exceptions destination, whose
        // consumer exjob receives it.
        MsgLink link = link("RV_REC");
        DestData src = dest(link, "MGW.TEST.REC");
        subscribe(link, "job", src, null);
        DestData exq = dest(link, "MGW.TEST.EXQ");
        subscribe(link, "exjob", exq, null);
        MessageID[] ids = receiveTwoAndRollBack(link, src);

        // as the engine's recovery after a restart of the job
        OPHandle oph = link.startOperation();
        assertFalse(link.removeMsg(oph, "job", ids[1]));
        assertTrue(link.removeMsg(oph, "job", ids[0]));
        assertEquals(ids[1], link.moveToExceptionQueue(oph, "job", exq, ids[1]));
        link.commit(oph);

        // Zero after the commit: ids[0] was removed and ids[1] moved.
        assertEquals(0, link.getMsgCount("job"));
        oph = link.startOperation();
        // The moved message keeps its field, n=2.
        assertEquals(Arrays.asList("n/0/6/[2]"), fieldsOf(link.receive(link.getConsumer("exjob", oph))));
        link.commit(oph);
    }
}
