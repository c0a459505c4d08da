package oracle.mgw.common;

import java.util.Hashtable;

/**
 * This interface defines the common operations that a vendor-specific Link
 * must implement.
 */
public interface MsgLink extends EventHandler
{
    /** Logging not supported */
    public static final int LOGGING_NOT_SUPPORTED = 0;
    /** All logging is handled through a single persistent consumer */
    public static final int LOGGING_PERSISTENT_TRANS = 1;
    /** All logging is handled through a TopicConsumer and a LogBrowser */
    public static final int LOGGING_USING_TOPICS = 2;

    /** Source log */
    public static final int SOURCE_LOG  = 1;
    /** Destination log */
    public static final int DESTINATION_LOG = 2;

    /** Consumer exclusively for reading from the inbound log */
    public static final String LOG_CONSUMER_ID = "log_consumer";
    /** Browser exclusively for reading from the inbound log */
    public static final String LOG_BROWSER_ID  = "log_browser";
    /** Producer exclusively for writing to the outbound log */
    public static final String LOG_PRODUCER_ID = "log_producer";

    /**
     * Return the parameters and factory class to use for this link.
     */
    public MsgLinkParamsNFactory getLinkParamsNFactory();

    /**
     * Alter the parameters on an existing link.
     */
    public void alterLinkParams( MsgLinkParamsNFactory newLinkParams );

    /**
     * Return the logging support provided by this product, as one of
     * <code><var>MsgLink</var>.LOGGING_XXX</code>.
     */
    public int loggingSupport();

    /**
     * Register inbound and outbound log queues without a Schedule.
     * <p>
     * Whenever 2 links are involved with Schedules, a logging mode is used to
     * coordinate the 2 sides of the link.  The calling Link must follow the same
     * operation flow as it would for Scheduler-involved queues with respect
     * to registering producers, consumers, destinations, etc.
     * <p>
     * If the linked side uses topics, then the incoming log queue acts like a
     * TopicConsumer and the outgoing log queue acts like a TopicProducer.
     *
     * @param logType One of SOURCE_LOG or DESTINATION_LOG.
     * @param logName Generic name for this log
     * @param queueName Native name of the outbound log queue.
     * @return Information on the log queue that was registered.
     * @throw GatewayException If registration fails.
     */
    public LogIdSet registerLogSet( int logType, String logName, String queueName )
	throws GatewayException;

    /**
     * Unregister a logging queue.
     *
     * @param logIdSet A LogIdSet containing both the inbound & outgoing queues.
     */
    public void unregisterLogSet( LogIdSet logIdSet );

    /**
     * Release any resources held by this link.  This should not alter
     * or remove anything on the underlying message server.
     */
    public void close();

   /**
    * Create a new message id object.
    * @throw GatewayException If unable to create a new object.
    */
    public MessageID makeMessageID(byte[] bytes)
	throws GatewayException;

    /** 
     * Get the number of messages in the specified queue.
     * @param nativeQueueName The native queue name
     * @return number of messages on the queue
     */
    public int getMsgCount(String nativeQueueName)
    throws GatewayException;

    /**
     * Register a destination. Any internal linkId representing the destination
     * that the Link returns must be unique across its entire operation.
     *
     * @param destination The parameters for creating a queue destination.
     * @return A DestData that contains queue information, including whether
     *     it is transactional, delayed, or a topic.
     * @throw GatewayException If an error occurs
     */
    public DestData registerDestination( DestParams destination )
	throws GatewayException;

    /**
     * Unregister a destination. If internal resources for unregistering
     * a destination are insignificant, then this method can do nothing.
     *
     * @param destData The topic or queue to unregister
     */
    public void unregisterDestination( DestData destData );

    /**
     * Start an operation, which gets a transaction context for producers
     * and consumers.
     *
     * @return An opHandle produced by the Link.
     * @throw GatewayException If an error occurs.
     * @see OPHandle
     */
    public OPHandle startOperation()
	throws GatewayException;

    /**
     * Start a log operation context, which gets a transaction context
     * for the producers and consumers of the log queues. All or nothing.
     *
     * @return An opHandle produced by the Link.
     * @throw GatewayException If an error occurs.
     * @see OPHandle
     */
    public OPHandle startLogOperation()
	throws GatewayException;

