package oracle.mgw.drivers.aq;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.mgw.common.ApiTrace;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.BaseLink;

/**
 * This class is responsible for creating and maintaining Native and JMS links
 * of an AQ agent. It has the following responsibilities:
 * <ul>
 * <li>Create or reuse existing Native or JMS link instances</li>
 * <li>Act as the proxy for Link operations (getLink, linkClose{@link MsgLink#close() }, 
 * events {@link MsgLink#handleEvent(oracle.mgw.common.Event) })</li>
 * <li>Shut all links down upon request.</li>
 * </ul>
 */
public class AQLinkMgr implements EventHandler
{
  public static final String CLASS_PREFIX = "AQLinkMgr.";
  public static final String FACILITY = "AQLM";
  /** info logging component */
  public static final int COMPONENT = MgwLog.AQLINKMGR;
  //
  /** info logger */
  private Trace m_tracer =
    new Trace(MgwLog.getMgwLogger(), COMPONENT, FACILITY, "AQLinkMgr");
  /** API tracer */
  private ApiTrace m_apiTracer =
    new ApiTrace(m_tracer, 0, 3, 1, 3);
  // data members
  /** AQ agent name */
  private String m_agentName;
  /** database parameters */
  private DBParams m_dbParams;
  /** max concurrent connections the JDBC connection pool */
  private int m_maxConns;
  /** max. message processing threads (provides input parms. for sizing OCI pool) */
  private int m_maxThreads;
  /** use OCI connection pool for AQ outbound operations */
  private boolean m_useOCIPool;
  /** manages the OCI connection pool */
  private OCIPoolHolder m_ociPoolHolder;
  /** native AQ link */
  private MsgLink m_nativeLink;
  /** JMS AQ link */
  private MsgLink m_jmsLink;
  
  /**
   * Create a Link manager instance for the specified AQ agent. 
   * The link manager instance will create AQ message-domain Link instances for this agent on
   * request (getLink) based on the database parameters it is provided with.
   * @param agentName AQ agent name
   * @param dbParams database parameters (JDBC)
   * @param maxConns max concurrent connections the JDBC connection pool
   * @param maxThreads max number of message processing threads for this link
   */
  public AQLinkMgr(String agentName, DBParams dbParams, int maxConns, int maxThreads)
  {
    m_agentName = agentName;
    m_dbParams = dbParams;
    // in AQ, gateway worker threads will dominate JDBC pool requirements
    m_maxThreads = maxThreads;
    // alterLink_maxConns applies the same rule, so m_maxConns follows m_maxThreads for the life of
    // this manager.
    m_maxConns = maxThreads; 
    //
    m_nativeLink = null;
    m_jmsLink = null;
    // Read once per manager; makeOCIPoolHolder and alterLink_dbParams use this value later without
    // checking the property again.
    m_useOCIPool = MgwUtil.getBoolProperty("oracle.mgw.aq_use_ociconnpool", true);
    // Must stay after m_dbParams, m_maxThreads and m_useOCIPool are set, because makeOCIPoolHolder
    // reads all three. It yields null unless pooling is on and the connection type is OCI.
    m_ociPoolHolder = makeOCIPoolHolder();
  }
  
  /**
   * Get an AQ native link instance. 
   * Each AQ agent has at most one AQ native link and one JMS link instance.
   * They are therefore created on request. 
   * @return AQ native link
   */
  public synchronized MsgLink getNativeLink()
  {
    String methodName = CLASS_PREFIX+"getNativeLink";
    m_apiTracer.methodEntry(methodName);
    boolean newLink = false;
    
    // Creation is lazy and synchronized, so each manager holds at most one native link. Once
    // linkClose has cleared the field, the next call creates a fresh link.
    if (null==m_nativeLink)
    {
      // there is no native link instance yet - create one
      AQLinkParamsNFactory nativeLP = new AQLinkParamsNFactory(
        m_agentName, m_dbParams, m_maxConns, AQLinkParamsNFactory.NATIVE_LINK, m_ociPoolHolder);
      // The link is given this manager, so it can reach back, for example through linkClose, when
      // it terminates.
      m_nativeLink = nativeLP.createMsgLink(this, m_maxThreads);
      newLink = true;
    }
    if (m_apiTracer.isTraceExit()) m_apiTracer.methodExit(methodName, "created="+newLink);
    return m_nativeLink;
  }
  
