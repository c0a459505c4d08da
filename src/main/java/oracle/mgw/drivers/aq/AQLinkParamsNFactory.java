package oracle.mgw.drivers.aq;

import java.text.MessageFormat;
import java.util.Hashtable;

import oracle.mgw.common.DBParams;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.drivers.aq.jms.AQJmsLink;

/**
 * Holds parameters for an AQLink.
 * Each Factory instance holds parameters which are needed to create AQLinks.
 * AQ link parameters are initialized from DB parameters or foreign link
 * properties at Factory creation time.
 */
public class AQLinkParamsNFactory extends MsgLinkParamsNFactory
{
  /** Link types */
  public static final int NATIVE_LINK = 1;
  /** JMS Link type (AQ JMS with un-ified doamin) */
  public static final int JMS_UNIFIED_LINK = 2;
  /** JMS Link type (JMS queue domain) */
  public static final int JMS_QUEUE_LINK = 3;
  /** JMS Link type (JMS topic domain) */
  public static final int JMS_TOPIC_LINK = 4;
  //
  private static final String AQ_LINK_NAME = "oracleMgwAq";
  private static final String AQ_JMS_LINK_NAME = "oracleMgwAqJms";
  // AQ native and JMS Link log queue names
  private static final String NATIVE_IN_LOGQ = "SYS.MGW_RECV_LOG";
  private static final String NATIVE_OUT_LOGQ = "SYS.MGW_SEND_LOG";
  private static final String JMS_IN_LOGQ = "SYS.MGW_JMS_RECV_LOG";
  private static final String JMS_OUT_LOGQ = "SYS.MGW_JMS_SEND_LOG";
  // prefix of auto-generated AQ Link log queue names
  private static final String NATIVE_IN_LOGQ_PREFIX = "SYS.MGW_ILOG_";
  private static final String NATIVE_OUT_LOGQ_PREFIX = "SYS.MGW_OLOG_";
  private static final String JMS_IN_LOGQ_PREFIX = "SYS.MGW_JILOG_";
  private static final String JMS_OUT_LOGQ_PREFIX = "SYS.MGW_JOLOG_";
  
  // AQ agent name
  private String m_agentName;
  // database name, whose type must be specified by connType: may be TNS or JDBC URL
  private String m_database;
  // use OCI or thin database connections for this link?
  private int m_connType;
  // native or JMS link?
  private int m_linkType;
  // link descriptors are for a foreign AQ link? 
  private boolean m_foreignLink = false;
  // foreign link attribute AQ_LOG_TOPIC given? (applies for AQ JMS links only)
  private boolean m_logTopic = false;
  // place to hold the OCIPool parameters
  private OCIPoolHolder m_ociPoolHolder;

  /**
   * Create LinkParams factory from native DB parameters of an AQ DB connection.
   * @param agentName Name of the AQ server ("agent")
   * @param dbParams DB connection parameters
   * @param maxConns max connections for this AQ DB connection
   * @param linkType one of  {@link #NATIVE_LINK}, {@link #JMS_UNIFIED_LINK}, 
   *                         {@link #JMS_QUEUE_LINK}, {@link #JMS_TOPIC_LINK} 
   * @param ociPoolHolder on request OCI Connection pool parameters. May be null 
   *        if not used.
   */
  public AQLinkParamsNFactory(String agentName, DBParams dbParams, int maxConns, int linkType,
                              OCIPoolHolder ociPoolHolder)
  {
    // super must run first, so it always gets the native name and log queues. JMS links overwrite
    // these in initJmsLinkParams. propLogQueue is static because it runs before the instance
    // exists.
    super(AQ_LINK_NAME, AQ_LINK_NAME, dbParams.getUserName(), dbParams.getPassword(),
          maxConns, propLogQueue(agentName, true, true), propLogQueue(agentName, false, true));
    m_agentName = agentName;
    m_database = dbParams.getDatabase();
    m_connType = dbParams.getConnType();
    m_linkType = linkType;
    m_foreignLink = false;
    m_logTopic = false; // only foreign AQ JMS links allow configure LOG_TOPIC
    m_ociPoolHolder = ociPoolHolder;
    // Must follow the m_agentName and m_linkType assignments, since both isJMSLink and
    // initJmsLinkParams read them.
    if (isJMSLink())
      initJmsLinkParams();
  }
  
