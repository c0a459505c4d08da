/*
 * Holds the settings for one message producer: the inherited id, destination, transformation and
 * options, plus a flag marking a log producer. toTraceString turns them into text for tracing, and
 * prints the exception-handler and bad-message flags only when they are set.
 */
package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;

/** options for producing messages on any MessagingSuite destination.
 */
public class ProducerParams
  extends ConsumerProducerParams
{
  protected boolean m_isLogProducer;
  
  /** constructor
   */
  public ProducerParams(String prodId,
                        DestData dest,
                        String transformation,
                        boolean isLogProducer,
                        Hashtable options)
  {
    super(prodId, dest, transformation, options, 0);
    m_isLogProducer = isLogProducer;
  }
  // ------------------------------------------------------------------
  // group - Misc Parameters
  // ------------------------------------------------------------------
  /** indicates that this is a log producer. 
   */
  public boolean isLogProducer()
    {return m_isLogProducer;}  
    
    
  /** called when params are changed.
   */
  public int alterParamsCheck(Hashtable options)
  {
    // Adds no producer-specific checks, so the result is whatever the base class returns for the
    // changed options.
    return super.alterParamsCheck(options);  
  }
  
  /** lists all parameters in a readable format */
  public String toTraceString()
  {
    // The destination must be non-null here, since its native name and its topic and transactional
    // flags are read directly.
    DestData dest = getDestination();
    StringBuffer sb = new StringBuffer(500)
    .append("object: ").append(this)
    .append("\n producerId  : ").append(getId())
    .append("\n logProducer : ").append(isLogProducer())
    .append("\n destination : ").append(dest.getDestParams().getNativeName())
    .append("\n isTopic     : ").append(dest.isTopic())
    .append("\n isTx        : ").append(dest.isTransactional())
    .append("\n transform   : ").append(MgwUtil.nvl_empty(getTransformation()));
    // Optional flags are appended only when true, so a default producer traces just the seven
    // fixed lines above.
    if(isExceptionMsgHandler())
      sb.append("\n excMsgHndlr : ").append(isExceptionMsgHandler());
    if(testBadMsgs())
      sb.append("\n testBadMsgs : ").append(testBadMsgs());
    if(checkBadMsgs())
      sb.append("\n checkBadMsgs: ").append(checkBadMsgs());
    return sb.toString();
  }
}
