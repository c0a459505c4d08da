/*
 * Keeps one MQ JMS destination's options and builds its JMS Destination lazily. The constructor
 * reads three optional settings: whether the receiver is a JMS client, a durable subscriber queue,
 * and a character set. getJmsDestination creates the destination on its first call, using the
 * session type to choose topic or queue, applies those settings and caches it. Later calls return
 * the cached object whatever session is passed.
 */
package oracle.mgw.drivers.mq.jms;

import com.ibm.mq.jms.MQDestination;
import com.ibm.mq.jms.MQTopic;

import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicSession;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.JmsDestData;

/**
 * MQ JMS destination data.
 */ 
public class MQJmsDestData extends DestData implements JmsDestData
{
    /**
     * Cleared only when the option is the string false, in any letter case; any other value, or no
     * option, keeps it true.
     */
    private boolean m_isJmsTarget = true;

    private String m_durSubQueue = null;

    /**
     * Replaced only by an option that parses as an integer; a value such as abc is dropped
     * silently and 1208 stays.
     */
    private int m_characterSet = 1208;

    private Destination m_destination;
    private MgwLog        m_logger;
    private int m_component;
    private String m_facility;
   
    public MQJmsDestData(DestParams params, boolean isTopic, MsgLink link, int component, String facility)
    {
        super(params, link, true, isTopic);

        Hashtable options = params.getOptions();

        if (options != null)
        {
            //check target client option
            String str = (String)options.get(MgwConstants.FQ_OPT_MQ_JMS_TARGET_CLIENT);

            if ("false".equalsIgnoreCase(str)) 
                m_isJmsTarget = false;

            //check durable subscriber queue name
            m_durSubQueue = 
                (String)options.get(MgwConstants.FQ_OPT_MQ_JMS_DURABLE_SUBSCRIBER_QUEUE);

            //check character set
            str = (String)options.get(
                MgwConstants.FQ_OPT_MQ_JMS_CHARACTER_SET);
            if (str != null)
            {
                try 
                { m_characterSet =  new Integer(str);}
                catch (NumberFormatException nfe) {}
            }
        }
        m_logger = MgwLog.getMgwLogger();               
        m_component  = component;              
        m_facility = facility;
    }
        
    public Destination getJmsDestination(Session session, 
        int sessionType) throws GatewayException
    {
        if (null == m_destination)       
        {
            String name = getDestParams().getNativeName();
                
            if ( m_logger.isTRACE_LITE(m_component) )
            {
                    m_logger.trace(m_facility,
                    MgwUtil.format("creating JMSDestination {0}: {1}",
                      (isTopic() ? "topic" : "queue"), name ),
                       1,m_component);
            }   

            try {
                // session types: 0 = queue, 1 = topic, 2 = unified
                if (sessionType == JmsConnection.JMS_TOPIC_TYPE )
                {
                    // The durable subscriber queue is applied only on a topic session, so a topic
                    // made through a unified session does not get it.
                    m_destination = ((TopicSession) session).createTopic(name);

                    if (m_durSubQueue != null)
                        ((MQTopic) m_destination).setBrokerDurSubQueue(m_durSubQueue);
                }            
                else if (sessionType == JmsConnection.JMS_QUEUE_TYPE)
                {
                    m_destination = ((QueueSession)session).createQueue(name);
                }
                else if(sessionType == JmsConnection.JMS_UNIFIED_TYPE)
                {
                    // A unified session can create both kinds, so the destination's own isTopic
                    // flag decides.
                    if ( isTopic() )
                        m_destination = session.createTopic(name);
                    else
                        m_destination = session.createQueue(name);
                }

                // Target client and CCSID apply to every session type through the MQDestination
                // cast.
                if ( !m_isJmsTarget )
                   ((MQDestination)m_destination).
                      setTargetClient(1);
            
                // Set only when it differs from 1208, so an explicit 1208 option behaves like no
                // option.
                if (m_characterSet != 1208)
                    ((MQDestination)m_destination).setCCSID(m_characterSet);
            }
            catch(JMSException jmse) {
                // Any JMSException from creation or the MQ setters becomes GatewayException 1003
                // naming the kind and native name.
                throw MgwUtil.GatewayException(jmse, 1003, 
                    (isTopic() ? "topic" : "queue"), name);
            }
        }
                        
        return m_destination;
    } 
}
