package oracle.mgw.drivers.mq;

import java.text.MessageFormat;
import java.util.Hashtable;

import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.drivers.mq.jms.MQJmsLink;

/**
 * Implementation of a MsgLinkParamsNFactory for construction of MQSeries links.
 * 
 */
public class MQLinkParamsNFactory extends MsgLinkParamsNFactory {

    /**
     * Interface codes are compared by exact value everywhere; any value other than 8, 9 or 10 is
     * handled as the base Java interface when creating and describing the link.
     */
    public static final int MQ_BASE_JAVA_INTERFACE = 1;
	public static final int MQ_JMS_QUEUE_INTERFACE = 8;
	public static final int MQ_JMS_TOPIC_INTERFACE = 9;
	public static final int MQ_JMS_UNIF_INTERFACE = 10;
    
    private String m_qmgr;
    private String m_host;
    private Integer m_port;
    private String m_channel;
    private Integer m_ccsid;
    private String m_receiveExit;
    private String m_sendExit;
    private String m_securityExit;
    private String m_receiveExitInit;
    private String m_sendExitInit;
    private String m_securityExitInit;
    private String m_brokerConQ;
    private String m_brokerPubQ;
    private String m_brokerQMgr;
    private String m_brokerSubQ;
    private Integer m_brokerVer;
    private Integer m_pubAckInt; 
	private String m_jmsDurSubQ;
    private String m_ccdtUrl;
    private String m_sslCipherSuite;
    private String m_sslPeerName;
    private Integer m_sslResetCount;
    private Boolean m_sslFipsRequired;
    private String m_sslCRL;
    private int m_interfaceType;
    /**
     * Stays null when no options were passed, so getOptions can return null.
     */
    private Hashtable m_extraProps;

    /**
     * Constructs a new instance of the MQLinkParamsNFactory class. All parameters are specified at
     * construction time. The options hashtable may contain optional link parameters.
     * 
     * @param guid
     *            identifier of this link
     * @param linkName
     *            name of this link
     * @param mqUser
     *            string parameter with user name for MQ connection (may be null)
     * @param mqPasswd
     *            string parameter with password for MQ connection (may be null)
     * @param maxConns
     *            maximum number of connections
     * @param qmgr
     *            MQSeries queue manager name
     * @param host
     *            host name of MQSeries server (may be null)
     * @param port
     *            port for MQSeries connection (may be null)
     * @param channel
     *            MQSeries channel for the connection (may be null)
     * @param inLogQ
     *            inbound log queue name (may be null)
     * @param outLogQ
     *            outbound log queue name (may be null)
     * @param interfaceType
     *            type of MQ interface (MQ_BASE_JAVA_INTERFACE, MQ_JMS_QUEUE_INTERFACE,
     *            MQ_JMS_TOPIC_INTERFACE or MQ_JMS_UNIF_INTERFACE;
     *            <code>null</code> assumes MQ_BASE_JAVA_INTERFACE)
     * @param extraProps
     *            hashtable with link options (may be
     *            <code>null</code>). Hashtable contains string values for options having numeric
     *            or boolean value.
     * 
     */
    public MQLinkParamsNFactory(String guid, String linkName, String mqUser, String mqPasswd,
            int maxConns, String qmgr, String host, Integer port, String channel, String inLogQ,
            String outLogQ, Integer interfaceType, Hashtable extraProps) {
        super(guid, linkName, mqUser, mqPasswd, maxConns, inLogQ, outLogQ);
        m_qmgr = qmgr;
        m_host = host;
        m_port = port;
        m_channel = channel;
        // A null interface type means the base Java interface. This must be set before the options
        // are parsed, because propAsInteger logs under logFacility(), which reads m_interfaceType.
        if (interfaceType == null)
            m_interfaceType = MQ_BASE_JAVA_INTERFACE; 
        else
            m_interfaceType = interfaceType.intValue();

        // With no options hashtable, every optional setting stays null.
        if (extraProps != null) {
            // The caller's hashtable is kept as passed, not copied, so later changes to it show
            // through getOptions but not in the fields parsed below.
            m_extraProps = extraProps;
            // General options
            m_ccsid = propAsInteger(extraProps, "MQ_CCSID");
            // Option values must be Strings; any other type fails this cast with a
            // ClassCastException.
            m_sendExit = (String) extraProps.get("MQ_SENDEXIT");
            m_receiveExit = (String) extraProps.get("MQ_RECEIVEEXIT");
            m_securityExit = (String) extraProps.get("MQ_SECURITYEXIT");
            m_ccdtUrl = (String) extraProps.get("MQ_CCDTURL");
            m_sslCipherSuite = (String) extraProps.get("MQ_SSLCIPHERSUITE");
            m_sslPeerName = (String) extraProps.get("MQ_SSLPEERNAME");
            m_sslResetCount = propAsInteger(extraProps,"MQ_SSLRESETCOUNT");
            m_sslFipsRequired = propAsBoolean(extraProps,"MQ_SSLFIPSREQUIRED");
            m_sslCRL = (String) extraProps.get("MQ_SSLCRL");
			// The exit init data, broker and durable subscriber options are read only for the JMS
			// interfaces. For the base Java interface they stay null even when present in the
			// hashtable, though the setters can still set them.
			if (MQ_JMS_QUEUE_INTERFACE == m_interfaceType 
				|| MQ_JMS_TOPIC_INTERFACE == m_interfaceType
				|| MQ_JMS_UNIF_INTERFACE == m_interfaceType) {
                // JMS programming model options
				m_sendExitInit		= (String)extraProps.get("MQ_SENDEXITINIT");
				m_receiveExitInit	= (String)extraProps.get("MQ_RECEIVEEXITINIT");
				m_securityExitInit	= (String)extraProps.get("MQ_SECURITYEXITINIT");
				m_brokerConQ 		= (String)extraProps.get("MQ_BROKERCONTROLQUEUE");
				m_brokerPubQ 		= (String)extraProps.get("MQ_BROKERPUBQUEUE");
				m_brokerQMgr 		= (String)extraProps.get("MQ_BROKERQUEUEMANAGER");
				m_brokerSubQ 		= (String)extraProps.get("MQ_BROKERSUBQUEUE");
				m_jmsDurSubQ        = (String)extraProps.get(MgwConstants.LINK_OPT_MQJMS_DURSUBQ);				
				m_brokerVer 		= propAsInteger(extraProps, "MQ_BROKERVERSION");				
				m_pubAckInt 		= propAsInteger(extraProps, "MQ_PUBACKINTERVAL");
            }
        }
    }
    
