package oracle.mgw.drivers.aq;

import java.util.HashMap;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.MsgLink;

/**
 * DestData with additional information specific to an Oracle Queue destination: schema, queue
 * table, payload type and a subscriber cache.
 */
public class AQDestData extends DestData
{
  // queue description
  String m_fullName;
  String m_queueName;
  String m_schema;
  String m_queueTable;
  String m_payloadType;

  // Hash of subscribers to this Queue.
  // <UpperCaseSubscriberName, SubscriberData(info)> pairs 
  HashMap m_subCache;

  /**
   * Primary constructor
   * 
   * @param dParams - destination parameters
   * @param link - the link for which the map operates
   * @param qname physical queue name
   * @param qschema physical queue schema
   * @param qtable physical queue table
   * @param payload payload type
   * @param isTransacted indicates whether default transacted mode for this Queue is
   *     transacted (true) or non-transacted (false)
   */
  public AQDestData(DestParams dParams,
                    MsgLink link,
                    String qname,
                    String qschema,
                    String qtable,
                    String payload,
                    boolean isTransacted,
                    boolean isTopic)
  {
    super(dParams, link, isTransacted, isTopic);

    m_queueName  = qname;
    m_schema     = qschema;
    m_queueTable = qtable;
    m_payloadType = payload;
    // The full name is derived once here and does not follow later changes to schema or queue
    // name.
    m_fullName =  AQUtil.fullName(m_schema, m_queueName);
    m_subCache = null;
  }

  /**
   * Construct an AQDestData using a queue name and payload (will default isTransacted to true)
   * 
   * @param queueName - queue name
   * @param payload - payload type
   */
  public AQDestData(String queueName,
                    String payload,
                    boolean isTopic)
  {
    // Defaults: no queue table, transacted true.
    this(queueName, payload, isTopic, null, true);
  }

  /**
   * Construct an AQDestData using a queue name and payload, and a queueTable name and flag
   * indicating whether the default transacted mode is transactional (true) or non-transactional (false)
   * 
   * @param queueName - queue name
   * @param payload - payload type
   * @param queueTable - queue table
   * @param isTransacted indicates whether default transacted mode for this Queue is
   *     transacted (true) or non-transacted (false)
   */
  public AQDestData(String queueName,
                    String payload,
                    boolean isTopic,
                    String queueTable,
                    boolean isTransacted)
  {
    // No link is attached, and isTopic is given both in DestParams and directly.
    super(new DestParams(null,null,null,queueName,new Boolean(isTopic),null), null, isTransacted, isTopic);

    String[] qComp = null;
    String[] qTablecomp = null;
    qComp = AQUtil.parseFullName(queueName);
    // Only the name part of the queue table is kept. Its schema is dropped, so toTraceString
    // prints the queue's schema in front of it.
    qTablecomp = AQUtil.parseFullName(queueTable);

    // If parsing yields null, queue name and schema stay null, and the full name is still built
    // from them.
    if (null != qComp)
    {
      m_queueName  = qComp[1]; 
      m_schema     = qComp[0];
    }
    if (null != qTablecomp)
    {
      m_queueTable = qTablecomp[1];
    }

    m_payloadType = payload;
    m_fullName =  AQUtil.fullName(m_schema, m_queueName);
    m_subCache = null;
  }

  /**
   * Get the full name of the queue (schema.Queue).
   * 
   * @return fullQueueName in form schema.queue_name
   */
  public String getFullName()
  {
    return m_fullName;
  }

  /**
   * @return the queue name (without schema)
   */
  public String getQueueName()
  {
    return m_queueName;
  }

  /**
   * @return the queue schema
   */
  public String getSchema()
  {
    return m_schema;
  }

  /**
   * @return the queue table name
   */
  public String getQueueTable()
  {
    return m_queueTable;
  }

  /**
   * @return the payload type of the queue
   */
  public String getPayloadType()
  {
    return m_payloadType;
  }

  /**
   * Return a string representation of the queue information for tracing/display.
   * @return String - one line of info on queue
   */
  public String toTraceString()
  {
    StringBuffer buff = new StringBuffer(300);
    buff.append("AQ Destination: ").append(m_fullName);
    buff.append(", QTable: ").append(m_schema).append(".").append(m_queueTable);
    buff.append(", Payload: ").append(m_payloadType);
    buff.append(", isTopic(MCQ): ").append(isTopic());

    return buff.toString();
  }

  /**
   * Put a subscriber into the subscriber cache, which lists all subscribers
   * to this queue. If a subscriber of the same name already exists in the
   * cache, it is overwritten.
   * @param subData SubscriberData the data for the subscriber to add to the
   *  cache.
   */
  public synchronized void putSubData(SubscriberData subData)
  {
    // The cache is created on first put, even when subData is null.
    if (m_subCache == null)
    {
      m_subCache = new HashMap();
    }
    if (subData != null)
    {
      String subName = subData.getAgentName();
      if (subName != null)
      {
        // Keys are upper-cased, so names differing only in case share one entry and the later put
        // replaces the earlier one.
        m_subCache.put(subName.toUpperCase(), subData);
      }
    }
  }

  /**
   * Get a subscriber from the queue's subscriber cache.
   * @param  subName String the name of the subscriber
   * @return SubscriberData the data for the subscriber. If the subscriber is
   *  not found, null is returned.
   */
  public synchronized SubscriberData getSubData(String subName)
  {
    SubscriberData subData = null;
    if (m_subCache != null && subName != null)
    {
      // Upper-casing the lookup key makes lookups case-insensitive, matching putSubData.
      subData = (SubscriberData)m_subCache.get(subName.toUpperCase());
    }
    return subData;
  }

  /**
   * Remove a subscriber from the subscriber cache.
   * @param  subName String the name of the subscriber to remove.
   */
  public synchronized void removeSubData(String subName)
  {
    if (m_subCache != null && subName != null)
    {
      m_subCache.remove(subName.toUpperCase());
    }
  }

  /**
   * Clear all the subscribers from the queue's subscriber cache.
   */
  public synchronized void clearSubData()
  {
    if (m_subCache != null)
    {
      // The map is dropped after clearing, and the next putSubData creates a new one.
      m_subCache.clear();
      m_subCache = null;
    }
  }
}
