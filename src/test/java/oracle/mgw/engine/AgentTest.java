package oracle.mgw.engine;

import static oracle.mgw.admin.AgentHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;

import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.drivers.aq.AQMessageID;

class AgentTest {

    @Test
    void restartedAgentResumesFromItsLogRecordsAndStopsAllItsThreads() throws Exception {
        try (Connection c = connect("AGENTTEST")) {
            outboundJob(c, AGENT, "MGWU.SRC", "RESTART");
            enqueueRaw(c, "MGWU.SRC", "first");
            Thread agent = startAgent(c, "AGENTTEST", AGENT);
            assertEquals("first", receiveMq("RESTART.OUT"));
            stopAgent(c, AGENT, agent);
            // the second run starts from the log records the first one left: nothing is sent twice
            enqueueRaw(c, "MGWU.SRC", "second");
            agent = startAgent(c, "AGENTTEST", AGENT);
            assertEquals("second", receiveMq("RESTART.OUT"));
            stopAgent(c, AGENT, agent);
            assertNull(receiveMq("RESTART.OUT", 0));
        }
    }

    @Test
    void messageSentBeforeACrashIsRemovedFromTheSourceNotSentAgain() throws Exception {
        try (Connection c = connect("AGENTCRASH")) {
            String subGuid = MgwUtil.bytesToHex(outboundJob(c, AGENT, "MGWU.SRC", "CRASH")[2]);
            // the state a crash leaves after the MQ commit of request 0, before the AQ commit
            byte[] sent = enqueueRaw(c, "MGWU.SRC", "sent");
            enqueueRaw(c, "SYS.MGW_SEND_LOG", new DeqLogRec("CRASH_SUB", subGuid, 0, 1,
                    new MessageID[] { new AQMessageID(sent) }, new boolean[] { true }, LogRec.DEQ_LOG_REC)
                    .toLogMessage().getRawLog());
            MQMessage enqLog = new MQMessage();
            enqLog.write(new EnqLogRec("CRASH_SUB", subGuid, 0, 1, 0, null, LogRec.ENQ_LOG_REC).toLogMessage()
                    .getRawLog());
            new MQQueueManager(QMGR, null).accessQueue("CRASH.LOG", 16, null, null, null)
                    .put(enqLog, new MQPutMessageOptions());

            Thread agent = startAgent(c, "AGENTCRASH", AGENT);
            enqueueRaw(c, "MGWU.SRC", "next");
            assertEquals("next", receiveMq("CRASH.OUT"));
            stopAgent(c, AGENT, agent);
            assertNull(receiveMq("CRASH.OUT", 0));
            try (ResultSet rs = c.prepareStatement("SELECT COUNT(*) FROM AQ_MESSAGES WHERE QUEUE IN ('SRC',"
                    + " 'MGW_SEND_LOG')").executeQuery()) {
                rs.next();
                assertEquals(0, rs.getInt(1));
            }
        }
    }
}