    /**
     * Returns null when the option is absent or not a valid integer. A bad value is logged as
     * message 212 with the option name and does not stop the link from being built.
     */
    private Integer propAsInteger(Hashtable props, String name) {
        // convert string property to Integer object
        Integer value = null;
        String s = (String) props.get(name); 
        if (null != s) {
             try {
                // Parsing does not trim, so "1208" gives 1208 while " 1208" is rejected and yields
                // null.
                value = new Integer(s);
            }
             catch (NumberFormatException nfe) {
                 MgwLog.getMgwLogger().logMsgEx(logFacility(),212,name,nfe);
             }
        }
        return value;
    }
    
    /**
     * Returns null when absent. Only "true", in any letter case, gives TRUE; any other string,
     * such as "yes" or "1", gives FALSE.
     */
    private Boolean propAsBoolean(Hashtable props, String name) {
        // convert string property to Boolean object
        Boolean value = null;
        String s = (String) props.get(name); 
        if (null != s) {
            value = new Boolean(s);
        }
        return value;
    }
    
    /**
     * Allows setting queue manager
     */
    public void setQMgr(String qmgr) {
        m_qmgr = qmgr;
    }
    /**
     * Allows setting host name
     */
    public void setHost(String host) {
        m_host = host;
    }
    /**
     * Allows setting port
     */
    public void setPort(Integer port) {
        m_port = port;
    }
    /**
     * Allows setting channel
     */
    public void setChannel(String channel) {
        m_channel = channel;
    }
    /**
     * Allows setting CCSID
     */
    public void setCcsid(Integer ccsid) {
        m_ccsid = ccsid;
    }
    /**
     * Allows setting name of SendExit
     */
    public void setSendExit(String sendExit) {
        m_sendExit = sendExit;
    }
    /**
     * Allows setting name of ReceiveExit
     */
    public void setReceiveExit(String recvExit) {
        m_receiveExit = recvExit;
    }
    /**
     * Allows setting name of SecurityExit
     */
    public void setSecurityExit(String secExit) {
        m_securityExit = secExit;
    }

