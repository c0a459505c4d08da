package oracle.mgw.drivers.mq;

import com.ibm.mq.MQMessage;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.BaseLink;
import oracle.mgw.drivers.ConsumerParams;
import oracle.mgw.drivers.PooledOPHandleFactory;
import oracle.mgw.drivers.ProducerParams;

/**
 * Gateway link to MQ broker.
 */
public final class MQLink extends BaseLink
{		
	/**
	 * Facility for MQLink.
	 */
	public static final String FACILITY = "MQD";
	/**
	 * Component code for MQLink.
	 */
	public static final int COMPONENT = 0x00000200;
	/**
	 * Factory for MQConns (OPHandles) wrapped by pools.
	 */
	private PooledOPHandleFactory m_handleFactory;
	/**
	 * MQ connection properties...reused for every OPHandle.  Kept for trace display.
	 */
	private Hashtable m_connProps;
	/**
	 * Creates the link.
	 */
	protected MQLink(MQLinkParamsNFactory params, int maxThreads)
	{		
		super(params, maxThreads, true, COMPONENT, FACILITY);
	}
	
	/**
	 * Alter link params.
	 */
	public void alterLinkParams(MsgLinkParamsNFactory params)
	{
		m_apiTracer.methodEntry("MQLink.alterLinkParams");
		super.alterLinkParams(params);
		m_apiTracer.methodExit("MQLink.alterLinkParams");
	}
		
	/**
	 * MQLink supports logging -- sending/recv logs to/from MQ.
	 */
	public int loggingSupport() { return MsgLink.LOGGING_PERSISTENT_TRANS; }
		
	/**
	 * MQLink needs to set destination transactionality.
	 */
	protected DestData getLogQDest(String qname) throws GatewayException
	{					
		// create a transactional proxy to the log queue
		DestParams dp = new DestParams("MQ_" + qname, qname, m_linkName, qname, 
									   null, null);
		// The log queue proxy is always transactional and never a topic. Its name is "MQ_" plus
		// the queue name; for example, "LOGQ" gives "MQ_LOGQ".
		return new DestData(dp, this, true, false);		
	}
	
	/**
	 * Client registers a log queue set for this link.  Log queue must be enabled.
	 * Note: sub/jobName is unused for MQLink.
	 * @param whichLog int indicating which log queue: {@linkplain oracle.mgw.driver.MsgLink#LOG_DESTINATION}
	 * @param subName sub name with which logs will be correlated -- may be null for destination logs
	 * @param jobId job id with which logs will be correlated -- may be null for destination logs
	 * @return LogIdSet Object defining this log set
	 * @throws GatewayException
	 */
	public LogIdSet registerLogSet(int whichLog, String subName, String jobId) 
		throws GatewayException
	{
		String method = "MQLink.registerLogSet";
		if(m_apiTracer.isTraceEntry()) m_apiTracer.methodEntry("MQLink.registerLogSet", "whichLog=" + whichLog);

		LogIdSet logSet = null;
		checkValidLink();

		// Lookup and registration run under m_syncLogQ, so two callers asking for the same log set
		// cannot both register it. A null return means getLogDest had no destination for whichLog.
		synchronized(m_syncLogQ)
		{
			DestData dest = getLogDest(whichLog);
			if(null != dest)
			{
				// check if this set alread exists; if not, create it!
				int seq = getLogSetSequence(whichLog);
				// The set ID combines the log kind with its sequence. For example, sequence 3 on
				// the destination log gives "_dest3", and the producer ID becomes
				// "log_producer_dest3".
				String id;
				// 2 selects the destination log
				if(whichLog == MsgLink.DESTINATION_LOG)
					id = "_dest" + seq;
				else
					id = "_src" + seq;
				// An existing set with this ID is reused. A new one is registered only when the
				// cache has none.
				logSet = logSetCache_get(id, true);
				if(null == logSet)
				{	
					// create this set w/differentiating ID
					String prodId = "log_producer" + id;
					String consId = "log_consumer" + id;
					String browserId = "log_browser" + id;
					ProducerParams prodP = new ProducerParams(prodId, dest, null, true, null);
					// Consumer and browser share the destination and both are flagged as log
					// consumers. They differ only in the browser flag: false here, true for
					// browserP.
					ConsumerParams consP = new ConsumerParams(consId, dest, null, null,
															  null, false, true, null);
					ConsumerParams browserP = new ConsumerParams(browserId, dest, null, null, 
															  null, true, true, null);

					logSet = logSetCache_register(id, prodP, consP, browserP, true);
				}
			}
		}
		
		if(m_apiTracer.isTraceExit()) 
			m_apiTracer.methodExit("MQLink.registerLogSet", "whichLog=" + whichLog +
					", setId=" + (null == logSet ? "null" : logSet.getId()));
		return logSet;
	}
	
