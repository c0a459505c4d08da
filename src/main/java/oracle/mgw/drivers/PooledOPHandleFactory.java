/*
 * Makes new handles; OPHandlePool.getHandle calls the pool-taking variant when no free handle
 * exists and the pool has room.
 */
package oracle.mgw.drivers;

import oracle.mgw.common.GatewayException;

public interface PooledOPHandleFactory
{
  public PooledOPHandle createOPHandle()
    throws GatewayException;

  public PooledOPHandle createOPHandle(OPHandlePool pool)
    throws GatewayException;

}