    /**
     * Returns name of queue manager
     */
    public String getQMgr() {
        return m_qmgr;
    }
    /**
     * Returns name of host
     */
    public String getHost() {
        return m_host;
    }
    /**
     * Returns port for MQSeries connection
     */
    public Integer getPort() {
        return m_port;
    }
    /**
     * Returns name of channel for MQSeries connection
     */
    public String getChannel() {
        return m_channel;
    }
    /**
     * Returns type of the used interface  
     * (MQ_BASE_JAVA_INTERFACE, MQ_JMS_QUEUE_INTERFACE, MQ_JMS_TOPIC_INTERFACE or MQ_JMS_UNIF_INTERFACE)
     */
    public int getInterfaceType() {
        return m_interfaceType;
    }

    /**
     * Returns CCSID used for MQSeries connection (corresponds to MQCCSID specification)
     */
    public Integer getCcsid() {
        return m_ccsid;
    }
    /**
     * Returns name of SendExit (may be null)
     */
    public String getSendExit() {
        return m_sendExit;
    }
    /**
     * Returns name of ReceiveExit (may be null)
     */
    public String getReceiveExit() {
        return m_receiveExit;
    }
    /**
     * Returns name of SecurityExit (may be null)
     */
    public String getSecurityExit() {
        return m_securityExit;
    }
    /**
     * Returns URL for client channel definition table (corresponds to MQCCDTURL specification)
     */
    public String getCcdtUrl() {
        return m_ccdtUrl;
    }
	
	/**
	 * Returns hashtable containing the link options passed at construction
	 * @return hashtable with property name as key and property value as value
	 */
	public Hashtable getOptions() {
		return m_extraProps;
	}


    /**
     * Allows setting name of Send Exit Init
     */
    public void setSendExitInit(String sendExitInit) {
        m_sendExitInit = sendExitInit;
    }
    /**
     * Allows setting name of Receive Exit Init
     */
    public void setReceiveExitInit(String recvExitInit) {
        m_receiveExitInit = recvExitInit;
    }
    /**
     * Allows setting name of Security Exit Init
     */
    public void setSecurityExitInit(String secExitInit) {
        m_securityExitInit = secExitInit;
    }

    /**
     * Returns name of Send Exit Init (may be null)
     */
    public String getSendExitInit() {
        return m_sendExitInit;
    }
    /**
     * Returns name of Receive Exit Init (may be null)
     */
    public String getReceiveExitInit() {
        return m_receiveExitInit;
    }
    /**
     * Returns name of Security Exit Init (may be null)
     */
    public String getSecurityExitInit() {
        return m_securityExitInit;
    }

   /**
     * Allows setting name of broker control queue
     */
    public void setBrokerControlQueue(String brokerConQ) {
        m_brokerConQ = brokerConQ;
    }
   /**
     * Allows setting name of broker publish queue
     */
    public void setBrokerPubQueue(String brokerPubQ) {
        m_brokerPubQ = brokerPubQ;
    }
   /**
     * Allows setting name of broker subscriber queue
     */
    public void setBrokerSubQueue(String brokerSubQ) {
        m_brokerSubQ = brokerSubQ;
    }
   /**
     * Allows setting name of broker queue manager  
     */
    public void setBrokerQueueManager(String brokerQMgr) {
        m_brokerQMgr = brokerQMgr;
    }
   /**
     * Allows setting broker version 
     */
    public void setBrokerVersion(Integer brokerVer) {
        m_brokerVer = brokerVer;
    }
    /**
     * Allows setting name of JMS durable subscriber queue
     */
    public void setJmsDurSubQueue(String jmsDurSubQ) {
        m_jmsDurSubQ = jmsDurSubQ;
    }
    
    /**
     * Allows setting publication acknowledge interval 
     */
    public void setPubAckInterval(Integer pubAckInt) {
        m_pubAckInt = pubAckInt;
    }

  /**
     * Returns name of broker control queue (may be null)
     */
    public String getBrokerControlQueue() {
        return m_brokerConQ;
    }
  /**
     * Returns name of broker publish queue (may be null)
     */
    public String getBrokerPubQueue() {
        return m_brokerPubQ;
    }
  /**
     * Returns name of broker subscriber queue (may be null)
     */
    public String getBrokerSubQueue() {
        return m_brokerSubQ;
    }
  /**
     * Returns name of broker queue manager (may be null)
     */
    public String getBrokerQueueManager() {
        return m_brokerQMgr;
    }
   /**
     * Returns broker version  
     */
    public Integer getBrokerVersion() {
        return m_brokerVer;
    }
    
    /**
     * Returns publication acknowledge interval 
     */
    public Integer getPubAckInterval() {
        return m_pubAckInt;
    }
    
