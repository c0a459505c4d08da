/*
 * Runs a managed thread that waits on a database message source for notification messages and
 * passes each one to the subclass through handleMessage. start blocks until the thread's initLoop
 * has tried to connect. After that, each loop pass reconnects when flagged or closed, waits up to
 * m_timeout, commits and dispatches the message. Subclasses choose the source through createMsgSrc
 * and may fill the hooks around each wait. Other threads can replace connection parameters under
 * m_paramsSyncObj.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.Trace;
import oracle.mgw.engine.Agent;
import oracle.mgw.engine.ManagedThr;
import oracle.mgw.engine.NotifHandler;

public abstract class NotificationProcessor extends ManagedThr
        implements EventHandler {

    protected Agent m_agent;
    protected DBParams m_dbparams;
    protected String m_connString;
    protected Connection m_conn;
    protected DBMsgSrc m_dbMsgSrc;
    protected DBMsgSrc m_dbMsgDest;
    protected NotifHandler m_notifHandler;

    /**
     * Set by setConnectionInfo and cleared by resetConnection; while it is true the loop
     * reconnects at its next pass.
     */
    protected boolean m_resetConn = false;
    protected boolean m_shutdownStarted = false;
    protected Trace m_tracer;

    /**
     * Lock that guards m_dbparams and m_resetConn together, so a reset never reads half-updated
     * parameters.
     */
    protected byte[] m_paramsSyncObj = new byte[0];

    /**
     * checkConnectionIdleTimeout waits on this lock; wakeThread and forceStop notify it.
     */
    protected Object m_syncObj = new Object();
    /**
     * -1 disables the idle check; otherwise it is compared in milliseconds against the time since
     * m_lastUseTime.
     */
    protected long m_idleTimeout = -1;
    protected long m_lastUseTime;
    protected int m_primeCount = 0;

    /**
     * The constructor always replaces this initial 3 with its timeout argument, which may be null.
     */
    public Integer m_timeout = new Integer(3);
    protected boolean m_sendMessages;
    /**
     * Pairs start with initLoop; the flag is read and set under the lock, so a notify that comes
     * before the wait is not lost.
     */
    protected Object m_initSyncObj  = new Object();
    protected boolean m_initialized = false;

    protected NotificationProcessor(DBParams db, NotifHandler handler, Agent agent, Integer timeout,
            boolean sendMessages, String facility, int component) {
            super(facility);
        m_dbparams = db;
        m_notifHandler = handler;
        m_agent = agent;
        m_timeout = timeout;
        m_sendMessages = sendMessages;
        m_tracer = new Trace(MgwLog.getLogger(), component, facility, null);
    }

    protected void setIdleTimeout(long idleTimeout) {
        m_idleTimeout = idleTimeout;
    }

	protected abstract DBMsgSrc createMsgSrc(Connection conn, boolean createPipe)
		throws SQLException, MgwAdminException;
	  
    @Override
    public void handleEvent(Event event) {
        // for EventHandler interface
    }

    /**
     * Reconnects first when there is no connection or a reset is pending, then purges the source
     * and, when one exists, the destination. A SQL error goes to AdminUtil.packageSQLError with
     * message 241, built from the error code and the current connection string.
     */
    public void purgeMessageSources()
            throws MgwAdminException {
        try {
            if ((m_conn == null) || (m_resetConn)) {
                resetConnection();
            }
            m_dbMsgSrc.purge();
            if (m_dbMsgDest != null) {
                m_dbMsgDest.purge();
            }
            if (m_tracer.isLevel(3)) {
                m_tracer.trace("Purged message sources.", 3);
            }
        } 
        catch (SQLException e) {
            String err = m_tracer.getLogger().getMsg(241,
                String.valueOf(e.getErrorCode()), m_connString);
            AdminUtil.packageSQLError(m_tracer, e, 241, err);
        }
    }

	/**
	 * The finally block marks the thread initialized and notifies even when connecting or priming
	 * throws, so a caller blocked in start returns; the exception then reaches the outer handlers
	 * of myRun.
	 */
	protected void initLoop() throws SQLException, MgwAdminException {
		try {
            if ((m_conn == null) || (m_resetConn)) {
                resetConnection();
            }
            m_lastUseTime = System.currentTimeMillis();
            AdminUtil.primeConnection(getConnection(), m_tracer); 
		}
		finally {
            synchronized(m_initSyncObj) {
	            m_initialized = true;
            	m_initSyncObj.notify();
            }
		}
	}

	// called after every wait for a message; re-primes the connection every 200 calls
	protected void msgLoopProcessing1() throws SQLException, MgwAdminException  {
        // The count passes 200 only on the 201st call after a reset: starting from 0, priming
        // happens on that call and the count goes back to 0.
        if (++m_primeCount > 200) {
            AdminUtil.primeConnection(getConnection(), m_tracer);
            m_primeCount = 0;
        }
	}

	/**
	 * Hook run at the end of every loop pass, after any message is handled; empty here.
	 */
	protected void msgLoopProcessing2() throws MgwAdminException {
	}
	
	/**
	 * Hook run when a wait ends with no message; empty here.
	 */
	protected void noMessageAvailable() throws MgwAdminException, SQLException {
	}
	
    /**
     * This method does the actual management processing for the
     * thread managed by the descendant class.
     */
    protected abstract void handleMessage(MgwNotifMsg msg)
    	throws SQLException, MgwAdminException, MGWException, FatalException;

    /**
     * Every failure that escapes the loop, including the MgwAdminException built for an
     * unclassified SQL error, lands in one of the outer catches and calls shutdownAgent. cleanup
     * then runs a second time, which closeConnection tolerates because it skips a null connection.
     */
    @Override
    protected void myRun() {
        try {
            MgwNotifMsg msg;
            int exClass;
            
			initLoop();

            while ((!getStop()) && (!m_shutdownStarted)) {
                try {
                    if ((m_conn.isClosed()) ||
                        (m_resetConn)) {
                        resetConnection();
                    }
                    if (m_tracer.isLevel(3)) {
                        m_tracer.trace("Waiting for notification.", 3);
                    }

                    msg = m_dbMsgSrc.getMessage(m_timeout);
					
					// msg could be null if the timeout has expired without msg 
                    msgLoopProcessing1();

                    // A shutdown begun during the wait skips handling of any message just
                    // received.
                    if (m_shutdownStarted) {
                        break;
                    }

					if (null==msg) {
						noMessageAvailable();
					}
					else {
					  // Committing before handleMessage makes the receipt final, so an exception
					  // from the handler cannot roll the message back into the source.
					  m_conn.commit();
					  if (m_tracer.isLevel(1)) {
                        m_tracer.trace("received notification message of type: " + msg.getAction().intValue(), 1);
                      }
					  m_lastUseTime = System.currentTimeMillis();

					  handleMessage(msg);
					}
					msgLoopProcessing2();
                } 
                catch (MgwAdminException mae) {
                   	m_tracer.exception(mae);
				}
				catch (FatalException me) {
					shutdownAgent("Caught FatalException", me, MgwConstants.SHUTDOWN_ERROR);
                } 
                catch (MGWException me) {
                   	m_tracer.exception(me);
                } 
                catch (SQLException se) {
                    // A database shutdown stops the agent, a reset-class error reconnects and
                    // continues, and any other class leaves the loop as an MgwAdminException with
                    // code 200.
                    exClass = AdminUtil.classifySQLException(se);
                    switch (exClass) {
                        case MgwAdminException.ERROR_DB_SHUTDOWN:
                            shutdownAgent(m_tracer.getFacility() + ": Database is shutting down", se, MgwConstants.SHUTDOWN_DBSHUTDOWN_ERR);
                            break;
                        case MgwAdminException.ERROR_RESET:
                            if (m_tracer.isLevel(1)) {
                                m_tracer.trace(m_tracer.getFacility() + 
                                    ": Resetting connection due to error",
                                    1);
                            }
                            resetConnection();
                            break;
						default:
							throw new MgwAdminException(200, m_tracer.getFacility() + ": " + se.getMessage(), se);
                    }
                }
            }
        } 
        catch (SQLException se) {
            int exClass = AdminUtil.classifySQLException(se);
            if (exClass == MgwAdminException.ERROR_DB_SHUTDOWN) {
                shutdownAgent(m_tracer.getFacility() + ": Database is shutting down", se, MgwConstants.SHUTDOWN_DBSHUTDOWN_ERR);
            } else {
                shutdownAgent("Error in notification handler", se, MgwConstants.SHUTDOWN_ERROR);
            }
        } 
        catch (RuntimeException rtEx) {
            shutdownAgent("RTX in notification handler", rtEx, MgwConstants.SHUTDOWN_ERROR);
        } 
        catch (Error er) {
            shutdownAgent("Error in notification handler", er, MgwConstants.SHUTDOWN_ERROR);
        } 
        catch (Exception ex) {
            shutdownAgent("Error in notification handler", ex, MgwConstants.SHUTDOWN_ERROR);
        }
        cleanup();
        
        if (m_tracer.isLevel(1)) 
        	m_tracer.trace("NotificationProcessor is closed", 1);
    }

    /**
     * Swaps the parameters and sets the reset flag together under m_paramsSyncObj; the running
     * thread reconnects with them at its next loop pass rather than at once.
     */
    public void setConnectionInfo(DBParams dbparams) {
        synchronized (m_paramsSyncObj) {
            m_dbparams = dbparams;
            m_resetConn = true;
        }
        if (m_tracer.isLevel(1)) {
            StringBuffer sb = new StringBuffer(300).append("Connection reset flag set: ").append("\nusername: ").append(dbparams.getUserName()).append("\ndatabase: ").append(dbparams.getDatabase()).append("\nconntype: ").append(dbparams.getConnTypeStr());
            m_tracer.trace(sb.toString(), 1);
        }
    }


    public void wakeThread() {
        synchronized (m_syncObj) {
            m_syncObj.notify();
        }
    }

    
    /**
     * Starts the thread, then blocks the caller until initLoop finishes or forceStop notifies; an
     * interrupt also ends the wait and is swallowed.
     */
    @Override
    public void start() {
    	super.start();
    	
		synchronized(m_initSyncObj) {
			if (!m_initialized) {
		            if (m_tracer.isLevel(3)) {
		                m_tracer.trace("Waiting on " + m_initSyncObj, 3);
		            }
		    	try {
		    		m_initSyncObj.wait();
		    	}
		    	catch(InterruptedException e) {
		    	}
                if (m_tracer.isLevel(3)) {
                    m_tracer.trace("Thread is initialized.", 3);
                }
		    }
		}
    }

	@Override
	protected void forceStop () {
		// Some areas do a blocking wait
		synchronized(m_initSyncObj) {
	    	m_initSyncObj.notify();
        }
        wakeThread();
    }


    /**
     * cleanup comes before the agent shutdown, and the flag is set last so the loop ends at its
     * next check.
     */
    protected void shutdownAgent(String reason, Throwable thr, int shutdownType) {
        cleanup();
        m_agent.shutdown(reason, thr, shutdownType);
        m_shutdownStarted = true;
    }

    /**
     * Rolls back uncommitted work first. A rollback failure is only traced, so the close still
     * runs, while a close failure propagates and leaves the connection reference in place.
     */
    protected void closeConnection() throws SQLException {
        Connection conn = getConnection();
        if (conn != null) {
            try {
                conn.rollback();
            } 
            catch (SQLException se) {
                m_tracer.exception(se);
            }
            conn.close();
            setConnection(null);
            if (m_tracer.isLevel(1)) {
                m_tracer.trace("closing connection", 1);
            }
        }
    }

    /**
     * Errors from source cleanup are swallowed so that closing the connection is still attempted;
     * a DBPipe source removes its pipe here.
     */
    protected void cleanup() {
        if (m_dbMsgSrc != null) {
            try {
                m_dbMsgSrc.cleanup();
            } catch (SQLException e) {
            }
        }
        if (m_dbMsgDest != null) {
            try {
                m_dbMsgDest.cleanup();
            } catch (SQLException e) {
            }
        }

        try {
            closeConnection();
        } catch (SQLException se) {
            m_tracer.exception(se);
        }
    }



    /**
     * Holds m_paramsSyncObj for the whole rebuild, so the parameters cannot change between closing
     * and reopening. The source is built without creating a pipe. The destination, made only when
     * m_sendMessages is set, is built with createPipe true on the same new connection.
     */
    protected void resetConnection() throws SQLException, MgwAdminException {
        if (m_tracer.isLevel(1)) {
            m_tracer.trace("Creating/Resetting connection", 1);
        }
        synchronized (m_paramsSyncObj) {
            closeConnection();
            m_connString = AdminUtil.getConnectionString(m_dbparams);
            setConnection(AdminUtil.getJdbcConnection(m_dbparams));
            m_resetConn = false;

            m_dbMsgSrc = createMsgSrc(getConnection(), false);
            if (m_sendMessages) {
                m_dbMsgDest = createMsgSrc(getConnection(), true);
            }
        }
    }


    protected Connection getConnection() {
        return m_conn;
    }

    protected void setConnection(Connection conn) {
        m_conn = conn;
    }



    /**
     * When enabled and idle longer than m_idleTimeout, this closes the connection and blocks until
     * wakeThread or forceStop notifies, then reconnects and restarts the use clock and the prime
     * count. Example: a timeout of 60000, last use at 1000 and current time 62000 give 61000 >
     * 60000, so the connection is dropped.
     */
    protected void checkConnectionIdleTimeout(long currentTime) 
			throws SQLException, MgwAdminException {
        if ((m_idleTimeout != -1) && ((currentTime - m_lastUseTime) > m_idleTimeout)) {
            closeConnection();
            synchronized (m_syncObj) {
                try {
                    m_syncObj.wait();
                } catch (InterruptedException e) {
                }
            }
            resetConnection();
            m_lastUseTime = System.currentTimeMillis();
            m_primeCount = 0;
        }
    }
    
}