	/**
	 * Unregisters a log queue set for this link.
	 * @param logSet a LogIdSet object returned by registerLogSet()
	 */
	public void unregisterLogSet(LogIdSet logSet) 
	{
		String method = "MQLink.unregisterLogSet";
		if(m_apiTracer.isTraceEntry()) m_apiTracer.methodEntry("MQLink.unregisterLogSet",
											"setId=" + logSet.getId()); 

		boolean removed = false;
		// The validity result is not used; unregistration proceeds either way.
		isValidLink();
		
		removed = logSetCache_unregister(logSet, true);
		
		if(m_apiTracer.isTraceExit()) m_apiTracer.methodExit("MQLink.unregisterLogSet", 
				"setId=" + logSet.getId() + ", removed=" + removed);
	}
	
	/**
	 * Cleanly close this MQLink.
	 */
	public void close()
	{	
		m_apiTracer.methodEntry("MQLink.close");
		super.close();
		m_apiTracer.methodExit("MQLink.close");
	}
	
	/**
	 * Create a MessageID for this link.
	 * @param mid MessageID data from a received message.
	 * @return A fully formed MessageID.
	 * @throws GatewayException
	 */
	public MessageID makeMessageID(byte[] mid) throws GatewayException
	{
		return new MQMessageID(mid);
	}
	
	/**
	 * Get the number of messages for a consumer.
	 * @param consId consumer ID
	 * @return Number of messages this Link has for a registered destination/subscriber. 
	 * @throws GatewayException
	 */
	public int getMsgCount(String consId) throws GatewayException
	{		
		m_apiTracer.methodEntry("MQLink.getMsgCount");
		checkValidLink();
		resetHandles();

		int count;
		
		synchronized(m_adminLock) 
		{
			// The admin pool is only used under m_adminLock, so admin operations on this link run
			// one at a time.
			MQOPHandle oph = (MQOPHandle) m_adminOphPool.getHandle();
			MQMsgConsumer consumer = null;
			try
			{
				consumer = (MQMsgConsumer) getConsumer(consId, oph);
				count = consumer.getMsgCount();
				// The admin handle's unit of work is committed before the finally block returns
				// the handle to its pool. If getConsumer or getMsgCount throws, the handle is
				// still checked in, without a commit.
				commitOph(oph);
			}
			finally { oph.checkin(true); }
		}
	
		m_apiTracer.methodExit("MQLink.getMsgCount");
		return count;
	}

	/**
	 * Register and reserves a potential destination with the MsgLink.
	 * <p>The existence of the destination is validated by opening it first
	 * with a producer and, if that fails, with a consumer/browser.
	 * 
	 * @param dest DestinationParams Object containing named-value pairs.
	 * @return a DestData Objects for registered destination.
	 * @throws GatewayException -- registration error
	 */
	public DestData registerDestination(DestParams dest) throws GatewayException
	{
		String method = "MQLink.registerDestination";
		m_apiTracer.methodEntry("MQLink.registerDestination");
		boolean isTx = true;		// TODO:  unknown at this time...
		boolean isTopic = false;	
		DestData data = null;
		
		checkValidLink();
		
		synchronized(m_adminLock) 
		{
			resetHandles();
			MQOPHandle oph = (MQOPHandle) m_adminOphPool.getHandle();
			String qname = dest.getNativeName();
			// Existence is proven by opening the queue as a producer. If that throws, a
			// consumer/browser is tried instead. A GatewayException from that fallback propagates,
			// so no DestData is returned unless one of the two opens. Each is destroyed at once;
			// neither is kept.
			try
			{
				// try a producer first
				MQMsgProducer producer = 
					new MQMsgProducer(qname, oph, true, 32768,
							m_linkName + ".registerDest", false, false, false);
				m_apiTracer.trace("MQLink.registerDestination", "Destination " + qname +
						" validated using MQMsgProducer", 1);
				producer.destroy();
			}
			catch(GatewayException e) 
			{
				// next, try a consumer/browser
				MQMsgConsumer consumer = 
					new MQMsgConsumer(qname, oph, false, true, 
									  dest.getOptions(),
									  m_linkName + ".registerDest",
									  false, false, false);
				m_apiTracer.trace("MQLink.registerDestination", "Destination " + qname +
						" validated using MQMsgConsumer", 1);
				consumer.destroy();
			}
			finally { oph.checkin(true); }
		}

		// SUCCESS...return the DestData object	
		data = new DestData(dest, this, isTx, isTopic);
		
		// The returned DestData is always marked transactional and never a topic, whichever open
		// succeeded.
		m_apiTracer.methodExit("MQLink.registerDestination");
		return data;
	}
		
