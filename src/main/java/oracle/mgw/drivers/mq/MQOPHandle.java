/*
 * Holds one IBM MQ queue manager connection as a pooled operator handle. The constructor connects
 * at once, and commit and rollback pass straight to the queue manager. Close works in a fixed
 * order: mark the handle closed, back out open work, destroy the producers and consumers left in
 * the inherited maps, then disconnect if still connected. The static setConnectionProps builds the
 * table of connection settings, choosing client transport when a host is configured and bindings
 * otherwise. MQ failures are rethrown as GatewayException with a numeric code.
 */
package oracle.mgw.drivers.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQReceiveExit;
import com.ibm.mq.MQSecurityExit;
import com.ibm.mq.MQSendExit;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.BaseOPHandle;
import oracle.mgw.drivers.OPHandlePool;

public class MQOPHandle extends BaseOPHandle
{
   /**
   * keeps track of the MQQueueManager instance created for the MQOPHandle.
   */
   private MQQueueManager  m_qmgr;
   /**
    * Kept only to name the queue manager in the error raised when disconnect fails.
    */
   private String          m_qmgrName;

   /**
    * Connects during construction, so a constructed handle always has a queue manager object. Any
    * MQException becomes GatewayException 800 carrying the queue manager name, and no handle
    * results.
    */
   MQOPHandle(String qmgr, Hashtable connProps, URL ccdtURL, String name, OPHandlePool owner) throws GatewayException
   {
      super(new Trace(MgwLog.getMgwLogger(), MQLink.COMPONENT, "MQD", name), name, owner);

      try
      {
         if (getTracer().isEventLevel(0,OPHandlePool.TRACE_EVENT))
            getTracer().trace("Creating MQOPHandle: " + this.toString(), 0);

         if (connProps != null)
         {
            if ( getTracer().isEventLevel(1,OPHandlePool.TRACE_EVENT) )
            getTracer().trace(getFacility(),"MQOPHandle -- QMGR = " +
                                        qmgr + ", channel = " +
                                        connProps.get("channel") + ", port = " +
                                        connProps.get("port") + ", userID = " +
                                        connProps.get("userID"),
                                        1);
         }

         m_qmgrName = qmgr;
         Hashtable connPropsClone = null;
         if ( null != connProps ) {
            // Hashtable.clone makes a shallow copy, so the queue manager gets its own table rather
            // than the caller's, which may be reused for further handles. The exit objects inside
            // the table are still shared.
            connPropsClone = (Hashtable)connProps.clone();
         }

         // Without a channel definition table URL the plain constructor is used. With one, the URL
         // form lets the table supply channel details, which is why setConnectionProps accepts a
         // missing channel when a CCDT URL is set.
         if ( null == ccdtURL ) {
            m_qmgr  = new MQQueueManager(qmgr, connPropsClone);
         } else {
            m_qmgr  = new MQQueueManager(qmgr, connPropsClone, ccdtURL);
         }
      }
      catch(MQException e)
      {
         throw MgwUtil.GatewayException(e,800,qmgr);
      }
   }

   /**
    * Set in the constructor or the constructor throws, so this is never null on a constructed
    * handle.
    */
   MQQueueManager getQueueManager()
   {
      return m_qmgr;
   }

   /**
    * Casts to the MQ type; a consumer of another class fails with ClassCastException before
    * destroy runs.
    */
   protected void destroyConsumer(MsgConsumer consumer) throws GatewayException
   {
      ((MQMsgConsumer)consumer).destroy();
   }

   protected void destroyProducer(MsgProducer producer) throws GatewayException
   {
      ((MQMsgProducer)producer).destroy();
   }


   /** 
   * Commits all the work done on this operator handle. This API should be called when all work
   * on the operator handle is completed and the result should be written to the server. 
   */
   public void commit() throws GatewayException
   {
      try
      {
         // Any MQException from commit becomes GatewayException 215.
         m_qmgr.commit();
      }
      catch (MQException me)
      {
         throw MgwUtil.GatewayException(me, 215);    
      }
   }

   /** 
   * Rolls back all the work done on this operator handle.
   * This API should be called when the result of  work
   * on the operator handle are not needed to be kept. 
   */
   public void rollback() throws GatewayException
   {
      try
      {
         // backout is the queue manager's rollback; a failure becomes GatewayException 216.
         m_qmgr.backout();
      }
      catch (MQException me)
      {
         throw MgwUtil.GatewayException(me, 216);     
      }
   }

   /**
   * Closes this operator handle. Any open MessageConsumer/MessageProducer is destroyed.
   * An uncommitted transaction is rolled back. Resource associated with the operator
   * handle is freed eventually.
   */
   public void close() throws GatewayException
   {

      if ( getTracer().isEventLevel(0,OPHandlePool.TRACE_EVENT) )
         getTracer().trace("Closing MQOPHandle: " + this.toString(),0);

      // Marked first, so the handle counts as closed even if a later step throws out of this
      // method.
      setClosed(); // make sure this operator handle is marked as destroyed.

      try
      {   
         // A failed backout is logged and swallowed so producers, consumers and the connection are
         // still released.
         rollback();  // Close any uncommitted transaction.
      }
      catch ( GatewayException ge )
      {
        // make sure the exception is logged
        if ( getLogger() != null ) 
           getLogger().exception(getFacility(),ge);
      }
      
      // Producers are destroyed before consumers. A GatewayException from one destroy ends both
      // loops, leaving later entries in the maps, but it is logged and disconnect still runs.
      try
      {
         // Destroy any open MessageConsumer/MessageProducers.
         Enumeration e = m_producers.keys();
         while(e.hasMoreElements())
         {
            MQMsgProducer prod = (MQMsgProducer)m_producers.remove(e.nextElement());
            prod.destroy();
         }
         Enumeration e1 = m_consumers.keys();
         while(e1.hasMoreElements())
         {
            MQMsgConsumer cons = (MQMsgConsumer)m_consumers.remove(e1.nextElement());
            cons.destroy();
         }
      }
      catch ( GatewayException ge )
      {
        // make sure the exception is logged
        if ( getLogger() != null ) 
           getLogger().exception(getFacility(),ge);
      }

      // Disconnects only while connected. A failure is thrown as 801 with the queue manager name,
      // and the closing trace below is then skipped.
      if ( isConnected() ) 
      {
         try {
            m_qmgr.disconnect();
         }
         catch(MQException me) {
            throw MgwUtil.GatewayException(me,801,m_qmgrName);
         }
      }

      if ( getTracer().isEventLevel(1,OPHandlePool.TRACE_EVENT) )
         getTracer().trace("Closed MQOPHandle: " + this.toString(),1);
   }

