/*
 * Holds four identifier strings fixed at construction plus a reference count that callers raise
 * and lower; the count starts at zero and never drops below it.
 */
package oracle.mgw.common;

public class LogIdSet
{
  private String m_id;
  private String m_producerId;
  private String m_consumerId;
  private String m_browserId;

  private int m_refCount;

  public LogIdSet(String id, String producerId, String consumerId, String browserId)
  {
    m_id = id;
    m_producerId = producerId;
    m_consumerId = consumerId;
    m_browserId = browserId;
    m_refCount = 0;
  }

  public String getId()
  {
    return m_id;
  }

  public String getProducerId()
  {
    return m_producerId;
  }

  public String getConsumerId()
  {
    return m_consumerId;
  }

  public String getBrowserId()
  {
    return m_browserId;
  }

  public synchronized int incRefCount()
  {
    ++m_refCount;
    return m_refCount;
  }

  /**
   * Releasing at zero leaves the count at zero, so extra releases return 0 rather than a negative
   * number.
   */
  public synchronized int decRefCount()
  {
    if (m_refCount > 0)
      --m_refCount;
    return m_refCount;
  }

  public int getRefCount()
  {
    return m_refCount;
  }

  /**
   * Builds a one-line summary such as "setId=a, prodId=b, consId=c, browId=d, refCount=1"; a null
   * id appears as the text null.
   */
  public String toTraceString()
  {
    StringBuffer sb = new StringBuffer(200);
    sb.append("setId=").append(m_id);
    sb.append(", prodId=").append(m_producerId);
    sb.append(", consId=").append(m_consumerId);
    sb.append(", browId=").append(m_browserId);
    sb.append(", refCount=").append(m_refCount);
    return sb.toString();
  }
}