	/**
	 * Unregister a previously registered destination.  Call after 
	 * outbound operations have been terminated.
	 * <p>Closes this destination&#39;s consumer on the admin OPHandle.
	 * @param dest destination to unregister
	 */
	public void unregisterDestination(DestData dest)
	{
		m_apiTracer.methodEntry("MQLink.unregisterDestination");
		isValidLink();
		synchronized(m_adminLock) 
		{
			MQOPHandle oph = null; 
			try
			{	
				// resetHandles and getHandle sit inside the try, so their GatewayExceptions are
				// logged rather than thrown. oph may still be null in finally.
				resetHandles();
				oph = (MQOPHandle) m_adminOphPool.getHandle();
				// This closes the consumer cached under the destination's GUID on the admin handle
				// only. Consumers on other handles are not touched here.
				oph.closeConsumer(dest.getDestParams().getGuid());
			}
			catch(GatewayException ge) { m_logger.exception(FACILITY, ge); }
			finally
			{
				if(null != oph) oph.checkin(true);
			}
		}
		m_apiTracer.methodExit("MQLink.unregisterDestination");
	}
	
	/** @see MsgLink#startOperation() Overridden to supply OPHandle for MQLink */
	public OPHandle startOperation() throws GatewayException
	{
		m_apiTracer.methodEntry("MQLink.startOperation");
		checkValidLink();
		OPHandle handle = null;		
		// When resetHandles returns false, null is returned instead of a handle. Callers must
		// allow for that.
		if(resetHandles()) handle = m_msgOphPool.getHandle();
		m_apiTracer.methodExit("MQLink.startOperation");
		return handle;
	}
		
	/**
	 * Indicate the start of a log operation for this MsgLink data access
	 * object.
	 * @return A new OPHandle (wrapper for a provider-specific management object),
	 * or null if the log OPHandle is already in use.
	 * @throws GatewayException
	 */
	public OPHandle startLogOperation() throws GatewayException
	{
		String method = "MQLink.startLogOperation";
		m_apiTracer.methodEntry("MQLink.startLogOperation");
		checkValidLink();
		resetHandles();
		// A busy log handle yields null, not an exception.
		OPHandle handle = m_logOphPool.getHandle();
		if(null == handle)	// only the first requestor will succeed fly-weight
			m_apiTracer.trace("MQLink.startLogOperation", "log OPHandle already in use",
					0);
		m_apiTracer.methodExit("MQLink.startLogOperation");
		return handle;
	}	
	
	/** @see MsgLink#commit(OPHandle) Overridden to supply OPhandle for MQLink */
	public void commit(OPHandle oph) throws GatewayException, FatalException
	{			
		m_apiTracer.methodEntry("MQLink.commit");
		if(oph == null) throw MgwUtil.GatewayException(null, 203, "OPHandle");
		MQOPHandle moph = castMQ(oph);
		// The handle is checked in only after a successful commit. If commit throws, the exception
		// propagates with the handle still checked out.
		moph.commit();
		moph.checkin(true);
		m_apiTracer.methodExit("MQLink.commit");
	}
	
	/** @see MsgLink#rollback(OPHandle) Overridden to supply OPHandle for MQlink */
	public void rollback(OPHandle oph) throws GatewayException, FatalException
	{
		m_apiTracer.methodEntry("MQLink.rollback");
		if(oph == null) throw MgwUtil.GatewayException(null, 203, "OPHandle");
		MQOPHandle moph = castMQ(oph);
		try
		{
			// A failed rollback closes the handle and rethrows. The finally block still checks the
			// closed handle back into its pool. The exit trace below is reached only when rollback
			// succeeds.
			moph.rollback();
		}
		catch(GatewayException e)
		{
			/* MQ won't allow rollback() if a consumer with 
			 * UncommittedUpdatesExist == true ...
			 * ...therefore must just close this MQOPHandle
			 */
			moph.close();
			throw e;			// re-throw after close()	
		}
		finally { moph.checkin(true); }			
		m_apiTracer.methodExit("MQLink.rollback");
	}
	