    /**
     * Commit the operation. No other method should be called with the
     * <var>opHandle</var> that is passed in. All outstanding acknowledgements
     * are committed. Any MessageIDs included in the commit, or in receives
     * performed on the same link previously, are no longer valid. This includes
     * messages that have been deleted from the source queue.
     *
     * @param opHandle An opHandle produced by the Link.
     * @throw GatewayException If a recoverable error occurs.
     * @throw FatalException If an unrecoverable error occurs and an exception
     *	must be sent to the operator.
     * @see OPHandle
     */
    public void commit( OPHandle opHandle )
	throws GatewayException, FatalException;

    /**
     * Rollback any outstanding acknowledgements.  The messages remain
     * unchanged.
     *
     * @param opHandle An opHandle produced by the Link.
     * @throw GatewayException If a recoverable error occurs.
     * @throw FatalException If an unrecoverable error occurs and an exception
     *	must be sent to the operator.
     * @see OPHandle
     */
    public void rollback( OPHandle opHandle )
	throws GatewayException, FatalException;

    /**
     * Register a consumer in this Link, which is a persistent consumer
     * of the source vendor's message server. Does not create the physical item.
     * <p>
     * The options parameter gives non-standard settings. Unless specified
     * in the parameters, it should be assumed that no special processing is required.
     * <p>
     * Possible key values include:<ul>
     * <li>TEST_BAD_MESSAGES
     * <li>CHECK_BAD_MESSAGES
     * <li>PRESERVEMESSAGEID
     * </ul>
     *<p>
     * <code>isBrowser==true</code>, read only.
     * @param consumerId Internal unique identifier.
     * @param dest The destination containing the remote queue or topic.
     * @param subscriberName For topics, the subscriber name.
     * @param selector A SQL-type selector.
     * @param transformation Include if a transformation is desired.
     * @param isBrowser Whether this is to be a browser of the remote queue
     * @param options Non-standard registration options.
     */
    public void registerConsumer( String consumerId, DestData dest,
	String subscriberName, String selector, String transformation,
	boolean isBrowser, Hashtable options );

    /**
     * Alter consumer parameters that do not require stopping and starting
     * the consumer.  The consumer must not be in the process of receiving
     * messages when such a change is performed.
     * <p>
     * Possible options include<ul>
     * <li>PRESERVEMESSAGEID, TEST_BAD_MESSAGES, CHECK_BAD_MESSAGES
     * </ul>
     *
     * @param consumerId Must match an existing consumer id.
     * @param selector A SQL-type selector, or <code>null</code> if no change.
     * @param transformation An expression describing a change, or
     *  <code>null</code> if no change.
     * @param options Options whose keys match the <code>registerParams</code>
     *   options and whose values are to be replaced.
     */
    public void alterConsumer( String consumerId, String selector,
	String transformation, Hashtable options );

    /**
     * Unregister a consumer from this Link.
     * @param consumerId From registerConsumer.
     */
    public void unregisterConsumer( String consumerId );

    /**
     * Register a producer in this Link.
     * <p>
     * The options parameter gives non-standard settings. Unless specified
     * in the parameters, it should be assumed that no special processing is required.
     * Possible key values include:<ul>
     * <li>TEST_BAD_MESSAGES
     * <li>PRESERVEMESSAGEID
     * </ul><p>
     * @param producerId Internal unique identifier.
     * @param dest The destination containing the queue or topic.
     * @param transformation Include if a transformation is desired.
     * @param options Non-standard registration options.
     * @see #registerConsumer
     */
    public void registerProducer( String producerId, DestData dest,
	String transformation, Hashtable options );

    /**
     * Alter producer parameters that do not require stopping and starting
     * the producer.  The producer must not be in the process of sending
     * messages when such a change is performed.
     * <p>
     * Possible options include<ul>
     * <li>PRESERVEMESSAGEID, TEST_BAD_MESSAGES
     * </ul>
     * @param producerId Must match an existing producer id.
     * @param transformation An expression describing a change, or
     *  <code>null</code> if no change.
     * @param options Options whose keys match the <code>registerParams</code>
     *   options and whose values are to be replaced.
     */
    public void alterProducer( String producerId, String transformation, Hashtable options );

    /**
     * Unregister a producer from this Link.
     * @param producerId From registerProducer.
     */
    public void unregisterProducer( String producerId );

