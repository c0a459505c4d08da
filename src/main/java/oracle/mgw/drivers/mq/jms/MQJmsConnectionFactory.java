/*
 * Configures one IBM MQ JMS connection factory from a link's parameters and opens connections with
 * it. The constructor maps the interface type to a link type, picks the matching factory class and
 * stores the credentials. It then applies every other setting through setConnectionInfo, which
 * reads the link type, so that type must be set first. createConnection calls the create method
 * for that type with the stored user and password and wraps the result. changeParams replaces only
 * the credentials.
 */
package oracle.mgw.drivers.mq.jms;

import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.ibm.mq.jms.MQTopicConnectionFactory;

import java.net.MalformedURLException;
import java.net.URL;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;

/**
 * MQJmsConnectionFactory is the implementation of MQ client connection factory.
 */
public class MQJmsConnectionFactory
{
    /**
     * One of the three JmsConnection link types, fixed at construction; it decides both the
     * factory class and the create call, and the later casts rely on the two matching.
     */
    private int m_linkType;
    private MQConnectionFactory m_factory;
    /**
     * Passed on every createConnection and replaced by changeParams, so later connections use new
     * credentials without rebuilding the factory.
     */
    private String m_username;
    private String m_password;

    private String m_linkName;

    private Trace m_tracer;

    // package protected constructor 
    MQJmsConnectionFactory(MQLinkParamsNFactory params, Trace tracer) throws GatewayException
    {
        // Any interface type other than queue or topic, including unknown values, falls through to
        // the unified type.
        int intType = params.getInterfaceType(); 
        m_linkName  = params.getName();
        m_tracer    = tracer;

        // link types: 0 = queue, 1 = topic, 2 = unified
        if (intType == MQLinkParamsNFactory.MQ_JMS_QUEUE_INTERFACE )
            m_linkType = JmsConnection.JMS_QUEUE_TYPE;      
        else if (intType == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE )
            m_linkType = JmsConnection.JMS_TOPIC_TYPE;      
        else
            m_linkType = JmsConnection.JMS_UNIFIED_TYPE;        

        // The topic subclass chosen here is what allows the topic-only broker setup further down.
        if ( m_linkType == JmsConnection.JMS_TOPIC_TYPE ) {
            m_factory = new MQTopicConnectionFactory();
        } else
            if ( m_linkType == JmsConnection.JMS_QUEUE_TYPE ) {
                m_factory = new MQQueueConnectionFactory();
            } else {
                m_factory = new MQConnectionFactory();
            }

        m_username = params.getUser();
        m_password = params.getPassword();

        setConnectionInfo(m_factory, params);
    }