  /**
   * Create LinkParams factory for a foreign AQ link.
   * @param agentName AQ agent name (gives foreign AQ Link context)
   * @param guid unique identifer of AQ foreign Link
   * @param linkName AQ Link name
   * @param user AQ native DB User
   * @param password AQ native DB password
   * @param maxConns max JDBC Connections that can be used for this link/service
   * @param inboundLogQ qualified name of inbound log queue
   * @param outboundLogQ qualified name of the outbound log queue
   * @param extraProps further native DB related link properties for the foreign AQ link:
   * <ul>
   * <li>key "AQ_DATABASE" tells qualified db spec</li>
   * <li>key "AQ_DBCONN_TYPE" tells DB connection type [oci, thin]</li>
   * <li>key "AQ_LINK_TYPE" tells link type [native, jms, jms-unified, jms-queue, jms-topic]</li>
   * <li>key "AQ_LOG_TOPIC" if true: log to a topic (JMS unified links only)</li>
   * </ul>
   */
  public AQLinkParamsNFactory(String agentName, String guid, String linkName, String user, String password,
                          int maxConns, String inboundLogQ, String outboundLogQ, Hashtable extraProps)
  {
    // Unlike the local constructor, this one never replaces name or log queues for JMS types; the
    // caller's values are kept as given.
    super(guid, linkName, user, password, maxConns, inboundLogQ, outboundLogQ);
    m_foreignLink = true;
    m_agentName = agentName;
    m_database = null;
    m_connType = DBParams.CONN_TYPE_OCI;                      // OCI, default for foreign links
    m_linkType = NATIVE_LINK;            // default for foreign links
    m_logTopic = false;                  // only foreign AQ JMS links allow configure LOG_TOPIC
    m_ociPoolHolder = null;              // no OCI pool for foreign links
    if (null != extraProps)
    {
      // set members where extra-props contains values, otherwise keep initially set default values
      m_database = (String)extraProps.get("AQ_DATABASE");
      // AQ_DATABASE is taken as is, so a missing key leaves m_database null. Connection type
      // matching ignores case, and unrecognised values keep OCI.
      String s = (String)extraProps.get("AQ_DBCONN_TYPE");
      if (null != s)
      {
        s = s.toLowerCase();
        if (s.equals("oci"))
          m_connType = DBParams.CONN_TYPE_OCI;
        else if (s.equals("thin"))
          m_connType = DBParams.CONN_TYPE_THIN;
      }
      s = (String)extraProps.get("AQ_LINK_TYPE");
      if (null != s)
      {
        // "jms" is an alias for "jms-unified". Unrecognised values keep NATIVE_LINK.
        s = s.toLowerCase();
        if (s.equals("native"))
          m_linkType = NATIVE_LINK;
        else if (s.equals("jms") || s.equals("jms-unified"))  
          m_linkType = JMS_UNIFIED_LINK;
        else if (s.equals("jms-queue"))
          m_linkType = JMS_QUEUE_LINK;
        else if (s.equals("jms-topic"))
          m_linkType = JMS_TOPIC_LINK;
      }
      // Topic links always log to a topic. Unified links log to one only if AQ_LOG_TOPIC equals
      // "true" in any case. Native and queue links never do.
      m_logTopic = false;
      if (JMS_TOPIC_LINK == m_linkType)
      {
        m_logTopic = true;
      }
      else if (JMS_UNIFIED_LINK == m_linkType)
      {
        s = (String)extraProps.get("AQ_LOG_TOPIC");
        if (null != s)
          m_logTopic = s.equalsIgnoreCase("true");
      }
    }
  }
  
  /**
   * Creates an AQLink instance based on this parameter instance without
   * an AQLinkMgr instance (as needed for foreign AQ links).
   * For local (non-foreign AQ links) the AQLinkMgr instance should be used.
   * @param maxThreads max thread workers for this link
   * @return AQLink or AQJmsLink
   * @see #createMsgLink(AQLinkMgr, int) 
   */
  @Override
  public MsgLink createMsgLink(int maxThreads)
  {
    // Foreign links have no manager, so the link is created with a null AQLinkMgr.
    return createLink(null, maxThreads);
  }
  
  /**
   * Creates an AQLink instance based on this parameter instance. 
   * Depending on the link type, a native AQ or an AQ JMS link is created.
   * @param linkMgr AQ Link manager, that manages the AQLink to create
   * @param maxThreads max thread workers for this link
   * @return AQLink or AQJmsLink for this AQ Agent
   * @see #createMsgLink(int)
   */
  public MsgLink createMsgLink(AQLinkMgr linkMgr, int maxThreads)
  {
    return createLink(linkMgr, maxThreads);
  }
  
  private MsgLink createLink(AQLinkMgr linkMgr, int maxThreads)
  {
    MsgLink msgLink = null;

    // Unified, queue and topic types all produce an AQJmsLink; every other type produces an
    // AQLink.
    if (isJMSLink())
    {
      MgwLog.getLogger().log("AQJMS", msgLinkDescription(false));
      msgLink = new AQJmsLink(linkMgr, this, maxThreads);
    }
    else
    {
      MgwLog.getLogger().log("AQN", msgLinkDescription(false));
      msgLink = new AQLink(linkMgr, this, maxThreads);
    }
    return msgLink;
  }

