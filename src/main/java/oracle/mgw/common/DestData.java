package oracle.mgw.common;

/**
 * Holds destination and link informations.
 */
public class DestData
{
  private DestParams destParams;        // destination parameters
  private MsgLink    link;              // destination Link
  private boolean    isTx;              // destination support tx
  /**
   * This flag is given by the caller and is not read from destParams.isTopic(), so the two can
   * differ.
   */
  private boolean    isTopic;           // is topic or queue

  //------------------------------------------------------------------------
  /**
   * Creates a Destination info from given Link, DestParams
   * @param params  DestParams
   * @param link     MsgLink 
   * @param isTx     is transactional 
   * @param isTopic  is topic or queue
   */
  public DestData(DestParams params, MsgLink link, boolean isTx, boolean isTopic)
  {
    this.destParams = params;
    this.link = link;
    this.isTx = isTx;
    this.isTopic = isTopic;
  }

  //------------------------------------------------------------------------
  /**
   * Returns the Destination ID
   */
  public String getDestID()
  {
    // Reads the protected field directly rather than calling getDestID(), so renaming m_destID in
    // DestParams breaks this line. A null destParams throws here, while getDestParams() just
    // returns null.
    return destParams.m_destID;
  }

  //------------------------------------------------------------------------
  /**
   * Returns the Link 
   */
  public MsgLink getLink()
  {
    return link;  
  }

  //------------------------------------------------------------------------
  /**
   * Returns whether topic or queue
   */
  public boolean isTopic()
  {
    return isTopic;
  }

  //------------------------------------------------------------------------
  /**
   * Returns whether transactional or not
   */
  public boolean isTransactional()
  {
    return isTx;
  }
  //------------------------------------------------------------------------
  /**
   * Returns the Destination Parameters 
   */
  public DestParams getDestParams()
  {
    return destParams;
  }
} // end of class DestData
