package oracle.mgw.drivers;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TopicConnection;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;

/** <p>Wraps a vendor specific JMS Connection implementation with MGW interface.</p>
 */

public class JmsConnection implements PooledOPHandleFactory
{
  // type of JMS connection: 0-JMS_QUEUE_TYPE 1-JMS_TOPIC_TYPE 2-JMS_UNIFIED_TYPE
  int m_connectionType;

  // for JMS connection the connection type specifies the type of session to create:
  // JMS QueueConnection creates a QueueSession, JMS TopicConnection creates a TopicSession,
  // and a unified JMS Connection creates a plain Session
  public final static int JMS_QUEUE_TYPE   = 0;
  public final static int JMS_TOPIC_TYPE   = 1;
  public final static int JMS_UNIFIED_TYPE = 2;

  // JMS vendor specific Connection
  Connection   m_connection;

  // message activity tracer
  Trace m_tracer;

  /**
   * The tracer is used right away, so it must not be null. The connection is stored as given and
   * first used when a session is created.
   */
  public JmsConnection(Connection conn, int connectionType, Trace tracer) throws GatewayException
  {
    m_connection = conn;
    m_connectionType = connectionType;
    m_tracer = tracer;

    if (m_tracer.isLevel(1))
      m_tracer.trace("created JmsConnection: " + toString(), 1);
  }


  /**
   * m_connection is cleared only after a successful close. If close throws, the field keeps the
   * connection.
   */
  public void close() throws GatewayException
  {
    if (m_tracer.isLevel(1))
      m_tracer.trace("closing JmsConnection: " + toString(),1 );

    try
    {
      m_connection.close();
    }
    catch (JMSException e)
    {
      throw MgwUtil.GatewayException(e, 1006, "Connection");
    }
    m_connection = null;
  }


  public PooledOPHandle createOPHandle() throws GatewayException
  {
    return createOPHandle(null);
  }

  public PooledOPHandle createOPHandle(OPHandlePool pool) throws GatewayException
  {
    Session  s;

    // create the JMS session, start the connection, and wrap the session in an MGW session
    try
    {
      // Sessions are transacted, so JMS ignores the acknowledge mode argument. Types 0 and 1 cast
      // the connection to the matching subtype, and a mismatch fails with an unwrapped
      // ClassCastException. Any other value gets a plain Session.
      if (m_connectionType == JMS_QUEUE_TYPE)
        s=((QueueConnection)m_connection).createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
      else if (m_connectionType == JMS_TOPIC_TYPE)
        s=((TopicConnection)m_connection).createTopicSession(true, Session.AUTO_ACKNOWLEDGE);
      else
        s=m_connection.createSession(true, Session.AUTO_ACKNOWLEDGE);

      // This runs on every session creation. JMS ignores start on a connection that is already
      // started, so consumers on any session can receive.
      m_connection.start();
    }
    catch (JMSException jmse)
    {
      throw MgwUtil.GatewayException(jmse, 1004, String.valueOf(m_connectionType));
    }

    if (m_tracer.isLevel(1))
      m_tracer.trace("created JmsSession: " + s.toString(), 1);

    JmsSession mgwSession = createMgwJmsSession(s, m_connectionType, m_tracer, pool);
    return adjustMgwJmsSession(mgwSession);
  }

  protected JmsSession createMgwJmsSession(Session session, int connectionType, Trace tracer, OPHandlePool pool)
  {
    return new JmsSession(session, m_connectionType, m_tracer, pool);
  }

  protected JmsSession adjustMgwJmsSession(JmsSession s)
  {
    // Every session handed out gets the configured idle timeout.
    s.setIdleTimeout(MgwConstants.connIdleTimeout());
    return s;
  }

}