  /**
   * Describe the link parameters for logging.
   * @param alterLink true: description of an altered link, false: of a new link
   * @return link description
   */
  @Override
  public String msgLinkDescription(boolean alterLink)
  {
    MgwLog logger = MgwLog.getMgwLogger();
    // map type to name
    String linkType = "";
    // An unknown link type or connection type is shown as an empty string.
    switch (m_linkType)
    {
      case NATIVE_LINK:
        linkType = "native";
        break;
      case JMS_UNIFIED_LINK:
        linkType = "JMS";
        break;
      case JMS_QUEUE_LINK:
        linkType = "JMS Queue";
        break;
      case JMS_TOPIC_LINK:
        linkType = "JMS Topic";
        break;  
    }
     String connType = "";
    switch (m_connType)
    {
      case DBParams.CONN_TYPE_OCI:
        connType = "JDBC OCI";
        break;
      case DBParams.CONN_TYPE_THIN:
        connType = "JDBC Thin";
        break;   
    }
    // nvl keeps nulls out of MessageFormat. The order of these eight values must match the
    // placeholders {0} to {7} of the info message.
    Object[] args = new Object[] {
      MgwUtil.nvl(getName(), ""), linkType, 
      MgwUtil.nvl(getDatabase(), ""), MgwUtil.nvl(getUser(), ""),
      connType, String.valueOf(getConns()),
      MgwUtil.nvl(getInboundLogQ(), ""),MgwUtil.nvl(getOutboundLogQ(), "")
    };
    int hdrCode = 
      (alterLink ? 32 : 31);
    String info = logger.getMsg(33);
    StringBuffer sb = new StringBuffer(500);
    sb.append( logger.getMsg(hdrCode, "AQ") )
      .append("\n")
      .append( MessageFormat.format(info, args) );
    return sb.toString();
  }
  
  public String getAgentName() {
    return m_agentName;
  }
  
  public String getDatabase() {
    return m_database;
  }
  
  public int getConnType() {
    return m_connType;
  }

  public int getLinkType() {
    return m_linkType;
  }
  
  public OCIPoolHolder getOCIPoolHolder() {
    return m_ociPoolHolder;
  }
  
  /**
   * For AQ JMS links the foreign link attribute AQ_LOG_TOPIC expressing
   * log to topic, for AQ native always false 
   * @return true: can log to topic
   */
  public boolean isLogTopic()
  {
    return m_logTopic;
  }
  
  /**
   * Is a foreign AQ link
   * @return true: foreign AQ link, false: local AQ link
   */
  public boolean isForeignLink()
  {
    return m_foreignLink;
  }
  
  /**
   * Is this an JMS link?
   * @return true: is JMS Link - use AQJmsLink, false: is native AQLink
   */
  public boolean isJMSLink()
  {
    // Any value other than the three JMS types, including unknown ones, is treated as native.
    return (JMS_UNIFIED_LINK==m_linkType || JMS_QUEUE_LINK==m_linkType || JMS_TOPIC_LINK==m_linkType);
  }
  
  /**
   * Mark this AQ Link as foreign or local
   * @param isForeign indicates foreign AQ Link
   */
  public void setForeignLink(boolean isForeign)
  {
    m_foreignLink = isForeign;
  }
  
  /**
   * Initialize the MsgLinkParams instance for AQ JMS Link.
   */
  private void initJmsLinkParams()
  {
    // modify heritable MsgLinkParams elements to reflect JMS
    link_guid = AQ_JMS_LINK_NAME;
    // Together with link_guid, this gives the JMS link a name different from the native link's,
    // which getLinkByName and alterLink rely on.
    link_name = AQ_JMS_LINK_NAME;
    link_inboundLogQ = propLogQueue(m_agentName, true, false);
    link_outboundLogQ = propLogQueue(m_agentName, false, false);
  }
  
  /**
   * Generate the log queue name.
   * For the default agent the standard queue name, otherwise
   * a prefix followed by the agent name.
   * @param agentName AQ agent name
   * @param inbound true inbound log queue, false outbound log queue
   * @param native_ true native log queue, false JMS log queue
   * @return agent-based or standard queue name
   */
  private static String propLogQueue(String agentName, boolean inbound, 
                                     boolean native_)
  {
    String name = null;
    // The default agent uses the fixed SYS queue names. For any other agent, for example AGENT2,
    // the native inbound queue becomes SYS.MGW_ILOG_AGENT2.
    boolean defAgent = MgwUtil.isDefaultAgentName(agentName);
    if (native_)
    {
      if (inbound)
        name = (defAgent ? NATIVE_IN_LOGQ : NATIVE_IN_LOGQ_PREFIX+agentName);
      else
        name = (defAgent ? NATIVE_OUT_LOGQ : NATIVE_OUT_LOGQ_PREFIX+agentName);
    }
    else
    {
      if (inbound)
        name = (defAgent ? JMS_IN_LOGQ : JMS_IN_LOGQ_PREFIX+agentName);
      else
        name = (defAgent ? JMS_OUT_LOGQ : JMS_OUT_LOGQ_PREFIX+agentName);
    } 
    return name;
  }
}
