package oracle.mgw.drivers.aq;

import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

/**
 * Encapsulates an AQ raw output payload and message properties.
 */
public class AQMessage
{
  private MgwAqMessageProps_T m_messageProps;
  private Object              m_payload;
  
  /**
   * Inititalize AQMessage as container for raw AQ message content, message properties 
   * and payload.
   * @param messageProps AQ message properties
   * @param payload AQ message payload as Object, e.g. of type byte[] for RAW
   */
  public AQMessage(MgwAqMessageProps_T messageProps, Object payload)
  {
    // Both values are stored as given. Either may be null.
    m_messageProps = messageProps;
    m_payload = payload;
  }
  
  public MgwAqMessageProps_T getMessageProps()
  {
    return m_messageProps;
  }
  
  public Object getPayload()
  {
    return m_payload;
  }
}
