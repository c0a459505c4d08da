package oracle.mgw.drivers.aq;

/**
 * This class represents an Oracle Streams Advanced Queuing (AQ) Queue.
 */
public class QueueData
{
  String m_queueName; 
  String m_qtableName;
  String m_owner;      // owner of queue
  long m_qid;
  /**
   * Holds an AQConstants queue type code. Only NORMAL_QUEUE counts as normal in isNormalQueue.
   */
  int m_queueType;      // type of queue (normal, exception, non persistent)
  int m_maxRetries;    // max message retry attempts
  int m_retryDelay;    // delay between retries
  boolean m_enqEnabled; 
  boolean m_deqEnabled;
  int m_retention;      // message retention time
  
  /**
   * Constructs QueueData object using specified parameters.
   */
  public QueueData(String queueName, String queueOwner, String qtableName, long qid, int queueType)
  {
    // Remember queue information.
    m_queueName = queueName;
    m_owner = queueOwner;
    m_qtableName = qtableName;
    m_qid = qid;
    m_queueType = queueType;
  }

  /**
   * Joins owner and queue name with a dot, e.g. owner "SCOTT" and queue "Q1" give "SCOTT.Q1". A
   * null owner yields "null.Q1".
   */
  public String getFullName()
  {
    // Build and return fully qualified name of AQ Queue
    StringBuffer sbFullName = new StringBuffer(100);
    sbFullName.append(m_owner).append(".").append(m_queueName);
    return sbFullName.toString();
  }

  public String getQueueName() { return m_queueName; }
  public String getOwner() { return m_owner; }
  public String getQueueTable() { return m_qtableName; }
  public long getQid() { return m_qid; }
  public int getQueueType() { return m_queueType; }
  // Queue type 1 denotes a normal queue.
  public boolean isNormalQueue() { return (AQConstants.NORMAL_QUEUE == m_queueType); }
  
  public String toTraceString()
  {
    // Build and return String for tracing queue information.
    StringBuffer sbTrace = new StringBuffer(250);
    sbTrace.append("AQ Queue: Name=").append(this.m_queueName);
    sbTrace.append(", Owner=").append(this.m_owner);
    sbTrace.append(", QTable=").append(this.m_qtableName);
    sbTrace.append(", QID=").append(this.m_qid);
    sbTrace.append(", QueueType=");
    String qtype;
    // Unrecognised type codes are traced as "unknown" rather than failing, so tracing never throws
    // on an unexpected queue type.
    switch (this.m_queueType)
    {
      case AQConstants.NORMAL_QUEUE:
        qtype = "normal";
        break;
      case AQConstants.EXCEPTION_QUEUE:
        qtype = "exception";
        break;
      case AQConstants.NON_PERSISTENT_QUEUE:
        qtype = "non-persistent";
        break;
      default:
        qtype = "unknown";  
    }
    sbTrace.append(qtype);
    // The constructor does not set these fields or m_retention. They print as 0 or false unless
    // something in this package assigns them.
    sbTrace.append(", MaxRetries=").append(this.m_maxRetries);
    sbTrace.append(", RetryDelay=").append(this.m_retryDelay);
    sbTrace.append(", EnqueueEnabled=").append(this.m_enqEnabled);
    sbTrace.append(", DequeueEnabled=").append(this.m_deqEnabled);
    sbTrace.append(", Retention=").append(this.m_retention);
    return sbTrace.toString();
  }
}
