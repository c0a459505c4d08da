/*
 * Contract for handles that OPHandlePool lends out, which the pool checks out, tests for idleness
 * and viability while checked in, and closes.
 */
package oracle.mgw.drivers;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.OPHandle;

public interface PooledOPHandle
  extends OPHandle
{
  public void checkin(boolean sync);

  public void checkout();

  public void close()
    throws GatewayException;

  public boolean isClosed();

  public boolean isCheckedOut();

  public void markInvalid();

  /**
   * OPHandlePool removes and closes a checked-in handle when this returns false.
   */
  public boolean isViable();

  public boolean checkIdle(long currentTime);
  
  public void setOPHandlePool(OPHandlePool pool);
  
  public OPHandlePool getOPHandlePool();

}