	/**
	 * Register a consumer configuration for callback or receive-based consumption of
	 * messages on a specified destination.
	 * <p> Registering a consumer configuration is a local-only operation. The actual
	 * instantiation of consumer on broker is done by getConsumer(). 
	 * A consumer configuration is uniquely identified its name key (consumer ID).
	 *
	 * @param consId consumer ID
	 * @param dest Source Destination Specification -- uniquely identifies a destination
	 * @param filter NULL or SRC-specific filter (like a WHERE clause)
	 * @param options Consumption options specific for this link.
	 * @see MsgLink#getConsumer(String, OPHandle) getConsumer()
	 */
	public void registerConsumer(String consId, DestData dest, String subname,
								 String filter, String transformation,
								 boolean isBrowser, Hashtable options) 
	{
		String method = "MQLink.registerConsumer";
		m_apiTracer.methodEntry("MQLink.registerConsumer");
		// On an invalid link, the registration is silently skipped.
		if(isValidLink())
		{			
			ConsumerParams consP = new ConsumerParams(consId, dest, subname, filter, 
				transformation, isBrowser, false, options);		
			if(m_tracer.isLevel(3))
				m_tracer.trace("Register Consumer:\n" + 
									consP.toTraceString(), 3);
			// On a duplicate consumer ID, the existing registration is kept and only a log line is
			// written.
			if(!this.registerConsumerP(consP, false))
				m_tracer.log("MQLink.registerConsumer: Error: consumer ID already "+
									"registered: " + consId);	
		}
		m_apiTracer.methodExit("MQLink.registerConsumer");
	}

	/**
	 * Attempt to update with a subset of attributes (filter, transformation 
	 * or options) for any dynamic consumer.
	 * @param consId Consumer ID
	 * @param filter Integration-tier filter statement
	 * @param transformation Integration-tier transformation statement or NULL
	 * @param options MQ link-specific option parameters or NULL
	 */
	public void alterConsumer(String consId, String filter, String transformation, 
									Hashtable options)
	{
		m_apiTracer.methodEntry("MQLink.alterConsumer");
		ConsumerParams params = null;
		
		if(isValidLink())
		{
			try
			{
				params = (ConsumerParams) getConsumerP(consId);
				// The cache action is decided from the options alone. With NO_CHANGE, the filter
				// and transformation passed in are not stored either.
				int cacheAction = params.alterParamsCheck(options);
				if(ConsumerParams.NO_CHANGE != cacheAction)
				{
					ConsumerParams newParams = new ConsumerParams(consId,
									params.getDestination(), params.getSubName(),
									filter, transformation, params.isBrowser(), 
									params.isLogConsumer(), 
									options);
					// The new params replace the registered ones before cached consumers are
					// touched, so consumers closed below are rebuilt from the new params on the
					// next getConsumer. A null filter or transformation replaces the old value.
					// Destination, subscriber name, browser and log flags carry over.
					putConsumerP(newParams, true);
					
					// invalidate cached consumers
					if(ConsumerParams.CACHE_INVALIDATE == cacheAction)
						closeAllConsumers(consId);						
					
					// live change to cached consumers
					if(ConsumerParams.CACHE_CHANGE == cacheAction)
						alterAllConsumers(consId, newParams);
				}
			}
			catch(GatewayException e) 
			{ m_tracer.exception(e); }
		}
		m_apiTracer.methodExit("MQLink.alterConsumer");
	}
	
	/**
	 * Made a MQLink change to a consumer.
	 */
	protected void alterCachedConsumer(MsgConsumer cons, ConsumerParams newParams) 
			throws GatewayException
	{
		// A null cached consumer is skipped.
		if(null != cons)
			((MQMsgConsumer) cons).alter(newParams);
	}	
	
	/**
	 * Made a MQLink change to a producer.
	 */
	protected void alterCachedProducer(MsgProducer prod, ProducerParams newParams) 
			throws GatewayException
	{
		// A null cached producer is skipped.
		if(null != prod)
			((MQMsgProducer) prod).alter(newParams);
	}

	/**
	 * Unregister a previously registered consumer configuration.
	 * @param consId consumer ID
	 */
	public void unregisterConsumer(String consId)
	{
		m_apiTracer.methodEntry("MQLink.unregisterConsumer");
		this.unregisterConsumerP(consId, false);
		m_apiTracer.methodExit("MQLink.unregisterConsumer");
	}

