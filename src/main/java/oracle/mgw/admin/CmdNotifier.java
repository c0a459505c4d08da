/*
 * Handles messages from the agent's command pipe. The NotificationProcessor base builds the source
 * through createMsgSrc and passes each message to handleMessage, which switches on its action
 * code. Shutdown actions log a message and ask the agent to stop with the matching shutdown type.
 * Log level and log event settings, and events meant for managers, go to the NotifHandler, with
 * their values taken from the message's data table.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.EventConstants;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.engine.Agent;
import oracle.mgw.engine.NotifHandler;

/**
 * Receives commands on the agent's command pipe: shutdown, log level and
 * events, and events for the agent's managers.
 */
public class CmdNotifier extends NotificationProcessor {
    private static final String FACILITY = EventConstants.EVH_CMNOTIFIER;
    // seconds to wait for a command before checking for a stop
    private static final Integer WAIT_TIMEOUT = Integer.valueOf(1);

    private MgwLog m_logger;

    public CmdNotifier(DBParams db, NotifHandler handler, Agent agent) {
        // The one-second timeout given to the base class lets it look for a stop between commands.
        super(db, handler, agent, WAIT_TIMEOUT, false, FACILITY, MgwLog.CMNOTIFIER);
        m_logger = MgwLog.getMgwLogger();
    }

    @Override
    protected DBMsgSrc createMsgSrc(Connection conn, boolean createPipe) throws SQLException {
        // The pipe name comes from the agent name, so each agent reads only its own commands;
        // createPipe is passed through from the base class.
        return new DBPipe(conn, NotifConstants.cmdPipeName(m_agent.getAgentName()), createPipe);
    }

    @Override
    protected void handleMessage(MgwNotifMsg msg)
            throws SQLException, MgwAdminException, MGWException, FatalException {
        int action = msg.getAction().intValue();
        Hashtable data = NotifConstants.getData(msg);

        switch (action) {
            case NotifConstants.SHUTDOWN:
                requestShutdown(680, MgwConstants.SHUTDOWN_NORMAL);
                break;
            case NotifConstants.SHUTDOWN_DATABASE:
                requestShutdown(681, MgwConstants.SHUTDOWN_DBSHUTDOWN);
                break;
            case NotifConstants.SHUTDOWN_ROGUE:
                requestShutdown(682, MgwConstants.SHUTDOWN_ROGUE);
                break;
            case NotifConstants.SET_LOG_LEVEL:
                m_notifHandler.setLogLevel(
                        MgwUtil.str2int((String)data.get(NotifConstants.EL_LEVEL), 0));
                break;
            case NotifConstants.SET_LOG_EVENTS:
                m_notifHandler.setLogEvents(
                        MgwUtil.str2int((String)data.get(NotifConstants.EL_EVENTS), 0),
                        MgwUtil.str2int((String)data.get(NotifConstants.EL_COMPONENTS), 0));
                break;
            case NotifConstants.NOTIFY_MGRS:
                // remove takes the manager id and the event name out of the data table, so
                // notifyMgrs receives only the remaining entries as the event's data.
                String mgrId = (String)data.remove(NotifConstants.EL_MGR_ID);
                String eventName = (String)data.remove(NotifConstants.EL_EVENT);
                m_notifHandler.notifyMgrs(mgrId, eventName, data);
                break;
            default:
                // An unknown action is logged and dropped, so one bad command does not stop the
                // loop.
                m_logger.logMsg(FACILITY, 200, "Unknown command " + action);
        }
    }

    private void requestShutdown(int msgCode, int shutdownType) {
        m_logger.logMsg(FACILITY, msgCode);
        // The logged message text is also passed to the agent as the shutdown reason.
        m_agent.shutdown(m_logger.getMsg(msgCode), null, shutdownType);
    }
}
