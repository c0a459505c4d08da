package oracle.mgw.drivers.rv;

import java.text.MessageFormat;
import java.util.Hashtable;

import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;

/**
 * Implementation of a MsgLinkParamsNFactory for construction of TIB/Rendezvous links.
 * 
 */
public class RVLinkParamsNFactory extends MsgLinkParamsNFactory {

    private String m_service;
    private String m_daemon;
    private String m_network;
    private Hashtable m_options;

    /**
     * Constructs a new instance of the RVLinkParamsNFactory class. All parameters are specified at
     * construction time.
     * 
     * @param guid
     *            identifier of this link
     * @param linkName
     *            name of this link
     * @param service
     *            Rendezvous service of the transport (may be null)
     * @param daemon
     *            Rendezvous daemon of the transport (may be null)
     * @param network
     *            Rendezvous network of the transport (may be null)
     * @param cmName
     *            certified messaging name (not used: RVLink opens plain transports)
     * @param cmLedger
     *            certified messaging ledger file (not used)
     * @param options
     *            hashtable with link options (may be <code>null</code>)
     */
    public RVLinkParamsNFactory(String guid, String linkName, String service, String daemon,
            String network, String cmName, String cmLedger, Hashtable options) {
        // The generic link parameters are not used for Rendezvous. cmName and cmLedger are
        // accepted but never stored.
        super(guid, linkName, null, null, 0, null, null);
        m_service = service;
        m_daemon = daemon;
        m_network = network;
        m_options = options;
    }

    public String getService() {
        return m_service;
    }

    public String getDaemon() {
        return m_daemon;
    }

    public String getNetwork() {
        return m_network;
    }

    /**
     * Returns hashtable containing the link options passed at construction
     * @return hashtable with option name as key and option value as value
     */
    public Hashtable getOptions() {
        return m_options;
    }

    @Override
    public MsgLink createMsgLink(int maxThreads) {
        // Creation is logged before the link is built, so the log line appears even if RVLink
        // construction fails.
        MgwLog.getMgwLogger().log("RVD", msgLinkDescription(false));
        return new RVLink(this, maxThreads);
    }

    // Returns string for logging link creation or alteration
    @Override
    public String msgLinkDescription(boolean alter) {
        // The first line reads message 32 when altered and message 31 when created. The second
        // line is message 35.
        String msg = MgwLog.getMgwLogger().getMsg(alter ? 32 : 31, "TIB/Rendezvous");
        msg += "\n" + MgwLog.getMgwLogger().getMsg(35);
        // The argument order is name, service, network, daemon, and it must match the placeholders
        // {0} to {3} of message 35. Null parts go through MgwUtil.nvl_empty.
        Object[] args = { getName(), MgwUtil.nvl_empty(m_service), MgwUtil.nvl_empty(m_network),
                MgwUtil.nvl_empty(m_daemon) };
        return MessageFormat.format(msg, args);
    }
}