	/**
	 * Define a producer configuration for a target destination.
	 * @param prodId String producer id
	 * @param dest DestData Target destination properties
	 * @param transformation String Transformation statement
	 * @param options Map Target-specific options.
	 */		 
	public void registerProducer(String prodId, DestData dest, 
								  String transformation,
								  Hashtable options)
	{
		String method = "MQLink.registerProducer";
		m_apiTracer.methodEntry("MQLink.registerProducer");
		if(isValidLink())
		{
			ProducerParams prodP = 
				new ProducerParams(prodId, dest, transformation,
								   false, options);		
			if(m_tracer.isLevel(3))
				m_tracer.trace("Register Producer:\n" + 
									prodP.toTraceString(), 3);
			// On a duplicate producer ID, the existing registration is kept and only a log line is
			// written.
			if(!this.registerProducerP(prodP, false))
				m_tracer.log("MQLink.registerProducer: Error: producer ID " +
									"already registered: " + prodId);
		}
		m_apiTracer.methodExit("MQLink.registerProducer");
	}	

	/**
	 * Attempt to update with a subset of attributes (transformation or options).
	 * @param prodId String producer ID
	 * @param transformation Integration-tier transformation statement or NULL
	 * @param options MQ link-specific option parameters or NULL
	 */
	public void alterProducer(String prodId, String transformation, Hashtable options)
	{
		m_apiTracer.methodEntry("MQLink.alterProducer");
		ProducerParams params = null;
		
		try
		{
			params = (ProducerParams) getProducerP(prodId);
			int cacheAction = params.alterParamsCheck(options);
			if(ProducerParams.NO_CHANGE != cacheAction)
			{
				ProducerParams newParams = new ProducerParams(prodId, 
								params.getDestination(), 
								transformation, params.isLogProducer(), options);
				// The new params are stored before cached producers are closed or altered, so
				// rebuilt producers pick them up. A null transformation replaces the old value.
				putProducerP(newParams, true);
				
				// invalidate cached producers
				if(ProducerParams.CACHE_INVALIDATE == cacheAction)
					closeAllProducers(prodId);						
				
				// live change to cached producers
				if(ProducerParams.CACHE_CHANGE == cacheAction)
					alterAllProducers(prodId, newParams);
			}
		}
		catch(GatewayException e) { m_tracer.exception(e); }
		m_apiTracer.methodExit("MQLink.alterProducer");
	}	

	/**
	 * Unregister a previously registered producer configuration.
	 */
	public void unregisterProducer(String prodId)
	{
		m_apiTracer.methodEntry("MQLink.unregisterProducer");
		this.unregisterProducerP(prodId, false);
		m_apiTracer.methodExit("MQLink.unregisterProducer");
	}
	
	/**
	 * Get a consumer.
	 */					
	public MsgConsumer getConsumer(String consId, OPHandle goph) throws GatewayException
	{			
		m_apiTracer.methodEntry("MQLink.getConsumer");
		
		checkValidLink();
		if(goph == null) throw MgwUtil.GatewayException(null, 203, "OPHandle");
		MQOPHandle oph = castMQ(goph);
		// Consumers are cached per OPHandle under consId, so the same consId on two handles yields
		// two consumers. A cached one is reset so browsing restarts from the first message. A new
		// one is built from the registered params and added to this handle's cache.
		MQMsgConsumer consumer = (MQMsgConsumer) oph.getConsumer(consId);
		if(null == consumer)
		{
			consumer = createConsumer(consId, oph);
			oph.addConsumer(consId, consumer);
		}
		else
		{
			// reset this consumer for BrowseFirst()
			consumer.resetBrowser();	
		}
		
		m_apiTracer.methodExit("MQLink.getConsumer");
		return consumer;
	}

	private MQMsgConsumer createConsumer(String consId, MQOPHandle oph) 
		throws GatewayException
	{
		ConsumerParams params = (ConsumerParams) getConsumerP(consId);		
		DestData dest = params.getDestination();
		if(dest == null)
			throw MgwUtil.GatewayException(null, 203, "DestData");

		return new MQMsgConsumer(params, oph, m_linkName);		
	}
	
