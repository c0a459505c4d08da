/*
 * Tests for dequeue and enqueue log records and for duplicate tracking. Each record is written
 * with toLogMessage, its raw bytes are wrapped in a new LogMessage under a fixed id, and the
 * result is parsed back with LogRec.toLogRec so the fields can be compared after the round trip.
 * The last test fills a DupData with the entries of two dequeue requests. It then checks which
 * requests, and which log ids, are released as later entries are seen again.
 */
package oracle.mgw.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MsgLink;
import oracle.mgw.drivers.JmsMessageID;

class LogRecTest {

    // the only link call toLogRec makes on good records
    private static final MsgLink LINK = (MsgLink) Proxy.newProxyInstance(MsgLink.class.getClassLoader(),
            new Class<?>[] { MsgLink.class },
            (p, m, a) -> m.getName().equals("makeMessageID") ? new JmsMessageID((byte[]) a[0]) : null);

    private static MessageID id(String s) throws Exception {
        return new JmsMessageID(s);
    }

    /**
     * Checks that the written job id is the guid GUID1, not the pid JOB1. The raw bytes are then
     * parsed back under message id LOG1, which becomes the parsed record's log message id, and
     * isEnq goes straight to toLogRec.
     */
    private static LogRec readBack(LogRec rec, boolean isEnq) throws Exception {
        LogMessage written = rec.toLogMessage();
        assertEquals("GUID1", written.getJobId());
        return LogRec.toLogRec(new LogMessage(id("LOG1"), written.getRawLog(), written.getJobId()),
                LINK, "GUID1", LINK, isEnq);
    }

    @Test
    void deqLogRecordReadsBackAsWrittenThoughTheWorkerReusesItsBuffers() throws Exception {
        // The trailing null lies beyond the message count of 2, so the read-back arrays hold only
        // two entries.
        MessageID[] ids = { id("ID:a"), id("ID:b"), null };
        boolean[] pers = { true, false, false };
        DeqLogRec rec = new DeqLogRec("JOB1", "GUID1", 7, 2, ids, pers, LogRec.DEQ_LOG_REC);
        // Overwriting the caller's arrays after construction must not change what the record
        // writes: the assertions below still expect ID:a and true.
        ids[0] = id("ID:next");
        pers[0] = false;

        DeqLogRec back = (DeqLogRec) readBack(rec, false);
        assertEquals("JOB1/7/1/2", back.logpid + "/" + back.logseqNo + "/" + back.logtype + "/" + back.msgCount);
        assertArrayEquals(new MessageID[] { id("ID:a"), id("ID:b") }, back.msgids);
        assertArrayEquals(new boolean[] { true, false }, back.isPers);
        assertEquals(id("LOG1"), back.getLogMsgid());
        // An end record with count 0 and no arrays is expected to parse back to null rather than
        // to a record.
        assertNull(readBack(new DeqLogRec("JOB1", "GUID1", 7, 0, null, null, LogRec.DEQ_END_REC), true));
    }

    @Test
    void enqLogRecordCarriesExceptionIdsAddedDuringRecovery() throws Exception {
        // The record starts with no exception ids. Each incExMsgsCount appends one and raises
        // msgidCount, so two calls give count 2 and ids x, y in call order.
        EnqLogRec rec = new EnqLogRec("JOB1", "GUID1", 3, 0, 0, null, LogRec.ENQ_LOG_REC);
        rec.incExMsgsCount(id("ID:x"));
        rec.incExMsgsCount(id("ID:y"));

        EnqLogRec back = (EnqLogRec) readBack(rec, true);
        assertEquals("3/2/2", back.logseqNo + "/" + back.logtype + "/" + back.msgidCount);
        assertArrayEquals(new MessageID[] { id("ID:x"), id("ID:y") }, back.msgids);
    }

    @Test
    void duplicatesReleaseTheLogsOfEarlierRequestsFirst() throws Exception {
        DeqLogRec r5 = new DeqLogRec("JOB1", "GUID1", 5, 2, new MessageID[] { id("a"), id("b") },
                new boolean[] { true, true }, LogRec.DEQ_LOG_REC);
        r5.setLogMsgid(id("D5"));
        DeqLogRec r6 = new DeqLogRec("JOB1", "GUID1", 6, 2, new MessageID[] { id("c"), id("d") },
                new boolean[] { true, true }, LogRec.DEQ_LOG_REC);
        r6.setLogMsgid(id("D6"));
        DupData dd = new DupData();
        // Requests are added out of order, 6 before 5. Request 5 gets a second entry carrying
        // exception log id X5, which later shows up as its m_exqLogMsgid; the four entries span
        // two requests.
        dd.addDupMsg(r6, 0, 2, null);
        dd.addDupMsg(r5, 0, 2, null);
        dd.addDupMsg(r5, 1, 1, id("X5"));
        dd.addDupMsg(r6, 1, 2, null);
        assertEquals("4/2", dd.numDupMsgs() + "/" + dd.numDupReqs());

        // first message of request 6 seen again: request 5 is done (as Worker.findAllRemovableLogs asks)
        DupMsg c = dd.getDupMsg(id("c"));
        // c is entry 0 of request 6's two, so it is not last and the bound is 6 - 1 = 5. Only
        // request 5 is released, and its entries a and b go with it.
        LogId[] done = dd.removeDupMsgsNReqs(c.m_isLast ? c.m_seqno : c.m_seqno - 1);
        assertEquals(1, done.length);
        assertEquals("5/D5/X5", done[0].m_seqno + "/" + done[0].m_deqLogMsgid.getIDAsString() + "/"
                + done[0].m_exqLogMsgid.getIDAsString());
        assertNull(dd.getDupMsg(id("b")));

        DupMsg d = dd.getDupMsg(id("d"));
        // d is the last entry of request 6, so the bound is its own seqno 6, which releases
        // request 6 and leaves both counts at zero.
        assertEquals(6, dd.removeDupMsgsNReqs(d.m_isLast ? d.m_seqno : d.m_seqno - 1)[0].m_seqno);
        assertEquals("0/0", dd.numDupMsgs() + "/" + dd.numDupReqs());
    }
}
