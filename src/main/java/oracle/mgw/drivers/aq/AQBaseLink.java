package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleOCIConnectionPool;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.drivers.BaseLink;

/**
 * Base class for the Oracle Advanced Queuing driver. Forms the abstract parent of the local and
 * foreign link implementations. Provides functionality common to both local and foreign links.
 */
public abstract class AQBaseLink extends BaseLink
{
  public static final String CLASS_PREFIX = "AQBaseLink.";

  // AQ specific constants for 'alterLink'
  public static final int ALTER_DATABASE = 1 << 8;
  /**
   * Bits 8 and 9 (256 and 512) are OR-ed into the same mask as the inherited ALTER_ flags such as
   * ALTER_USERNAME, so they must stay distinct from every inherited flag value.
   */
  public static final int ALTER_OCI_POOL = 1 << 9;

  protected AQLinkMgr m_linkMgr;

  /** Holder instance for reuse of a shared OracleOCIConnectionPool */
  private OCIPoolHolder m_ociPoolHolder;
  /**
   * Reference to a shared OCI connection pool. Is only non-NULL if the link parameters provide an
   * OCIPoolHolder instance.
   */
  private OracleOCIConnectionPool m_ociPool;

  /**
   * Constructor for subclasses.
   * 
   * @param linkMgr sending instance
   * @param params link parameters
   * @param maxThreads configured max number of threads
   * @param component tracer component ID
   * @param facility tracer facility
   */
  protected AQBaseLink(AQLinkMgr linkMgr,
                       AQLinkParamsNFactory params,
                       int maxThreads,
                       int component,
                       String facility)
  {
    // params must not be null, because isForeignLink() is called on it before any field is set.
    super(params, maxThreads, params.isForeignLink(), component, facility);
    m_linkMgr = linkMgr;
    m_ociPoolHolder = null;
    m_ociPool = null;
  }

  /**
   * The composite link parameter set which contains the AQ specific extension parameters (DB
   * alias).
   * 
   * @return link parameters
   */
  public AQLinkParamsNFactory aqLinkParams()
  {
    // This cast only holds while every parameter set given to this link is an
    // AQLinkParamsNFactory. Any other type throws ClassCastException here.
    return (AQLinkParamsNFactory)m_linkParams;
  }

  /**
   * Closes the link. Also informs the Link Manager (closed links must not be cached).
   */
  @Override
  protected void closeLink()
  {
    final String method = CLASS_PREFIX + "closeLink";
    m_apiTracer.methodEntry(method, null, 3);

    // The base class closes first. The manager is told afterwards, so the cache never drops a link
    // that has not finished closing.
    super.closeLink();

    // inform LinkMgr however we got here since we do not want a
    // previously closed link to be returned by the LinkMgr cache
    if (null != m_linkMgr)
      m_linkMgr.linkClose(this);

    m_apiTracer.methodExit(method, null, 3);
  }

  /**
   * Retrieve the AQ specific destination data for a Queue name. Used for getting full
   * destination (AQ Queue) details for the logging Queue.
   * 
   * @param qname Queue name
   * @return AQ destination data (Queue, owner, Queue table, payload type, flags)
   * @throws GatewayException - caught or handled by caller
   */
  @Override
  protected DestData getLogQDest(String qname)
    throws GatewayException
  {
    // call Queue specific getAQDest method
    DestParams dp = new DestParams(null, null, null, qname, null, null);
    DestData dest = getAQDest(dp);

    // A null result is turned into error 221, so callers of getLogQDest never receive null.
    if (null == dest)
      throw MgwUtil.GatewayException(null, 221, "AQ", qname);

    return dest;
  }

  /**
   * Retrieve the AQ specific destination data from destination parameters.
   * 
   * @param dParams destination specific name parameters as determined from configured Queue
   * @return AQ destination data (Queue, owner, Queue table, payload type, flags)
   * @throws GatewayException - caught or handled by caller
   */
  protected abstract DestData getAQDest(DestParams dParams)
    throws GatewayException;