    void setConnectionInfo(MQConnectionFactory factory, MQLinkParamsNFactory params)
        throws GatewayException
    {
        try
        {   
           // The client ID is the link name with a fixed prefix, so a link named L1 gets
           // MGW_Client_L1.
           factory.setClientId("MGW_Client_"+params.getName());
        
           // A host selects client transport with the full setup below. Without one, the factory
           // uses bindings mode, and only the queue manager and SSL settings are applied.
           if (params.getHost() != null)
           {  
               // client transport
               factory.setTransportType(1);
        
               factory.setHostName(params.getHost());

               String ccdt = params.getCcdtUrl();

               // As in MQOPHandle.setConnectionProps, the channel may be omitted only when a CCDT
               // URL supplies it; otherwise 802 is thrown.
               if (params.getChannel() != null)
                   factory.setChannel(params.getChannel());
               else if ( null == ccdt ) {
                // if ccdtUrl is set then an external client definition table is used to
                // provide channel information
                throw MgwUtil.GatewayException(null, 802);
               }

               // When both are given, the channel and the CCDT URL are both set; a malformed URL
               // becomes 806.
               if ( null != ccdt ) {
                  try {
                     factory.setCCDTURL(new URL(ccdt));
                  }
                  catch( MalformedURLException urle ) {
                     throw MgwUtil.GatewayException(urle,806,ccdt);
                  }
                  
               }

               // An unset CCSID or port is left alone; no fixed default is put in here.
               if (params.getCcsid()!= null)
                   factory.setCCSID(params.getCcsid());
     
               if ( params.getQMgr()!= null)
                   factory.setQueueManager(params.getQMgr());
     
               if ( params.getPort()!= null)
                   factory.setPort(params.getPort().intValue());

                if ( params.getReceiveExit()!= null)
                   factory.setReceiveExit(params.getReceiveExit());

                // An exit init string is applied only together with its exit, so an init string
                // without its exit is ignored.
                if ( params.getReceiveExitInit()!= null && params.getReceiveExit() != null)
                   factory.setReceiveExitInit(params.getReceiveExitInit());

                if ( params.getSecurityExit()!= null)
                   factory.setSecurityExit(params.getSecurityExit());
                
                if ( params.getSecurityExitInit() !=  null && params.getSecurityExit() != null)
                   factory.setSecurityExitInit(params.getSecurityExitInit());

                if ( params.getSendExit()!= null)
                   factory.setSendExit(params.getSendExit());

                if ( params.getSendExitInit()!= null && params.getSendExit() != null)
                   factory.setSendExitInit(params.getSendExitInit());

                // SSL values, including the certificate store taken from the CRL parameter, are
                // copied only when present.
                if (null != params.getSslCipherSuite())
                {
                    factory.setSSLCipherSuite(params.getSslCipherSuite());
                }
                if (null != params.getSslPeerName())
                {
                    factory.setSSLPeerName(params.getSslPeerName());
                }
                if (null != params.getSslResetCount())
                {
                    factory.setSSLResetCount(params.getSslResetCount()); 
                }
                if (null != params.getSslFipsRequired())
                {
                    factory.setSSLFipsRequired(params.getSslFipsRequired());
                }
                if (null != params.getSslCRL())
                {
                    factory.setSSLCertStores(params.getSslCRL());
                }
           } else {
              // bindings transport mode
              factory.setTransportType(0);

              if ( params.getQMgr()!= null)
                 factory.setQueueManager(params.getQMgr());

              if (null != params.getSslCipherSuite())
              {
                 factory.setSSLCipherSuite(params.getSslCipherSuite());
              }
              if (null != params.getSslPeerName())
              {
                 factory.setSSLPeerName(params.getSslPeerName());
              }
              if (null != params.getSslResetCount())
              {
                 factory.setSSLResetCount(params.getSslResetCount()); 
              }
              if (null != params.getSslFipsRequired())
              {
                 factory.setSSLFipsRequired(params.getSslFipsRequired());
              }
              if (null != params.getSslCRL())
              {
                 factory.setSSLCertStores(params.getSslCRL());
              }
           }

                // Topic links get broker settings through the topic subclass and always have the
                // subscription store set to 2. Unified links get the same broker settings, except
                // the store, on the base factory, and queue links get none.
                if (m_linkType ==  JmsConnection.JMS_TOPIC_TYPE )
                {
                   MQTopicConnectionFactory tfact = ((MQTopicConnectionFactory)factory);
                   tfact.setSubscriptionStore(2);
                   if ( params.getBrokerControlQueue() != null )
                      tfact.setBrokerControlQueue(params.getBrokerControlQueue());
                   if ( params.getBrokerPubQueue() != null )
                      tfact.setBrokerPubQueue(params.getBrokerPubQueue());
                   if ( params.getBrokerSubQueue() != null )
                      tfact.setBrokerSubQueue(params.getBrokerSubQueue());
                   if ( params.getBrokerQueueManager() != null )
                      tfact.setBrokerQueueManager(params.getBrokerQueueManager());
                   if ( params.getBrokerVersion() != null )
                      tfact.setBrokerVersion(params.getBrokerVersion());
                   if ( params.getPubAckInterval() != null )
                      tfact.setPubAckInterval(params.getPubAckInterval().intValue());
                } else
                {
                   if (m_linkType ==  JmsConnection.JMS_UNIFIED_TYPE )
                   {
                      if ( params.getBrokerControlQueue() != null )
                         factory.setBrokerControlQueue(params.getBrokerControlQueue());
                      if ( params.getBrokerPubQueue() != null )
                         factory.setBrokerPubQueue(params.getBrokerPubQueue());
                      if ( params.getBrokerSubQueue() != null )
                         factory.setBrokerSubQueue(params.getBrokerSubQueue());
                      if ( params.getBrokerQueueManager() != null )
                         factory.setBrokerQueueManager(params.getBrokerQueueManager());
                      if ( params.getBrokerVersion() != null )
                         factory.setBrokerVersion(params.getBrokerVersion());
                      if ( params.getPubAckInterval() != null )
                         factory.setPubAckInterval(params.getPubAckInterval().intValue());
                   }
                }
        } catch(JMSException jmse) {
            throw MgwUtil.GatewayException(jmse,
                219, params.getName());
        }
    }

    /**
     * Creates a connection using this connection factory. 
     * 
     * @return created connection.
     */
    public JmsConnection createConnection() throws GatewayException 
    {
      try
      {
          Connection conn;

          // This cast matches the factory class chosen in the constructor for the same link type.
          if ( m_linkType ==  JmsConnection.JMS_TOPIC_TYPE )
          {
             conn = ((TopicConnectionFactory)m_factory).
                 createTopicConnection(m_username, m_password);
          } else
              if ( m_linkType ==  JmsConnection.JMS_QUEUE_TYPE )
              {
                 conn = ((QueueConnectionFactory)m_factory).
                     createQueueConnection(m_username, m_password);
              } else
                  {
                     conn = m_factory.createConnection(m_username, m_password);
                  }

          return new JmsConnection(conn, m_linkType, m_tracer);
      }
      catch(JMSException jmse) {
          // A connection failure becomes GatewayException 1005 naming the link.
          throw MgwUtil.GatewayException(jmse, 
              1005, m_linkName);
      }
    }

    /**
     * The configured factory is not touched, so changes to any parameter other than the
     * credentials do not reach new connections.
     */
    void changeParams(MQLinkParamsNFactory params)
    {
        m_username = params.getUser();
        m_password = params.getPassword();
    }
}
