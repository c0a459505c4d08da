package oracle.mgw.admin;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.mgw.admin.sqlj.MgwNotifElement;
import oracle.mgw.admin.sqlj.MgwNotifElementList;
import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.MgwUtil;

/**
 * Action codes, element names and channel names of the administrative
 * notifications (SYS.MGW_NOTIF_MSG) sent to an agent. Configuration changes
 * come on the agent's notification queue, commands on its command pipe.
 */
public class NotifConstants {
    // configuration changes (notification queue, ConfigNotifier); the guid is the object's
    /** agent connection changed; elements DATABASE, USERNAME, PASSWORD, CONNTYPE */
    public static final int ALTER_AGENT_CONNECTION    = 1;
    /** agent's MAX_CONNECTIONS changed in MGW_GATEWAY */
    public static final int ALTER_AGENT_CONFIG        = 2;
    public static final int CREATE_LINK               = 10;
    public static final int ALTER_LINK                = 11;
    public static final int REMOVE_LINK               = 12;
    public static final int REGISTER_QUEUE            = 20;
    public static final int UNREGISTER_QUEUE          = 21;
    public static final int ADD_SUBSCRIBER            = 30;
    public static final int ALTER_SUBSCRIBER          = 31;
    /** element FORCE (1 = forced) */
    public static final int REMOVE_SUBSCRIBER         = 32;
    public static final int RESET_SUBSCRIBER          = 33;
    public static final int ADD_SCHEDULE              = 40;
    public static final int REMOVE_SCHEDULE           = 41;
    public static final int ALTER_SCHEDULE            = 42;
    public static final int ENABLE_SCHEDULE           = 43;
    public static final int DISABLE_SCHEDULE          = 44;
    public static final int CLEAN_LOG_QUEUES          = 50;
    public static final int RESET_SUB_MISSING_LOG_REC = 51;
    public static final int RESET_SUB_MISSING_MSG     = 52;

    // commands (command pipe, CmdNotifier)
    /** user requested shutdown (message 680) */
    public static final int SHUTDOWN                  = 100;
    /** database shutdown (message 681) */
    public static final int SHUTDOWN_DATABASE         = 101;
    /** rogue agent (message 682) */
    public static final int SHUTDOWN_ROGUE            = 102;
    /** element LEVEL */
    public static final int SET_LOG_LEVEL             = 110;
    /** elements EVENTS, COMPONENTS */
    public static final int SET_LOG_EVENTS            = 111;
    /** elements MGR_ID, EVENT; all other elements are the event's options */
    public static final int NOTIFY_MGRS               = 112;

    // element names
    public static final String EL_DATABASE   = "DATABASE";
    public static final String EL_USERNAME   = "USERNAME";
    public static final String EL_PASSWORD   = "PASSWORD";
    public static final String EL_CONNTYPE   = "CONNTYPE";
    public static final String EL_FORCE      = "FORCE";
    public static final String EL_LEVEL      = "LEVEL";
    public static final String EL_EVENTS     = "EVENTS";
    public static final String EL_COMPONENTS = "COMPONENTS";
    public static final String EL_MGR_ID     = "MGR_ID";
    public static final String EL_EVENT      = "EVENT";

    // VAL_TYPE of SYS.MGW_NOTIF_ELEMENT as its CONSTRUCT_INT sets it
    private static final int VAL_INT = 2;

    /** the agent's notification queue (sys.mgw_notify.dequeue) */
    public static String configQueueName(String agentName) {
        // The name is used exactly as given, with no change of case; for example, agent "A1" gives
        // "SYS.MGW_NOTIFY_A1".
        return "SYS.MGW_NOTIFY_" + agentName;
    }

    /** the agent's command pipe (sys.mgw_notify.get_pipe_message) */
    public static String cmdPipeName(String agentName) {
        // Same pattern as the queue name: agent "A1" gives "MGW_CMD_A1".
        return "MGW_CMD_" + agentName;
    }

    /**
     * Sets only the numeric value and VAL_TYPE, so getData reads the value back as its plain
     * decimal string, for example 5 as "5".
     */
    public static MgwNotifElement intElement(String name, int value)
            throws SQLException {
        return new MgwNotifElement(name, null, BigDecimal.valueOf(value), null, null,
                                   Integer.valueOf(VAL_INT));
    }

    /**
     * A null data array gives a null element list, not an empty one.
     */
    public static MgwNotifMsg message(int action, byte[] guid, MgwNotifElement[] data)
            throws SQLException {
        return new MgwNotifMsg(Integer.valueOf(action), guid,
                               data == null ? null : new MgwNotifElementList(data));
    }

    /** the message's elements as name -> String value (numbers in decimal, raw in hex) */
    static Hashtable getData(MgwNotifMsg msg) throws SQLException {
        // The result is never null. A message without elements gives an empty table.
        Hashtable data = new Hashtable();
        MgwNotifElementList list = msg.getData();
        MgwNotifElement[] elems = (list == null) ? null : list.getArray();
        if (elems == null)
            return data;
        for (int i = 0; i < elems.length; i++) {
            MgwNotifElement e = elems[i];
            // Elements without a name are skipped, because a Hashtable cannot hold a null key.
            if (e == null || e.getName() == null)
                continue;
            // Only one value is taken from each element, in the order string, number, date, raw.
            Object val = e.getStrVal();
            if (val == null && e.getNumVal() != null)
                val = e.getNumVal().toPlainString();
            if (val == null && e.getDateVal() != null)
                val = e.getDateVal().toString();
            if (val == null && e.getRawVal() != null)
                val = MgwUtil.bytesToHex(e.getRawVal());
            // An element with no value is left out. A later element with the same name replaces an
            // earlier one.
            if (val != null)
                data.put(e.getName(), val);
        }
        return data;
    }
}