  /**
   * Modify link parameters after LinkParamsFactory has created the new parameter set.
   * 
   * @param newParams - new link parameters (created from configuration topic)
   * @param alter - bitmask identifying which parameter types have changed
   */
  public void alterLinkParams(MsgLinkParamsNFactory newParams,
                              int alter)
  {
    final String method = CLASS_PREFIX + "alterLinkParams";
    m_apiTracer.methodEntry(method);

    try
    {
      checkValidLink();

      if (null == newParams)
        throw MgwUtil.GatewayException(null, 203, "MsgLinkParamsNFactory");

      // need to block further activity while the link is being altered
      // we need to use locks for 2 sync'ed objects - obtain log Q consumer lock and msg pool lock
      synchronized(m_syncLogQ)
      {
        // Lock order is m_syncLogQ first, then m_msgOphPool. Any other code that holds both must
        // take them in this order, or two threads can deadlock.
        synchronized(m_msgOphPool)
        {
          // oldParams is read while both locks are held, so alterLink compares against the
          // parameters that were active when activity stopped.
          MsgLinkParamsNFactory oldParams = m_linkParams;
  
          // alter the link, rebuilding transport resources as needed
          alterLink(newParams, oldParams, alter);
        } // sync on OPH pool
      } // sync on consumer lock
    }
    catch (GatewayException gwE)
    {
      // A failure is only traced and the caller gets no signal. An invalid link or null newParams
      // leaves the current parameters in place.
      m_tracer.exception(gwE);
    }

    m_apiTracer.methodExit(method);
  }

  /**
   * Return an int bitmask indicating which link parameter values have changed from old (current) to
   * new values.
   *
   * @param newParams - new link parameters
   * @param oldParams - current link parameters of the link instance
   * @return - the bitmask of states the new parameters changed relative to the old (current)
   */
  @Override
  public int alterLinkCompare(MsgLinkParamsNFactory newParams,
                              MsgLinkParamsNFactory oldParams)
  {
    int alter = super.alterLinkCompare(newParams, oldParams);

    // additional AQ specific checks - 'database'
    AQLinkParamsNFactory newAQParams = (AQLinkParamsNFactory)newParams;
    // Both arguments must be AQLinkParamsNFactory instances, or these casts throw
    // ClassCastException.
    AQLinkParamsNFactory oldAQParams = (AQLinkParamsNFactory)oldParams;

    // Any difference in database sets ALTER_DATABASE, and isAlter_resetHandles treats that as
    // requiring a handle reset.
    if (!MgwUtil.isEqual(oldAQParams.getDatabase(), newAQParams.getDatabase(), false))  
      alter |= ALTER_DATABASE;

    return alter;
  }

  /**
   * Check whether the transport state needs to be altered based on the type(s) of link parameters
   * that were changed.
   */
  @Override
  protected boolean isAlter_resetHandles(int alterVals)
  {
    // Only changes to database, OCI pool, username or password force transport handles to be
    // rebuilt. Other parameter changes keep the existing handles.
    return MgwUtil.isBitSet(alterVals, ALTER_DATABASE | ALTER_OCI_POOL | ALTER_USERNAME | ALTER_PASSWORD);
  }

  /**
   * Set the max number of entries in the message handle pool. For foreign links the size is the max
   * connections. For local links the size depends on the connection mode:
   * client pools: min(max threads, max connections), OCI pools: max threads.
   */
  @Override
  protected void setMsgPoolSize()
  {
    int maxHandles;
    if (isForeignLink())
      maxHandles = m_linkParams.getConns();
    else
    {
      // With maxThreads 10 and 4 connections, a client pool gets 4 handles, an OCI pool gets 10,
      // and a foreign link gets 4.
      if (null != aqLinkParams().getOCIPoolHolder())
        maxHandles = m_maxThreads;
      else
        maxHandles = Math.min(m_maxThreads, m_linkParams.getConns());
    }

    m_msgOphPool.setMaxPoolSize(maxHandles);
  }

