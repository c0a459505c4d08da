package oracle.mgw.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import oracle.mgw.admin.sqlj.MgwNotifElement;

import org.junit.jupiter.api.Test;

class ConfigNotifierTest {

    @Test
    void configurationChangesReachTheRunningAgent() throws Exception {
        try (Connection c = AgentHost.connect("admcfg")) {
            Thread agent = AgentHost.startAgent(c, "admcfg", AgentHost.AGENT);
            byte[][] g = AgentHost.outboundJob(c, AgentHost.AGENT, "MGWU.CFG_SRC", "CFG");
            DBQueue q = new DBQueue(c, NotifConstants.configQueueName(AgentHost.AGENT));
            // an unknown guid is logged and the agent goes on
            q.sendMessage(NotifConstants.message(NotifConstants.ADD_SUBSCRIBER, AgentHost.guid(), null));
            int[] actions = {NotifConstants.CREATE_LINK, NotifConstants.REGISTER_QUEUE,
                NotifConstants.ADD_SUBSCRIBER, NotifConstants.ADD_SCHEDULE};
            for (int i = 0; i < actions.length; i++) {
                q.sendMessage(NotifConstants.message(actions[i], g[i], null));
            }
            c.commit();
            AgentHost.enqueueRaw(c, "MGWU.CFG_SRC", "changed");
            assertEquals("changed", AgentHost.receiveMq("CFG.OUT"));

            // removal: the subscriber is marked delete pending, the agent removes its job and its row
            AgentHost.sql(c, "UPDATE MGW_SUBSCRIBERS SET CONFIG_STATE = ? WHERE GUID = ?",
                    AdminMgr.SUB_DELETE_PENDING, g[2]);
            q.sendMessage(NotifConstants.message(NotifConstants.REMOVE_SUBSCRIBER, g[2],
                    new MgwNotifElement[] {NotifConstants.intElement(NotifConstants.EL_FORCE, 0)}));
            c.commit();
            for (int i = 0; i < 200 && AgentHost.count(c, "MGW_SUBSCRIBERS", g[2]) > 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(0, AgentHost.count(c, "MGW_SUBSCRIBERS", g[2]));
            AgentHost.stopAgent(c, AgentHost.AGENT, agent);
        }
    }
}