	/**
	 * Get a producer.
	 */		
	public MsgProducer getProducer(String prodId, OPHandle goph) throws GatewayException
	{
		m_apiTracer.methodEntry("MQLink.getProducer");
						
		checkValidLink();
		if(goph == null) throw MgwUtil.GatewayException(null, 203, "OPHandle");
		MQOPHandle oph = castMQ(goph);
		// Producers are cached per OPHandle like consumers, but a cached producer is returned
		// unchanged.
		MQMsgProducer producer = (MQMsgProducer) oph.getProducer(prodId);
		if(producer == null)
		{
			ProducerParams params = (ProducerParams) getProducerP(prodId);
			DestData dest = params.getDestination();
			if(dest == null)
				throw MgwUtil.GatewayException(null, 201, "DestData is null");
			producer = new MQMsgProducer(params, oph, m_linkName);
			oph.addProducer(prodId, producer);
		}
		m_apiTracer.methodExit("MQLink.getProducer");
		return producer;
	}

	/**
	 * Sends a message to a producer.
	 * @throws	MessageException	Message layer error.
	 * @throws	GatewayException	System-level error (e.g., OOM, connection failure).
	 */
	public MessageID send(Message msg, MsgProducer pr) 
		throws MessageException, GatewayException
	{	
		m_apiTracer.methodEntry("MQLink.send");
		MQMsgProducer mqProd = castMQ(pr);
		MessageID msgId = mqProd.send(msg);
		m_apiTracer.methodExit("MQLink.send");		// do enter/exit tracing here too
		return msgId;
	}
	
	/**
	 * Remove an message from a consumer.
	 * @throws GatewayException System-level error (broker failure...)
	 */
	public boolean removeMsg(OPHandle oph, String consId, MessageID mid)
			throws GatewayException, FatalException
	{
		m_apiTracer.methodEntry("MQLink.removeMsg");
		MQOPHandle mqOph = castMQ(oph);
		MQMessageID mqMid = castMQ(mid);
		// obtain a reference to this consumer...
		MQMsgConsumer consumer =  (MQMsgConsumer) getConsumer(consId, mqOph);	
		
		// The receive is non-blocking and matched on the message ID. true means a message was
		// found and received; false means none matched.
		MQMessage mqMsg = consumer.mqReceive(MQMsgConsumer.NO_BLOCK, mqMid);
		m_apiTracer.methodExit("MQLink.removeMsg");
			
		if(null == mqMsg) return false;
		else return true;
	}

	/**
	 * Remove an message from a consumer.
	 * @throws GatewayException System-level error (broker failure...)
	 */
	public boolean removeMsg(MsgConsumer cons, MessageID mid)
			throws GatewayException, FatalException
	{
		m_apiTracer.methodEntry("MQLink.removeMsg");
		MQMsgConsumer mqCons = castMQ(cons);
		MQMessageID mqMid = castMQ(mid);
		// The receive is non-blocking and matched on the message ID. Unlike the other overload,
		// the consumer is used as given, with no browse reset.
		MQMessage mqMsg = mqCons.mqReceive(MQMsgConsumer.NO_BLOCK, mqMid);
		m_apiTracer.methodExit("MQLink.removeMsg");	
		if(null == mqMsg) return false;
		else return true;
	}

	/**
	 * Receive a message from consumer.  
	 * @throws (normal) MessageException, GatewayException
	 * @throws (special) FatalException 
	 */
	public Message receive(MsgConsumer cons) throws MessageException, GatewayException,
													FatalException
	{
		m_apiTracer.methodEntry("MQLink.receive");
		MQMsgConsumer mqCons = castMQ(cons);
		Message msg = mqCons.receive(MQMsgConsumer.NO_BLOCK);
		m_apiTracer.methodExit("MQLink.receive");	
		return msg;
	}
	
	/**
	 * Receive a message from consumer that matches the given MessageID.  
	 * @throws (normal) MessageException, GatewayException
	 * @throws (special) FatalException 
	 */
	public Message receive(MsgConsumer cons, MessageID mid) 
		throws MessageException, GatewayException, FatalException
	{
		m_apiTracer.methodEntry("MQLink.receive.messageID");
		MQMsgConsumer mqCons = castMQ(cons);
		MQMessageID mqMid = castMQ(mid);
		Message msg = mqCons.receive(MQMsgConsumer.NO_BLOCK, mqMid);
		m_apiTracer.methodExit("MQLink.receive.messageID");	
		return msg;
	}
	