    /**
     * Returns name of JMS durable subscriber queue  (may be null)
     */
    public String getJmsDurSubQueue() {
        return m_jmsDurSubQ;
    }

    /**
     * Returns name of cipher suite for SSL connection (corresponds to MQCD SSLCipherSuite specification)
     */
    public String getSslCipherSuite() {
        return m_sslCipherSuite;
    }

    /**
     * Returns peer name for SSL connection (corresponds to MQCD SSLPeerName specification)
     */
    public String getSslPeerName() {
        return m_sslPeerName;
    }
    
    /**
     * Returns number of bytes sent until the secret key for SSL is renegotiated  (corresponds to MQCD SSLResetCount specification)
     */
    public Integer getSslResetCount() {
        return m_sslResetCount;
    }

    /**
     * Returns flag whether FIPS is required  (corresponds to MQCD SSLFipsRequired specification)
     */
    public Boolean getSslFipsRequired() {
        return m_sslFipsRequired;
    }
    /**
     * Returns Certificate Revocation List setting
     * (may be null)
     */
    public String getSslCRL() {
        return m_sslCRL;
    }    
    
  // ***********************************************************************************************
  //    Methods required in class MsgLinkParamsNFactory

    @Override
    public MsgLink createMsgLink(int driverActiveAsyncs) {
    	// JMS interface types get the JMS link implementation and log under "MQJMS"; all other
    	// values get MQLink under "MQD". Keep this test in step with logFacility.
    	if (MQ_JMS_QUEUE_INTERFACE == m_interfaceType 
    		|| MQ_JMS_TOPIC_INTERFACE == m_interfaceType
    		|| MQ_JMS_UNIF_INTERFACE == m_interfaceType) {
            MgwLog.getMgwLogger().log("MQJMS", msgLinkDescription(false));
            return new MQJmsLink(this, driverActiveAsyncs);
        }
        else {
	        MgwLog.getMgwLogger().log("MQD", msgLinkDescription(false));
	    	return new MQLink(this, driverActiveAsyncs);
        }
    }

    // Returns string for logging link creation or alteration
    @Override
    public String msgLinkDescription(boolean alter) {

        String msg;
        // Message 31 is used to describe a new link and message 32 an altered link. Message 34
        // supplies the pattern for the argument list below.
        if (!alter)
            msg = MgwLog.getMgwLogger().getMsg(31, "MQSeries");
        else
            msg = MgwLog.getMgwLogger().getMsg(32, "MQSeries");
        msg += "\n" + MgwLog.getMgwLogger().getMsg(34);
        String itf;
        if (m_interfaceType == MQ_JMS_QUEUE_INTERFACE)
        	itf = "JMS Queue interface";
        else if (m_interfaceType == MQ_JMS_TOPIC_INTERFACE)
        	itf = "JMS Topic interface";
        else if (m_interfaceType == MQ_JMS_UNIF_INTERFACE)
        	itf = "JMS unified interface";
        else
        	itf = "Base Java interface";
        // The argument order must match the placeholders of message 34. Null optional values are
        // replaced with "" so MessageFormat does not print "null". The port is turned into a
        // String first so that MessageFormat does not format it as a locale number; for example,
        // 1414 would otherwise appear as "1,414". The connection count is passed as a number and
        // is formatted that way.
        Object[] args = { getName(), itf, 
            m_qmgr, MgwUtil.nvl(m_channel, ""), MgwUtil.nvl(m_host, ""), 
            MgwUtil.nvl(m_port, "").toString(),MgwUtil.nvl(getUser(), ""), 
            MgwUtil.nvl(getCcdtUrl(), ""), MgwUtil.nvl(getSslCipherSuite(),""),
            new Integer(getConns()), MgwUtil.nvl(getInboundLogQ(), ""),
            MgwUtil.nvl(getOutboundLogQ(), "") };
            
        return MessageFormat.format(msg, args);
    }
    
    /**
     * Return the log facility for log message - "MQD" or "MQJMS" depending on the interface type.
     *  
     */
    private String logFacility() {
        // This uses the same classification as createMsgLink, so parse errors are logged under the
        // facility of the link that will be built.
        if (m_interfaceType == MQ_JMS_QUEUE_INTERFACE 
                || m_interfaceType == MQ_JMS_TOPIC_INTERFACE
                || m_interfaceType == MQ_JMS_UNIF_INTERFACE)
                return "MQJMS";
            else
                return "MQD";
    }
}