  /**
   * Get an AQ JMS link instance. 
   * Each AQ agent has at most one AQ native link and one JMS link instance.
   * They are therefore created on request. 
   * @return AQ JMS link
   */
  public synchronized MsgLink getJmsLink()
  {
    String methodName = CLASS_PREFIX+"getJmsLink";
    m_apiTracer.methodEntry(methodName);
    boolean newLink = false;
    
    // Same lazy, single-instance rule as getNativeLink, applied to the JMS link.
    if (null==m_jmsLink)
    {
      // there is no JMS link instance yet - create one
      AQLinkParamsNFactory jmsLP = new AQLinkParamsNFactory(
        m_agentName, m_dbParams, m_maxConns, AQLinkParamsNFactory.JMS_UNIFIED_LINK, m_ociPoolHolder);
      m_jmsLink = jmsLP.createMsgLink(this, m_maxThreads);
      newLink = true;
    }
    if (m_apiTracer.isTraceExit()) m_apiTracer.methodExit(methodName, "created="+newLink);
    return m_jmsLink;
  }

  /**
   * Get an existing AQ link by a given name if found.
   * @param name AQ link name
   * @return MsgLink (null if link not found)
   */
  public synchronized MsgLink getLinkByName(String name)
  {
    String methodName = CLASS_PREFIX+"getLinkByName";
    m_apiTracer.methodEntry(methodName, name);
    MsgLink msgLink = null;
    
    // The native link is checked first. A null name, or a link that has not been created yet,
    // never matches, so the result is null.
    if (isLinkNameMatch(name, m_nativeLink))
      msgLink = m_nativeLink;
    else if (isLinkNameMatch(name, m_jmsLink))
      msgLink = m_jmsLink;
    if (m_apiTracer.isTraceExit()) m_apiTracer.methodExit(methodName, "found="+(null!=msgLink));
    return msgLink;
  }
  
  private boolean isLinkNameMatch(String name, MsgLink link)
  {
    boolean isMatch = false;
    // A missing link or a null name counts as no match rather than throwing.
    if ((null!=link) && (null!=name))
      isMatch = name.equals( link.getLinkParamsNFactory().getName() );
    return isMatch;
  }

  /**
   * Close all AQ Links of this AQ agent.
   */
  public synchronized void closeLinks()
  {
    String methodName = CLASS_PREFIX+"closeLinks";
    m_apiTracer.methodEntry(methodName);
    
    // The fields are not cleared here; only linkClose drops a reference. If close() calls
    // linkClose on this thread, the reentrant monitor lets it through.
    MsgLink msgLink = m_nativeLink;
    if (null != msgLink)
      msgLink.close();
    msgLink = m_jmsLink;
    if (null != msgLink)
      msgLink.close();
    m_apiTracer.methodExit(methodName);
  }
  
  /**
   * Notify the AQ Link Manager about the termination ("close") of a specific AQ link.
   * When a link terminates, AQLinkMgr discards its internal reference to it.
   * @param msgLink AQ Link
   */
  public synchronized void linkClose(MsgLink msgLink)
  {
    String methodName = CLASS_PREFIX+"linkClose";
    AQLinkParamsNFactory linkParams = 
      (AQLinkParamsNFactory) msgLink.getLinkParamsNFactory();
    String linkName = linkParams.getName();
    //
    m_apiTracer.methodEntry(methodName, linkName);
    
    // Identity is compared so that a link closing late cannot clear a newer link of the same type
    // created after it.
    if (linkParams.isJMSLink())
    {
      // JMS Link
      if (msgLink == m_jmsLink) 
        m_jmsLink = null;
    }
    else
    {
      // native Link
      if (msgLink == m_nativeLink)
        m_nativeLink = null;
    }
    m_apiTracer.methodExit(methodName, linkName);
  }
  