	/**
	 * Move an message from a consumer to the provider's exception queue as a "requeue".
	 * <li> Does not close the consumer
	 * <li> Removes it from the native SRC
	 * <li> Returns MessageID for new MQ exception message, or null if no message was found.
	 * @throws GatewayException System-level error (broker failure...)
	 */
	public MessageID moveToExceptionQueue(OPHandle oph, String consId,
			DestData dest, MessageID mid)
			throws GatewayException, FatalException
	{
		m_apiTracer.methodEntry("MQLink.moveToExceptionQueue");	 
		MessageID smid = null;
			
		// first remove the MQ message from consumer ("true dequeue")
		MQMessageID mqMid = castMQ(mid);
		// The consumer comes from the per-handle cache, so it is the same instance used by other
		// operations on this oph. A cached instance is reset for browsing first.
		MQMsgConsumer consumer =  (MQMsgConsumer) getConsumer(consId, oph);
		// The message is taken off the source with a non-blocking, ID-matched receive before
		// anything is sent. When nothing matches, no producer is built and the method returns
		// null.
		MQMessage mqMsg = consumer.mqReceive(MQMsgConsumer.NO_BLOCK, mqMid);
		
		if(null != mqMsg)
		{
			// second, create a throw-away MQ producer for the exception queue
			MQMsgProducer prod = 
				new MQMsgProducer(dest.getDestParams().getNativeName(),
						(MQOPHandle)oph, dest.isTransactional(), 
						dest.getDestParams().getOptions(),
						m_linkName + ".exq_only", false, false, false);
			
			// third, prepare the message for the exception queue
			consumer.convertForExceptionQueue(mqMsg);
			
			// fourth...queue it up onto its exception queue
			try
			{
				// The original MessageID goes along with the message. A MessageException is
				// rethrown as a GatewayException with code 200 and the same reason, and the
				// producer is destroyed on every path.
				smid = prod.mqSend(mqMsg, null, mqMid);
			}
			catch(MessageException me) 
			{ throw new GatewayException(200, me.getReason(), me); }
			finally
			{
				// finally...destroy this producer
				prod.destroy();
			}		
		}		
		
		m_apiTracer.methodExit("MQLink.moveToExceptionQueue");	
		return smid;
	}

	/**
	 * Sending a message directly to an exception queue is not implemented
	 * by the MQSeries driver.
	 * @throws GatewayException 
	 */
	public MessageID sendToExceptionQueue(OPHandle oph, DestData dest, Message msg)
			throws GatewayException, FatalException
	{			
		// This always throws; the MQ driver offers no direct send to an exception queue.
		throw MgwUtil.GatewayException(null, 201, "not implemented");
	}
	
	/**
	 * Throw a GatewayException indicating that subscriptions are not supported by
	 * the MQSeries driver.
	 * @throws GatewayException not supported exception
	 */
	public void subscribe(String consId) throws GatewayException
	{ throw MgwUtil.GatewayException(null, 211, "MQSeries"); }

	/**
	 * Throw a GatewayException indicating that subscriptions are not supported by
	 * the MQSeries driver.
	 * @throws GatewayException not supported exception
	 */
	public void unsubscribe(String consId) throws GatewayException
	{ throw MgwUtil.GatewayException(null, 211, "MQSeries"); }

	/**
	 * Throw a GatewayException indicating that subscriptions are not supported by
	 * the MQSeries driver.
	 * @throws GatewayException not supported exception
	 */
	public void updateSub(String consId) throws GatewayException
	{ throw MgwUtil.GatewayException(null, 211, "MQSeries"); }
						
	/**
	 * Gateway Event notification handler; delegates to the base link.
	 */
	public void handleEvent(Event event)
	{
		m_apiTracer.methodEntry("MQLink.handleEvent");
		super.handleEvent(event);		
		m_apiTracer.methodExit("MQLink.handleEvent");
	}