    /**
     * Get a MsgConsumer.  The consumer must already have been registered.
     *
     * @param consumerId From <code>registerConsumer</code>.
     * @param opHandle An opHandle produced by the Link.
     * @return A Msg-type consumer.
     * @throw GatewayException If an error occurs.
     * @see OPHandle
     */
    public MsgConsumer getConsumer( String consumerId, OPHandle opHandle )
	throws GatewayException;

    /**
     * Get a MsgProducer.  The producer must already have been registered.
     *
     * @param producerId From <code>registerProducer</code>.
     * @param opHandle An opHandle produced by the Link.
     * @return A Msg-type producer.
     * @throw GatewayException If an error occurs.
     * @see OPHandle
     */
    public MsgProducer getProducer( String producerId, OPHandle opHandle )
	throws GatewayException;

    /**
     * Write a message to the specified queue.
     * <p>
     * The following message properties should be updated during a send:
     * <ul>
     * <li>expiration
     * <li>producerName
     * <li>timestamp
     * <li>destination
     * </ul>
     *
     * @param sourceMsg The message to write to remote queue.
     * @param producer Any producer in this Link.  If the underlying message
     *  server does not use producers, it should be ignored.
     * @return the MessageID for the sent message, if it is available, or null otherwise
     * @throw MessageException Generally describes an error due to the
     *  specific message.
     * @throw GatewayException If a recoverable vendor or resource error occurs.
     */
    public MessageID send(Message sourceMsg, MsgProducer producer)
	    throws MessageException, GatewayException;

    /**
     * Remove a message from the queue specified by id.
     * @param opHandle An opHandle produced by the Link.
     * @param srcQueue the source queue to retrieve from
     * @param messageID the messageId
     * @return true if successful
     * @throw GatewayException error
     * @throw FatalException fatal error
     * @see OPHandle
     */
    public boolean removeMsg(OPHandle opHandle, String srcQueue, MessageID messageID)
	throws GatewayException, FatalException;

    /**
     * Get the next message from the queue.
     * Unless <code>isBrowser==true</code>, the message is deleted from its
     * physical queue when the transaction it is received under is committed.
     *
     * @param consumer The consumer to receive from.
     * @return Next message, or null if none.
     * @throw MessageException Generally describes an error due to the
     *   specific message.
     * @throw GatewayException If a recoverable vendor or resource error occurs.
     * @throw FatalException If an unrecoverable error occurs and operation must
     *  be forcibly stopped.
     */
    public Message receive( MsgConsumer consumer )
	throws MessageException, GatewayException, FatalException;

    /**
     * Get the next message from the queue, using the MessageID
     * @param consumer The consumer to receive from
     * @param msgId the message id
     * @return the message
     * @throw MessageException error
     * @throw GatewayException error
     * @throw FatalException fatal error
     */
    public Message receive( MsgConsumer consumer, MessageID msgId )
	throws MessageException, GatewayException, FatalException;

    /**
     * Move a message physically to the exception queue. The message is deleted
     * from its physical queue.  Used for messages that create an exception.
     *
     * @param opHandle An opHandle produced by the Link.
     * @param fromQueue queue name
     * @param fromDest destination data
     * @param exceptionQueue messageID of the message to move
     * @return id of queued exception
     * @throw GatewayException error
     * @throw FatalException fatal error
     */
    public MessageID moveToExceptionQueue(OPHandle opHandle, String fromQueue,
        DestData fromDest, MessageID exceptionQueue)
        throws GatewayException, FatalException;

    /**
     * Send message to exception queue
     * @param opHandle opHandle
     * @param fromDest from destination
     * @param msg the message to send
     * @return MessageID for the exception queue
     * @throw GatewayException error
     * @throw FatalException fatal error
     */
    public MessageID sendToExceptionQueue(OPHandle opHandle, DestData fromDest,
        Message msg) throws GatewayException, FatalException;

    /**
     * Subscribe to the specified subscriber
     * @param nativeSubName the subscriber name
     * @throw GatewayException error
     */
    public void subscribe( String nativeSubName )
	throws GatewayException;

    /**
     * Unsubscribe from the specified subscriber
     * @param nativeSubName the subscriber name
     * @throw GatewayException error
     */
    public void unsubscribe( String nativeSubName )
	throws GatewayException;

    /**
     * Update the specified subscriber
     * @param nativeSubName the subscriber name
     * @throw GatewayException error
     */
    public void updateSub( String nativeSubName )
	throws GatewayException;
}
