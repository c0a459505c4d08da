package oracle.mgw.drivers.aq.jms;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;

import oracle.jdbc.pool.OracleDataSource;
import oracle.jms.AQjmsFactory;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.aq.AQConnectionMgr;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;

/**
 * This class creates and instantiates AQ JMS Connections.
 */ 
public class AQJmsConnectionFactory
{
  /**
   * Passed to every AQjmsFactory call made by createConnectionFactory.
   */
  public final static boolean J2EE_COMPLIANT = true;
  
  private Trace m_tracer;
  private int m_jmsConnType;
  private ConnectionFactory m_connFactory;
  private String m_username;
  private String m_password;
  private boolean m_foreignAQ;
  private String m_linkName;  // name of link being created
  private String m_jmsClientID;

  /**
   * Constructs AQJmsConnectionFactory using the specified parameters.
   */ 
  public AQJmsConnectionFactory(AQLinkParamsNFactory params, OracleDataSource dataSource, 
                                Trace tracer)
    throws GatewayException
  {
    // Remember Tracer and link name.
    m_tracer = tracer;
    m_linkName = params.getName();
    
    // Remember information from parameters required to create JMS Connection.
    m_username = params.getUser();
    m_password = params.getPassword();
    
    // This one mapping sets both the factory kind and the cast in getConnection.
    // createConnectionFactory recomputes it from the same params, so the two always agree.
    m_jmsConnType = getJmsConnectionType(params);
    
    // Determine JMS Client ID to be used for JMS Connections
    // created from this factory object.
    m_foreignAQ = params.isForeignLink();
    // Every connection from this factory gets the same client ID. Foreign links use the link name,
    // e.g. link "L1" gives "MGW_Client_L1". Other links use a fixed ID for the default agent, or
    // the agent name, e.g. "AG2" gives "MGW_JMSID_AG2".
    if (m_foreignAQ)
    {
      // Use unique Client ID based on link name.
      m_jmsClientID = "MGW_Client_" + m_linkName;
    }
    else if (MgwUtil.isDefaultAgentName(params.getAgentName()))
    {
      m_jmsClientID = "MGW_JMS_CLIENT";
    }
    else
    {
      // Use Agent name in generating JMS Client ID.
      m_jmsClientID = "MGW_JMSID_" + params.getAgentName();
    }
    
    // Create underlying AQ JMS ConnectionFactory.
    m_connFactory = createConnectionFactory(params, dataSource);
  }
  
  /**
   * Create a JMS Connection from this AQJmsConnectionFactory. 
   */
  public JmsConnection createConnection()
    throws GatewayException
  {
    // A JMSException from creating or wrapping the connection becomes gateway error 1005 with the
    // link name. A GatewayException from initConnection propagates unchanged.
    JmsConnection jmsConn = null;
    try 
    {
      if (m_tracer.isLevel(1))
        m_tracer.trace("creating JMS Connection", 1);
  
      // Get JMS Connection from ConnectionFactory using user / password information.
      Connection conn = getConnection(m_jmsConnType, m_connFactory, m_username, m_password);
      if (m_tracer.isLevel(3))
        m_tracer.trace("created JMS Connection: "+conn, 3);
  
      // Initialize created Connection.
      initConnection(conn);
  
      // Construct an JmsConnection JMS Driver wrapper.
      jmsConn = new JmsConnection(conn, m_jmsConnType, m_tracer);
    }
    catch (JMSException jmsE)
    {
      throw MgwUtil.GatewayException(jmsE, 1005, this.m_linkName);
    }
    return jmsConn;
  }

  /**
   * Perform additional initialization of JMS Connection.
   */
  protected void initConnection(Connection conn)
    throws GatewayException
  {
    // Fail if there is no Connection to initialize.
    if (null == conn)
      throw MgwUtil.GatewayException(null, 201, "JMS Connection is NULL");
  
    // Set JMS Client ID on new Connection.
    try
    {
      // JMS requires the client ID to be set before the new connection is used for anything else.
      // That is why this runs directly after creation.
      m_tracer.trace("setting JMS ClientID: "+m_jmsClientID, 3);
      conn.setClientID(m_jmsClientID);
    }
    catch(JMSException jmsE)
    {
      // Reports gateway error 1000 carrying the provider's error code.
      throw MgwUtil.GatewayException(jmsE, 1000, jmsE.getErrorCode());
    }
  }

