package oracle.mgw.common;

/**
 * This class is a container for Event on which EventHandler listens for.
 * This class is used by gateway objects/EventHandler for exchanging an event.
 * This class can hold an Event type (one of EVT_UNKNOWN, EVT_PERIODIC, EVT_NOTIFY),
 * an event name, and gateway object.
 */
public class Event
{
  /**
   * With the empty constructor this stays 0, equal to EventConstants.EVT_UNKNOWN; the name and
   * data stay null.
   */
  private int    m_eventType;
  private String m_eventName;
  private Object m_eventData;

  //---------------------------------------------------------------------------
  /**
   * Constructor: Creates an empty Event object.
   */
  public Event()
  {
  }
  //---------------------------------------------------------------------------
  /**
   * Constructor: Creates an Event instance with given event type,event name
   * and event.
   *
   * @param eventType event type
   * @param eventName event name
   * @param eventData event data -- gateway object
   */
  public Event(int eventType, String eventName, Object eventData)
  {
    // The type is not checked against the EVT_ constants.
    m_eventType = eventType;
    m_eventName = eventName;
    m_eventData = eventData;
  }

  //---------------------------------------------------------------------------
  /**
   * Checks whether the given event name is the same, ignoring case.
   */
  public boolean isEventName(String eventName)
  {
    // Two null names match. A null argument never matches a set name, because
    // equalsIgnoreCase(null) is false. For example "Periodic" matches EVN_PERIODIC.
    if (null == m_eventName)
    {
      if (null == eventName)
        return true;
      else
        return false;
    }
    else
    {
      return m_eventName.equalsIgnoreCase(eventName);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the event type value (one of EVT_UNKNOWN, EVT_PERIODIC, EVT_NOTIFY)
   */
  public int getEventType()
  {
    return m_eventType;
  }
  /**
   * Sets the event type value
   */
  public void setEventType(int eventType)
  {
    m_eventType = eventType;
  }
  //---------------------------------------------------------------------------
  /**
   * Returns the event name.
   */
  public String getEventName()
  {
    return m_eventName;
  }
  /**
   * Sets the event name.
   */
  public void setEventName(String eventName)
  {
    m_eventName = eventName;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the event data: Abstract GW object.
   */
  public Object getEventData()
  {
    return m_eventData;
  }
  /**
   * Sets the event data
   */
  public void setEventData(Object eventData)
  {
    m_eventData = eventData;
  }

  //---------------------------------------------------------------------------
  /**
   * Trace string.
   */
  public String trcString()
  {
    // The event data is left out, and a null name prints as "null", e.g. "eventType=1,
    // eventName=periodic".
    StringBuffer trcBuf = new StringBuffer(100)
      .append("eventType=").append(m_eventType)
      .append(", eventName=").append(m_eventName);
    return trcBuf.toString();
  }

} // end of class Event