	/**
	 * Gets MQLinkParamsNFactory and adds initializes according to link/operation/
	 * property parameters.
	 * @throws GatewayException
	 */
	protected void initHandlesFactories() throws GatewayException
	{
		String method = "MQLink.initHandlesFactories";
		int event = m_apiTracer.getEntryEvent();
		m_apiTracer.methodEntry("MQLink.initHandlesFactories", null, 3);
		
		// first things first: initialize the OPHandle tuning parameters
		m_apiTracer.trace("MQLink.initHandlesFactories", "initialize OPHandle factories",
				3, event);		
		MQLinkParamsNFactory mqParams = (MQLinkParamsNFactory) m_linkParams;
		// The connection properties are built once and reused for every OPHandle the factory
		// creates. They must exist before the factory is constructed.
		m_connProps = MQOPHandle.setConnectionProps(mqParams, m_msgOphPool);

		// methods to return factories to provision OPHandles
		m_handleFactory = new MQOPHandleFactory(mqParams.getQMgr(), m_connProps,
									mqParams.getCcdtUrl(), m_linkName);
		
		m_apiTracer.trace("MQLink.initHandlesFactories", "assign OPHandle factories to pools",
				3, event);
		
		// add the factory to and initialize the pools 
		m_msgOphPool.setOPHandleFactory(m_handleFactory, true);	
		m_logOphPool.setOPHandleFactory(m_handleFactory, true);	
		m_adminOphPool.setOPHandleFactory(m_handleFactory, true);		
			
		m_apiTracer.methodExit("MQLink.initHandlesFactories", null, 3);		
	}
	
	/** 
	 * Closes existing OPHandles and nullify OPHandleFactories from pools.
	 */
	protected void closeResetHandlesFactories()
	{
		String method = "MQLink.closeResetHandlesFactories";
		int event = m_apiTracer.getEntryEvent();
		m_apiTracer.methodEntry("MQLink.closeResetHandlesFactories", null,
				3);

		m_apiTracer.trace("MQLink.closeResetHandlesFactories", "close pooled OPHandles",
				1, event);
		// Each pool may be null and is skipped if so. Handles are destroyed before the factory is
		// detached. The pools cannot produce handles again until initHandlesFactories installs a
		// new factory.
		if(null != m_msgOphPool) 
		{
			m_msgOphPool.destroyHandles();
			m_msgOphPool.setOPHandleFactory(null, false);
		}
		m_apiTracer.trace("MQLink.closeResetHandlesFactories", "closed messaging connections",
				3, event);
		
		if(null != m_logOphPool) 
		{
			m_logOphPool.destroyHandles();
			m_logOphPool.setOPHandleFactory(null, false);
		}
		m_apiTracer.trace("MQLink.closeResetHandlesFactories", "closed logging connection",
				3, event);

		if(null != m_adminOphPool) 
		{
			m_adminOphPool.destroyHandles();
			m_adminOphPool.setOPHandleFactory(null, false);
		}
		m_apiTracer.trace("MQLink.closeResetHandlesFactories", "admin connection closed",
				3, event);
	
		// The factory is dropped here; initHandlesFactories creates a new one.
		m_handleFactory = null;
	
		m_apiTracer.methodExit("MQLink.closeResetHandlesFactories",
				null, 3);
	}
	
	/**
	 * Cast From Generic OPHandle
	 * for BOTH message tx OPHandle and admin OPHandle objects!
	 * @throws GatewayException
	 */
	private MQOPHandle castMQ(OPHandle obj) throws GatewayException
	{
		// A null passes through as null instead of throwing. Only a non-null object of the wrong
		// type raises error 204. Callers that need a handle check for null before calling.
		if(null == obj) return null;
		else if(!(obj instanceof MQOPHandle))
			throw MgwUtil.GatewayException(null, 204, 
					"OPHandle", "MQOPHandle");
		return (MQOPHandle)obj;
	}
	
	/**
	 * Cast From Generic MsgProducer Object
	 * @throws GatewayException
	 */
	private MQMsgProducer castMQ(MsgProducer obj) throws GatewayException
	{
		if(null == obj) return null;
		else if(!(obj instanceof MQMsgProducer))
			throw MgwUtil.GatewayException(null, 204, 
					"MsgProducer", "MQMsgProducer");
		return (MQMsgProducer)obj;
	}
	
	/**
	 * Cast From Generic MsgConsumer Object
	 * @throws GatewayException
	 */
	private MQMsgConsumer castMQ(MsgConsumer obj) throws GatewayException
	{
		if(null == obj) return null;
		else if(!(obj instanceof MQMsgConsumer))
			throw MgwUtil.GatewayException(null, 204, 
					"MsgConsumer", "MQMsgConsumer");
		return (MQMsgConsumer)obj;
	}

	/**
	 * Cast From Generic MessageID Object
	 * @throws GatewayException
	 */
	private MQMessageID castMQ(MessageID obj) throws GatewayException
	{
		if(null == obj) return null;
		else if(!(obj instanceof MQMessageID))
			throw MgwUtil.GatewayException(null, 204, 
					"MessageID", "MQMessageID");
		return (MQMessageID)obj;
	}
}
