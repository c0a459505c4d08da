/*
 * Wraps a JMS Connection so that sessions made through it are MQJmsSession objects, which count
 * consumers per subscription name. Everything else comes from JmsConnection.
 */
package oracle.mgw.drivers.mq.jms;

import javax.jms.Connection;
import javax.jms.Session;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.OPHandlePool;

/**
 * JMS connection to MQ that creates MQJmsSession instances.
 */
public class MQJmsConnection extends JmsConnection
{
    public MQJmsConnection(Connection conn, int connectionType, Trace tracer) throws GatewayException
    {
        super(conn,connectionType,tracer);
    }

    public JmsSession createMgwJmsSession(Session session, int connectionType,
        Trace tracer, OPHandlePool pool)
    {
        return new MQJmsSession(session, connectionType, tracer, pool);
    }
}