  /**
   * AQLinkMgr is responsible to broadcast relevant Events to 1..2 possible Links
   * of an AQ agent ({@link #getNativeLink()}, {@link #getJmsLink()}).
   * @param event runtime Event
   * @see oracle.mgw.common.Event
   */
  @Override
  public synchronized void handleEvent(Event event)
  {
    String methodName = CLASS_PREFIX+"handleEvent";
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(methodName, event.trcString());
    
    // setJVMProp events are handled here and are never forwarded to the links.
    if (event.isEventName("setJVMProp"))
      setJVMProperties(event);
    else
      sendEventToLinks(event);
    //
    m_apiTracer.methodExit(methodName);
  }
  
  /**
   * Handle setJVMProp event
   * @param event
   */
  private void setJVMProperties(Event event)
  {
    String methodName = CLASS_PREFIX+"setJVMProperties";
    // The event data must be a Hashtable of String keys to String values; any other entry type
    // throws ClassCastException. Null data does nothing. The properties are JVM-wide, not per
    // agent.
    Hashtable ht = (Hashtable)event.getEventData();
    if (null != ht)
    {
      Properties prop = System.getProperties();
      Enumeration en = ht.keys();
      while (en.hasMoreElements())
      {
        String key = (String) en.nextElement();
        prop.setProperty(key, (String)ht.get(key));
      }
      if (m_apiTracer.isTraceEntry(3))
        m_apiTracer.trace(methodName, "JVM properties added:\n"+ht.toString(), 3);
    }
  }
  
  /**
   * Send an Event to the internal Link instances created for this agent.
   * @param event Event
   */
  private void sendEventToLinks(Event event)
  {
    // The native link receives the event first, then the JMS link. A link that has not been
    // created gets nothing.
    MsgLink msgLink = m_nativeLink;
    if (null != msgLink)
      msgLink.handleEvent(event);
    msgLink = m_jmsLink;
    if (null != msgLink)
      msgLink.handleEvent(event);
  }

  /**
   * Act as a proxy to set new database connection parameters.
   * @param dbParams new database connection parameters
   */
  public synchronized void alterLink_dbParams(DBParams dbParams)
  {
    String methodName = CLASS_PREFIX+"alterLink_dbParams";
    m_apiTracer.methodEntry(methodName);
    
    // Zero means no relevant DBParams field changed, so the links and the OCI pool holder stay
    // untouched.
    int alterWhat = alterCompare_dbParams(m_dbParams, dbParams);
    if (0 != alterWhat)
    {
      // OCI pool changed
      if (m_useOCIPool)
        alterWhat |= AQBaseLink.ALTER_OCI_POOL;
      
      // m_dbParams must be replaced before makeOCIPoolHolder reads it, and both before
      // alterAllLinks builds new params from them. The new holder is null if the type is now thin
      // or creation failed.
      m_dbParams = dbParams;
      m_ociPoolHolder = makeOCIPoolHolder();
      alterAllLinks(alterWhat);
    }
    m_apiTracer.methodExit(methodName);
  }
  
  /**
   * Act as a proxy to set new max. link connections (JDBC based).
   * The connection count is always derived from the max. thread count.
   * @param maxConns max. link connections (JDBC based)
   */
  public synchronized void alterLink_maxConns(int maxConns)
  {
    String methodName = CLASS_PREFIX+"alterLink_maxConns";
    m_apiTracer.methodEntry(methodName);
    
    int alterWhat = 0;
    maxConns = m_maxThreads;
    if (maxConns != m_maxConns)
    {
      // max connections changed
      alterWhat = BaseLink.ALTER_MAX_CONNS;
      m_maxConns = maxConns;
      alterAllLinks(alterWhat);
    }
    m_apiTracer.methodExit(methodName);
  }
  
  /**
   * Alter the Native and JMS links.
   * @param alterWhat alter flags
   */
  private void alterAllLinks(int alterWhat)
  {
    // Links not yet created are skipped; they pick up the current settings when they are first
    // created.
    alterLink(m_nativeLink, alterWhat);
    alterLink(m_jmsLink, alterWhat);
  }
  
