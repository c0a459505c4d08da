/*
 * Carries one subscriber record for an AQ queue: its id, queue name, agent name, address and
 * protocol, subscriber type, transformation and rule name. The constructor sets every field and
 * the getters return them unchanged; the fields are package-private, so only same-package code can
 * alter them afterward. hasRule and toTraceString read these same fields.
 */
package oracle.mgw.drivers.aq;

/**
 * This class represents an Oracle Streams Advanced Queuing (AQ) Subscriber.
 */ 
public class SubscriberData
{  
  long m_subsId;
  
  String m_queue;
  
  String m_agentName;
  String m_agentAddress;
  int m_agentProtocol;
  
  int m_subsType;
  String m_transformation;
  
  /**
   * A null rule name means the subscriber has no rule; hasRule relies on this.
   */
  String m_ruleName;
	
  /**
   * Constructs SubscriberData object using supplied parameter values. 
   */
  public SubscriberData(long subsId, String queue, String agentName, String agentAddress, 
                        int agentProtocol, int subsType, String transformation, 
                        String ruleName)
  {
    // Remember subscriber information.
    m_subsId = subsId;

    m_queue = queue;

    m_agentName = agentName;
    m_agentAddress = agentAddress;
    m_agentProtocol = agentProtocol;

    m_subsType = subsType;
    m_transformation = transformation;
    m_ruleName = ruleName;
  }

  public long getSubscriberId() { return m_subsId; }
  
  public String getQueue() { return m_queue; }
  
  public String getAgentName() { return m_agentName; }
  public String getAgentAddress() { return m_agentAddress; }
  public int getAgentProtocol() { return m_agentProtocol; }
  
  public int getSubscriberType() { return m_subsType; }
  public String getTransformation() { return m_transformation; }
  public String getRuleName() { return m_ruleName; }
  
  /**
   * Only null counts as no rule, so an empty rule name still yields true.
   */
  public boolean hasRule()
  {
    // Subscriber has rule if rule name is not NULL.
    return (null != m_ruleName);
  }
  
  /**
   * Null fields appear as the text null, since StringBuffer.append writes that for a null String.
   */
  public String toTraceString()
  {
    // Build and return String for tracing subscriber information.
    StringBuffer sb = new StringBuffer(250);
    sb.append("AQ subscriber: ");
    sb.append("subsId=").append(this.m_subsId);
    sb.append(", agentName=").append(this.m_agentName);
    sb.append(", agentAddress=").append(this.m_agentAddress);
    sb.append(", agentProtocol=").append(this.m_agentProtocol);
    sb.append(", queue=").append(this.m_queue);
    sb.append(", subsType=").append(this.m_subsType);
    sb.append(", transformation=").append(this.m_transformation);
    sb.append(", ruleName=").append(this.m_ruleName);
    return sb.toString();
  }
}
