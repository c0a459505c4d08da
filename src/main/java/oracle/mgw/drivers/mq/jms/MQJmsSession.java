/*
 * Counts the consumers this session creates for each subscription name and marks the session
 * invalid once any name goes past a limit. The limit is read at construction through
 * MgwUtil.getIntProperty. Consumers are still created and returned after the session is marked.
 */
package oracle.mgw.drivers.mq.jms;

import java.util.HashMap;

import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.JmsConsumer;
import oracle.mgw.drivers.JmsConsumerParams;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.OPHandlePool;

// Implementation of an MQJmsSession
public class MQJmsSession extends JmsSession
{
        // Maximum number of times to create the same Consumer before the session
        // is marked invalid.
   
        protected int m_maxInstances;                
        
        
        /**
        * Create a mqjms session.
        */
        MQJmsSession(Session session, int sessionType, Trace tracer, OPHandlePool pool)
        {
                super(session, sessionType, tracer, pool);
                
                // Read once per session with 1 as the default, so by default a second consumer for
                // the same subscription name invalidates the session.
                m_maxInstances = 
                        MgwUtil.getIntProperty("oracle.mgw.mqjms.max_consumer_instances" , 1);
                
                
        }
    
        /**
        * Create a MQJmsConsumer.
        */
    
        protected JmsConsumer createMgwJmsConsumer(MessageConsumer consumer, Destination dest,
                String destName, JmsConsumerParams params) throws GatewayException
        {
                int timesCreated = 0;
                
                timesCreated = increment( params.getSubName());
                     
                // Example with limit 1: the first consumer for S counts 1 and passes; the second
                // counts 2, which exceeds 1, so markInvalid runs.
                if  ( timesCreated > m_maxInstances )
                {
                        if ( getTracer().isEventLevel(1,OPHandlePool.TRACE_EVENT) ) 
                                getTracer().trace("Marking JmsSession invalid (consumer count): "+ toString(),1);
                        
                        markInvalid();
                }
                
                // The consumer is built even when the session was just marked invalid.
                return new JmsConsumer(consumer, getSessionType(), getTracer(),
                                getJmsSession(), params);
        }

        /**
         * Maps each subscription name to its count; nothing here removes or lowers a count.
         */
        protected HashMap m_subNames = new HashMap();
        
        /**
         * Returns the count including this call: an absent name starts at 1, and a present one
         * goes from n to n+1. A null name is a valid HashMap key and is counted like any other.
         */
        protected int increment(String subName)
        {
                int incVal = 0;
        
                if ( m_subNames.containsKey(subName) )
                {       
                        Integer timesCreated = (Integer)m_subNames.get(subName);
                        
                        incVal = timesCreated.intValue();
                }
                
                m_subNames.put(subName,new Integer(++incVal));
                
                return incVal;
        }
        
}
