/*
 * Creates MQ operator handles that all share one queue manager name, connection table and id, each
 * with the idle timeout from MgwConstants. The CCDT string is turned into a URL once, on first
 * use, and then reused.
 */
package oracle.mgw.drivers.mq;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.drivers.OPHandlePool;
import oracle.mgw.drivers.PooledOPHandle;
import oracle.mgw.drivers.PooledOPHandleFactory;

public class MQOPHandleFactory implements PooledOPHandleFactory {
    private String m_id, m_qmgr;
    private Hashtable m_connProps;
    private String m_ccdt;
    /**
     * Stays null until a handle is first created with a CCDT string set. A malformed string leaves
     * it null, so each later creation retries and throws 806 again.
     */
    private URL m_ccdtURL;

    public MQOPHandleFactory(String qmgr, Hashtable connProps, String ccdt,String id) {
        m_qmgr = qmgr;
        m_connProps = connProps;
        m_ccdt = ccdt;
        m_id = id;
    }

    public PooledOPHandle createOPHandle() throws GatewayException {
         MQOPHandle handle = new MQOPHandle(m_qmgr, m_connProps, ccdtURL(), m_id, null);
        handle.setIdleTimeout(MgwConstants.connIdleTimeout());
        return handle;
    }

    public PooledOPHandle createOPHandle(OPHandlePool pool) throws GatewayException {
        MQOPHandle handle = new MQOPHandle(m_qmgr, m_connProps, ccdtURL(),m_id, pool);
        handle.setIdleTimeout(MgwConstants.connIdleTimeout());
        return handle;
    }

    /**
     * The unsynchronized check skips the lock once the URL exists; createCcdtURL checks again
     * under the lock so concurrent first calls build it only once.
     */
    private URL ccdtURL() throws GatewayException {
        if ( null != m_ccdt  && null == m_ccdtURL ) {
            createCcdtURL(m_ccdt);
        }
        return m_ccdtURL;
    }

    private synchronized void createCcdtURL(String ccdt) throws GatewayException {
        if ( null == m_ccdtURL ) {
            try {
                m_ccdtURL = new URL(ccdt);
            }
            catch( MalformedURLException urle ) {
               throw MgwUtil.GatewayException(urle,806,ccdt);
            }
        }
    }
}
