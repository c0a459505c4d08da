package oracle.mgw.drivers.aq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicSession;

import oracle.mgw.common.DestParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.JmsDestData;
import oracle.mgw.drivers.aq.AQDestData;

/**
 * This class implements the JmsDestData interface to supply 
 * JMS specific information for a destination and to create
 * AQ JMS Destination object.
 */
public class AQJmsDestData 
  extends AQDestData
  implements JmsDestData
{
  private Trace m_tracer;
  /**
   * Created lazily on first use and then reused. Later calls return it whatever session or session
   * type they pass.
   */
  private Destination m_destination;

  /**
   * Create AQJmsDestData
   * @param dParams DestParams object from which AQJmsDestData is created.
   * @param link MsgLink associated with destination.
   * @param qname name of AQ queue.
   * @param schema schema or owner of AQ queue.
   * @param qtable name of QTable containing AQ queue.
   * @param payloadType AQ QTable payload type.
   * @param isTx true indicates destination is transactional, false otherwise.
   * @param isTopic true indicates destination is a topic, false indicates a queue.
   * @param tracer Tracer used to output debugging and error information.
   */
  public AQJmsDestData(DestParams dParams, MsgLink link, String qname, String schema, 
                        String qtable, String payloadType, boolean isTx, boolean isTopic,
                        Trace tracer)
  {
    super(dParams, link, qname, schema, qtable, payloadType, isTx, isTopic);
    m_tracer = tracer;
    m_destination = null;
  }

  /**
   * Get JMS Destination (Queue or Topic) object specific to the JMS session type.
   */
  @Override
  public Destination getJmsDestination(Session session, int sessionType) 
    throws GatewayException
  {
    if (null == m_destination)
    {
      // The destination's native name is used directly as the JMS queue or topic name.
      String name = getDestParams().getNativeName();
      String destType = isTopic()? "Topic" : "Queue";

      if (m_tracer.isLevel(1))
        m_tracer.trace(MgwUtil.format("creating JMS Destination {0}: {1}", destType, name), 
                       1);
      
      String sessType = null;
      try
      {
        // A session type other than these three leaves m_destination null with no exception. In
        // that case null is returned and the next call tries again.
        switch (sessionType)
        {
          // Throws ClassCastException, which is not wrapped as a gateway error, if the session is
          // not a TopicSession. Queue sessions at the next case are handled the same way.
          case JmsConnection.JMS_TOPIC_TYPE:
            sessType = "Topic";
            // JMS Session should be an instance of TopicSession.
            m_destination =  ((TopicSession)session).createTopic(name);
            break;

          case JmsConnection.JMS_QUEUE_TYPE:
            sessType = "Queue";
            // JMS Session should be an instance of QueueSession.
            m_destination = ((QueueSession)session).createQueue(name);
            break;

          // Only a unified session looks at isTopic(). Queue and topic sessions follow the session
          // type even if it disagrees with isTopic().
          case JmsConnection.JMS_UNIFIED_TYPE:      
            sessType = "Unified";
            if (this.isTopic())
            {
              // This is a Unified JMS Session of the Driver.
              m_destination = session.createTopic(name);
            }
            else
            {
              // This is a Unified JMS Session of the Driver.
              m_destination = session.createQueue(name);
            }
            break;
        }
      }
      catch(JMSException jmsE)
      {
        // Error 1003 names the destination kind from isTopic(), not the session kind.
        throw MgwUtil.GatewayException(jmsE, 1003, destType, name);
      }
      
      if (m_tracer.isLevel(3))
        m_tracer.trace(MgwUtil.format("created JMS Destination {0}: {1}, for {2} session", 
                                  destType, name, sessType), 3);
    }
    
    return m_destination;
  }

}