   public boolean isConnected()
   {
      return m_qmgr.isConnected();
   }

   /*--------------------------------------------------------------------------------------
   * Internal implementation begins here
   *-------------------------------------------------------------------------------------*/
   /**
   * Sets connection properties for the MQOPHandle. 
   */
   static Hashtable setConnectionProps(MQLinkParamsNFactory params, Object createHandleSyncObj) throws GatewayException
   {
         // Builds a fresh table on every call; it is never null, and in bindings mode its only
         // entry is the transport.
         Hashtable connProps = new Hashtable(12);
         // MQException.log is static, so this applies to the whole process on every call and sits
         // outside the lock below.
         MQException.log             = null; //no STDERR output
         MQSendExit sendExitObj      = null;
         MQReceiveExit receiveExitObj= null;
         MQSecurityExit securityExitObj = null;
      
      // The whole build, including creating exit objects, runs under the caller-supplied lock, so
      // callers sharing that object do it one at a time.
      synchronized (createHandleSyncObj)
      {
         // A configured host selects client transport. Without a host, none of the host, channel,
         // port, user, CCSID, exit or SSL settings are applied.
         if (params.getHost() != null)
         {  
            connProps.put("transport","MQSeries Client");
            connProps.put("hostname",params.getHost());

            // A channel is required unless a CCDT URL will supply it; with neither,
            // GatewayException 802 is thrown.
            if (params.getChannel() != null)
               connProps.put("channel",params.getChannel());
            else if ( null == params.getCcdtUrl() ) {
               // if ccdtUrl is set then an external client definition table is used to
               // provide channel information
               throw MgwUtil.GatewayException(null, 802);
            }
            
            // Port and CCSID fall back to fixed defaults, 1414 and 819, when unset.
            if (params.getPort() != null)
               connProps.put("port",params.getPort());
            else 
               connProps.put("port", new Integer(1414));
           
            if (params.getUser() != null)
               connProps.put("userID",params.getUser());
            
            if (params.getPassword() != null)
               connProps.put("password",params.getPassword());
               
            if (params.getCcsid() != null)
               connProps.put("CCSID",params.getCcsid());
            else
               connProps.put("CCSID",new Integer(819));
               
            // MgwUtil.getObjInstance turns the configured exit value into an object, which is cast
            // to the exit interface. An object of the wrong type throws ClassCastException.
            if ( params.getSendExit() != null )   
            {
               sendExitObj = (MQSendExit)MgwUtil.getObjInstance(params.getSendExit());
               connProps.put("sendExit",sendExitObj);
            }
            
            if ( params.getReceiveExit() != null )   
            {
               receiveExitObj = (MQReceiveExit)MgwUtil.getObjInstance(params.getReceiveExit());
               connProps.put("receiveExit",receiveExitObj);
            }
            
            if ( params.getSecurityExit() != null )   
            {
               securityExitObj = (MQSecurityExit)MgwUtil.getObjInstance(params.getSecurityExit());
               connProps.put("securityExit",securityExitObj);
            }
            // SSL settings are added only when present and get no default.
            if (null != params.getSslCipherSuite())
            {
               connProps.put("SSL Cipher Suite", params.getSslCipherSuite());
            }
            if (null != params.getSslPeerName())
            {
               connProps.put("SSL Peer Name", params.getSslPeerName());
            }
            if (null != params.getSslResetCount())
            {
               connProps.put("KeyResetCount", params.getSslResetCount());
            }
            if (null != params.getSslFipsRequired())
            {
               connProps.put("SSL Fips Required", params.getSslFipsRequired());
            }
         }
         else
            connProps.put("transport","MQSeries Bindings");
      }

      // Example: host h, channel C, with no port or CCSID, gives transport MQSeries Client,
      // hostname h, channel C, port 1414 and CCSID 819.
      return connProps;
   }
   
      /**
       * Traces a heading and then one line per map key at the given level, using each key's
       * toString. dumpConsumers does the same for consumers, and neither changes the map.
       */
      void dumpProducers(int loglevel) 
      {
         getLogger().trace(getFacility(),"Producers: ", getId(),loglevel,getComponent());
         Enumeration e = m_producers.keys();
         while(e.hasMoreElements())
            getLogger().trace(getFacility()," " + " " + e.nextElement().toString(), getId(),loglevel,getComponent());
      }
      
      void dumpConsumers(int loglevel) 
      {
         getLogger().trace(getFacility(),"Consumers: ", getId(),loglevel,getComponent());
         Enumeration e = m_consumers.keys();
         while(e.hasMoreElements())
            getLogger().trace(getFacility(),"  " + e.nextElement().toString(), getId(),loglevel,getComponent());
      }

}// class MQOPHandle
