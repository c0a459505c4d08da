package oracle.mgw.drivers;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;

/** 
 * miscellaneous utility methods for JMS agent with no logical grouping currently.  
 * Smallest class that makes sense to separate
 *
 */
public class JmsUtil
{  
  /**
   * Build a selector string based on the job id. This is used to restrict query based
   * to a specific job id
   */  
  public static String buildSelector_JobId(String jobId)
  {
    // A null jobId yields a null selector, meaning no filter. jobId "J1" gives MGW_PROP_JOBID =
    // 'J1'; the value is inserted verbatim between the quotes.
    String selector = null;
    if(null != jobId)
    {
      selector = new StringBuffer(200)
        .append("MGW_PROP_JOBID")
        .append(" = '").append(jobId).append("'")
        .toString();
    }  
    return selector;
  }

  /**
   * Build a selector string based on the MessageID. This is used to restrict query based
   * to a specific MessageID
   */
  public static String buildSelector_MessageID(String msgId)
  {
    // A null id yields null. "ID:42" gives JMSMessageID = 'ID:42'.
    String selector = null;
    if(null != msgId)
    {
      selector = new StringBuffer(200)
        .append("JMSMessageID = '")
        .append(msgId).append("'")
        .toString();
    }  
    return selector;
  }
  
  /**
   * Builds selector string based on the public MessageID.
   * Returns null if the MessageID is not present
   */
  public static String buildSelector_MessageID(MessageID msgId)
  {
    // A null MessageID gives a null selector rather than an exception.
    if(null == msgId) return null;
    return JmsUtil.buildSelector_MessageID(msgId.getIDAsString());
  }
 
  // ----------------------------------------------------------------------
  // Methods to cast from generic class to JMS implementation classes
  // ----------------------------------------------------------------------
  /** casts a JmsSession from the given OPHandle. Throws exception if the argument 
   * OPHandle is of the wrong subclass
   */
  public static JmsSession castJms(OPHandle obj) 
    throws GatewayException
  {
    // All four castJms overloads pass null through as null; a wrong subclass raises error 204 with
    // the generic and expected type names. The overload is fixed by the argument's static type.
    if(null == obj) return null;
    if(!(obj instanceof JmsSession))
    {
      throw MgwUtil.GatewayException(null, 204, "OPHandle", "JmsSession");
    }
    return (JmsSession) obj;
  }
  
  /** casts a JmsDestData from the given DestData. Throws exception if the argument 
   * DestData is of the wrong subclass
   */
  public static JmsDestData castJms(DestData obj) 
    throws GatewayException
  {
    if(null == obj) return null;
    if(!(obj instanceof JmsDestData))
    {
      throw MgwUtil.GatewayException(null, 204, "DestData", "JmsDestData");
    }
    return (JmsDestData) obj;
  }
  
  /** casts a JmsProducer from the given MsgProducer. Throws exception if the argument 
   * MsgProducer is of the wrong subclass
   */
  public static JmsProducer castJms(MsgProducer obj)
    throws GatewayException
  {
    if(null == obj) return null;
    if(!(obj instanceof JmsProducer))
    {
      throw MgwUtil.GatewayException(null, 204, "MsgProducer", "JmsProducer");
    }
    return (JmsProducer) obj;
  }
  
  /** casts a JmsConsumer from the given MsgConsumer. Throws exception if the argument 
   * MsgConsumer is of the wrong subclass
   */
  public static JmsConsumer castJms(MsgConsumer obj)
    throws GatewayException
  {
    if(null == obj) return null;
    if(!(obj instanceof JmsConsumer))
    {
      throw MgwUtil.GatewayException(null, 204, "MsgConsumer", "JmsConsumer");
    }
    return (JmsConsumer) obj;
  }
  
  /**
   * returns the JMSMessageID, returns null if not available
   */
  public static String JMSMessageID(Message jmsMsg)
  {
    String mid = null;
    try
    {
      // Only JMSException is swallowed, so null means either no id or a read failure; jmsMsg
      // itself must not be null.
      mid = jmsMsg.getJMSMessageID();
    }catch(JMSException e){}
    return mid;
  }

  /** The JMS API does not provide a means to convert all JMS properties to a String 
   *  Build a delimited list of JMS message property names */
  public static String buildJMSPropertyNamesString(Message jmsMsg)
  {
    // A null message gives null and a message with no properties gives "". Names A and B give "A,
    // B". If enumeration fails partway, the names collected so far are returned.
    if(null == jmsMsg) return null;
    StringBuffer sb = new StringBuffer(500);
    try
    {
      Enumeration en = null;
      boolean first = true;
      en = jmsMsg.getPropertyNames();
      while(en.hasMoreElements())
      {
        if(!first)
          sb.append(", ");
        sb.append(en.nextElement());
        first = false;
      }
    }catch(JMSException e){}
    return sb.toString();
  }
}