  /**
   * Alter an AQ link if created
   * @param msgLink
   * @param alterWhat flags to tell what part of LinkParams are affected
   */
  private void alterLink(MsgLink msgLink, int alterWhat)
  {
    String methodName = CLASS_PREFIX+"alterLink";
    if (null != msgLink)
    {
      // The new params keep the old link type, and so the old link name. Database, connections and
      // pool holder come from this manager's current state.
      AQLinkParamsNFactory oldLP = 
        (AQLinkParamsNFactory)msgLink.getLinkParamsNFactory();
      m_apiTracer.trace(methodName, oldLP.getName(), 1);
      // make new LinkParams and call alterLinkParams
      AQLinkParamsNFactory newLP =
        new AQLinkParamsNFactory(
          m_agentName, m_dbParams, m_maxConns, oldLP.getLinkType(), m_ociPoolHolder);
      ((AQBaseLink)msgLink).alterLinkParams(newLP, alterWhat);
    }
  }
  
  /**
   * Prepare a flag that tells which part of DBParams has changed
   * (1: user, 2: password, 0x100: database or connection type).
   * @param oldParams original DB parameters
   * @param newParams new DB parameters
   * @return flags
   */
  private int alterCompare_dbParams(DBParams oldParams, DBParams newParams)
  {
    int flags = 0;
    
    // Flags accumulate; for example, a change of both user and password yields ALTER_USERNAME |
    // ALTER_PASSWORD.
    if (! MgwUtil.isEqual(oldParams.getUserName(), newParams.getUserName(), true))
      flags |= BaseLink.ALTER_USERNAME;
    if (! MgwUtil.isEqual(oldParams.getPassword(), newParams.getPassword(), true))
      flags |= BaseLink.ALTER_PASSWORD;
    if (! MgwUtil.isEqual(oldParams.getDatabase(), newParams.getDatabase(), true))
      flags |= AQBaseLink.ALTER_DATABASE;
    // A switch between OCI and thin is reported with the same flag as a database change.
    if (oldParams.getConnType() != newParams.getConnType())
      flags |= AQBaseLink.ALTER_DATABASE;
    /* max connections are not part of DBParams and are altered
     * separately by alterLink_maxConns
     */
    return flags;
  }
  
  /**
   * Create an OCI pool holder for later setting up an OCI pool
   * (only for OCI connections when OCI pooling is enabled)
   * @return OCI pool holder
   */
  private OCIPoolHolder makeOCIPoolHolder()
  {
    OCIPoolHolder ociPH = null;

    // A holder exists only for OCI connections with pooling enabled; otherwise links receive null.
    if (m_useOCIPool && DBParams.CONN_TYPE_OCI == m_dbParams.getConnType())
    {
      try {
        ociPH = new OCIPoolHolder(m_dbParams, ociPoolMaxLimit(m_maxThreads), m_tracer);
      }
      catch (GatewayException gwE) {
        // A failure is logged and not rethrown. The method then returns null, and links get no OCI
        // pool.
        m_tracer.exception(gwE);
      }
      
    }
    return ociPH;
  }

  /**
   * Calculate an update OCI pool limit and update the OCI pool,
   * if OCI pool is available
   */
  private void updateOCIPoolLimit()
  {
    if (null != m_ociPoolHolder)
      try {
        m_ociPoolHolder.setMaxLimit(ociPoolMaxLimit(m_maxThreads));
      } catch (GatewayException gwE) {
        m_tracer.exception(gwE);
      }
  }
  
  /**
   * Calculate max OCI pool limit, which is the number of threads plus 
   * a small amount of reserved connections (at most 15).
   * @return max limit for OCI pool
   */
  private int ociPoolMaxLimit(int maxThreads)
  {
    String methodName = CLASS_PREFIX + "ociPoolMaxLimit";
    // The configured reserve is capped at 15, and at least one thread is added. For example,
    // reserve 5 and 10 threads gives 15; reserve 40 and 0 threads gives 16.
    int maxLimit = 
      Math.min(15, 
               MgwUtil.getIntProperty("oracle.mgw.aq_ociconnpool_max_limit", MgwConstants.DEFAULT_AQ_OCICONNPOOL_MAX_LIMIT));
    maxLimit += Math.max(1, maxThreads);
    m_apiTracer.trace(methodName, String.valueOf(maxLimit), 3);
    return maxLimit;
  }
}