  /**
   * Request a shared OracleOCIConnectionPool from the OCIPoolHolder of the link parameters.
   * 
   * @return shared OracleOCIConnectionPool reference, null if there is no pool holder
   * @throws GatewayException - caught or handled by caller
   */
  protected OracleOCIConnectionPool requestOCIPool()
    throws GatewayException
  {
    // A repeat call returns the existing pool without another requestPool(), so each pool is
    // requested from its holder once and released once.
    if (null == m_ociPool)
    {
      m_ociPoolHolder = aqLinkParams().getOCIPoolHolder();
      // When there is no holder, m_ociPool stays null, and the next call looks the holder up
      // again.
      if (null != m_ociPoolHolder)
        m_ociPool = m_ociPoolHolder.requestPool();
    }
    else
      m_tracer.trace("requestOCIPool: pool reference is already non-NULL", 1);

    return m_ociPool;
  }

  /**
   * Release a shared OracleOCIConnectionPool.
   * 
   * @see #requestOCIPool()
   */
  protected void releaseOCIPool()
  {
    // release the OCI pool holder/reference
    if (null != m_ociPool)
    {
      try
      {
        // m_ociPoolHolder is non-null here, because m_ociPool is only set after the holder is
        // found.
        m_ociPoolHolder.releasePool();
      }
      catch (Exception e)
      {
        m_tracer.exception(e);
      }

      // clear both the pool and its holder
      m_ociPool = null;
      // Both references are cleared even if releasePool failed, so a later call cannot release the
      // same pool twice.
      m_ociPoolHolder = null;
    }
  }

  /**
   * Retrieve QueueData and QueueTableData for a given Oracle Queue name.
   * 
   * @param conn the Connection on which to query the Queue and Queue table
   * @param queue the AQ Queue name (with or without schema)
   * @return Object array consisting of a QueueData instance and a QueueTableData instance, null if
   *         the Queue name is null or the Queue is unknown
   * @throws GatewayException if data could not be retrieved or Queue Table is unknown
   */
  protected Object[] retrieveQueueNTableData(Connection conn,
                                             String queue)
    throws GatewayException
  {
    if (null == queue)
      return null;

    QueueData qData;
    try
    {
      // Element 0 is used as the schema and element 1 as the queue name.
      String[] compQ = AQUtil.parseFullName(queue);
      qData = AQAdminMgr.describeQueue(conn, compQ[0], compQ[1]);

      if (null != qData && m_tracer.isLevel(4))
        m_tracer.trace(qData.toTraceString(), 4);
    }
    catch(SQLException sqlE)
    {
      throw MgwUtil.GatewayException(sqlE, 701, queue.toUpperCase());
    }

    // An unknown queue yields null, but a known queue whose queue table cannot be described is an
    // error (702).
    if (null == qData)
      return null;

    QTableData qtData;
    try
    {
      qtData = AQAdminMgr.describeQueueTable(conn, qData.getOwner(), qData.getQueueTable());

      if (null != qtData && m_tracer.isLevel(4))
        m_tracer.trace(qtData.toTraceString(), 4);
    }
    catch(SQLException sqlE)
    {
      String qtbl = AQUtil.fullName(qData.getOwner(), qData.getQueueTable());
      throw MgwUtil.GatewayException(sqlE, 702, qtbl);
    }
    if (null == qtData)
    {
      String qtbl = AQUtil.fullName(qData.getOwner(), qData.getQueueTable());
      throw MgwUtil.GatewayException(null, 702, qtbl);
    }

    return new Object[] { qData, qtData };
  }

  /**
   * Retrieve TransformData for a given Oracle transformation name.
   * 
   * @param conn the Connection on which to query the Oracle transformation data
   * @param transformation the transformation to be queried for
   * @return TransformData instance, null if the transformation name is null
   * @throws GatewayException if data could not be retrieved
   */
  protected TransformData retrieveTransformData(Connection conn,
                                                String transformation)
    throws GatewayException
  {
    TransformData tdata = null;
    // A null name means no transformation is configured. The database is not queried.
    if (null == transformation)
      return tdata;

    try
    {
      tdata = AQAdminMgr.describeTransformation(conn, transformation);
      if (null != tdata && m_tracer.isLevel(4))
        m_tracer.trace(tdata.toTraceString(), 4);
    }
    catch (SQLException sqlE)
    {
      throw MgwUtil.GatewayException(sqlE, 703, transformation);
    }

    return tdata;
  }
}
