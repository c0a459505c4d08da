package oracle.mgw.common;

/**
 * Indicates that an object is capable of listening to Events. It defines a
 * single method handleEvent() which is invoked when the event occurs.
 */
public interface EventHandler
{

  /**
   * This method is invoked with a specified event.
   * @param event event
   */
  public void handleEvent(Event event);

} // end of class EventHandler