  /** 
   * Create an AQ JMS ConnectionFactory.
   */
  protected ConnectionFactory createConnectionFactory(AQLinkParamsNFactory linkParams, 
                                                      OracleDataSource dataSource)
    throws GatewayException
  {
    ConnectionFactory factory = null;
    boolean j2eeCompliant = AQJmsConnectionFactory.J2EE_COMPLIANT;  
    int jmsConnType = getJmsConnectionType(linkParams);
    try 
    {
      // With no DataSource the factory is built from a JDBC URL derived from the link's connection
      // type and database, with null properties.
      if (null == dataSource)
      {
        String url = null;
        Properties info = null;
        // Obtain JDBC URL to database to be used by AQ JMS driver connection.
        url = AQConnectionMgr.getConnectionURL(linkParams.getConnType(), linkParams.getDatabase()); 
        // Create connection factory based on JDBC URL.
        factory = getConnectionFactory(jmsConnType, url, info, j2eeCompliant);
      }
      else
      {
        // Create connection factory based on JDBC DataSource.
        factory = getConnectionFactory(jmsConnType, dataSource, j2eeCompliant);
      }
    }
    catch(JMSException jmsE)
    {
      throw MgwUtil.GatewayException(jmsE, 1000, jmsE.getErrorCode());
    }
    return factory;
  }

  /**
   * Queue links map to queue type and topic links to topic type. Every other link type maps to
   * unified, so the initial -1 is never returned.
   */
  public static int getJmsConnectionType(AQLinkParamsNFactory params)
  {
    int jmsType = -1;
    
    int linkType = params.getLinkType();
    
    if (AQLinkParamsNFactory.JMS_QUEUE_LINK == linkType)
    {
      // queue connection
      jmsType = JmsConnection.JMS_QUEUE_TYPE;
    }
    else if (AQLinkParamsNFactory.JMS_TOPIC_LINK == linkType)
    {
      // topic connection
      jmsType = JmsConnection.JMS_TOPIC_TYPE;
    }
    else
    {
      // Create an unified connection (both queue & topic) for AQ JMS driver
      // for any other link type.
      jmsType = JmsConnection.JMS_UNIFIED_TYPE;
    }
    return jmsType; 
  }
  
  /**
   * The default branch covers the unified type and any unrecognised code, producing a generic
   * ConnectionFactory.
   */
  public static ConnectionFactory getConnectionFactory(int jmsConnType, String url, 
                                                       Properties info, boolean j2eeCompliant)
    throws JMSException
  {
    ConnectionFactory factory = null;
    
    switch(jmsConnType)
    {
      case JmsConnection.JMS_QUEUE_TYPE:
        factory = AQjmsFactory.getQueueConnectionFactory(url, info, j2eeCompliant);
        break;
      case JmsConnection.JMS_TOPIC_TYPE:
        factory = AQjmsFactory.getTopicConnectionFactory(url, info, j2eeCompliant);
        break;
      default:
        factory = AQjmsFactory.getConnectionFactory(url, info, j2eeCompliant);
    }
    
    return factory;
  }
  
  /**
   * Same mapping as the URL variant, but the factory is built on the given DataSource.
   */
  public static ConnectionFactory getConnectionFactory(int jmsConnType, OracleDataSource dataSource, 
                                                       boolean j2eeCompliant)
    throws JMSException
  {
    ConnectionFactory factory = null;
    
    switch(jmsConnType)
    {
      case JmsConnection.JMS_QUEUE_TYPE:
        factory = AQjmsFactory.getQueueConnectionFactory(dataSource, j2eeCompliant);
        break;
      case JmsConnection.JMS_TOPIC_TYPE:
        factory = AQjmsFactory.getTopicConnectionFactory(dataSource, j2eeCompliant);
        break;
      default:
        factory = AQjmsFactory.getConnectionFactory(dataSource, j2eeCompliant);
    }
    
    return factory;
  }

  /**
   * The casts assume the factory came from getConnectionFactory with the same type code. A
   * mismatch throws ClassCastException, which is not a JMSException and so is not turned into a
   * gateway error by createConnection.
   */
  public static Connection getConnection(int jmsConnType, ConnectionFactory factory, 
                                         String username, String password)
    throws JMSException
  {
    Connection conn = null;
    
    // Get JMS Connection based on connection factory type.
    // The connection factory type is determined by 
    // the JMS connection type (same values).
    switch(jmsConnType)
    {
      case JmsConnection.JMS_QUEUE_TYPE:
        conn = ((QueueConnectionFactory)factory).createQueueConnection(username, password);
        break;
      case JmsConnection.JMS_TOPIC_TYPE:
        conn = ((TopicConnectionFactory)factory).createTopicConnection(username, password);
        break;
      default:
        conn = factory.createConnection(username, password);
    }
    
    return conn;
  }

}
