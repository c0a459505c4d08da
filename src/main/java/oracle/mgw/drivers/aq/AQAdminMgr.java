/*
 * Looks up and maintains message queue metadata over a JDBC Connection that the caller supplies
 * and keeps. Lookup methods uppercase the owner, table, queue and subscriber names. They bind
 * those names into prepared queries against per-queue-table views and catalog views, then map the
 * first row into QueueData, QTableData, TransformData or SubscriberData. When nothing matches,
 * they return null or false, or they throw. Subscriber and message changes go through calls to
 * stored procedures in sys.mgw_aqdriver, with the names passed unchanged. Each query or call
 * method closes what it opened in a finally block, using helpers that log close errors instead of
 * rethrowing them.
 */
package oracle.mgw.drivers.aq;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleTypes;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;

/**
 * AQ administration helper: queue, queue table, subscriber and
 * transformation lookups and subscriber/message maintenance.
 */
public class AQAdminMgr
{
  /**
   * Always true, so the trace blocks stay in; each one still checks the logger level first, so the
   * trace text is only formatted when level 4 is on.
   */
  private static final boolean DEBUG = true;

  /**
   * Separator between an owner and an object name when composing schema-qualified names such as
   * the AQ$ view and the _S subscriber table.
   */
  private static final String DOT = ".";


  /**
   * Return count of READY messages in qtable
   * for this queue.
   */
  public static int getCountForQueue (
                            Connection conn,
                            String qownerName,
                            String qtableName,
                            String qname)
    throws SQLException
  {
    // Declared outside the try so the finally block can close whatever was opened, even when
    // preparing or executing fails part way.
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql = null;
    // Names are uppercased because they are compared exactly as bind values and also spliced into
    // the view name; a null stays null.
    qownerName = toUpper(qownerName);
    qtableName = toUpper(qtableName);
    qname      = toUpper(qname);
    try
    {
      // Composes the per-queue-table view name, e.g. owner app and table orders_qt give
      // APP.AQ$ORDERS_QT; it is concatenated rather than bound because identifiers cannot be bind
      // variables.
      String qtObj = new StringBuffer(100)
                           .append(qownerName).append(DOT)
                           .append("AQ$").append(qtableName).toString();
      String msgState = "READY";
      // Counts only rows in the READY state whose queue column equals the uppercased queue name;
      // the state and queue are bound in that order.
      sql = new StringBuffer(200)
        .append("select count(*)").append(" from ")
        .append(qtObj).append(" qt ")
        .append(" where qt.msg_state = ? AND qt.queue = ?").toString();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, msgState);
      stmt.setString(2, qname);
      if (DEBUG)
      {
        if (isLogLevel(4))
        {
          String trcm = MgwUtil.format(
              "AQAdminMgr.getCountForQueue query: "+
              "\nquery: {0}\nqtable={1}, queue={2}, state={3}", 
              sql, qownerName+DOT+qtableName, qname, msgState);
          trace(trcm, 4);
        }
      }
      rs = stmt.executeQuery();
      // A count(*) without GROUP BY yields one row even when nothing matches, so an empty queue
      // returns 0; this branch fires only if no row comes back at all.
      if (! rs.next())
      {
        String errm = MgwUtil.format(
          "no result set returned:"+
          "\nquery: {0}\nqtable={1}, queue={2}, state={3}", 
          sql, qownerName+DOT+qtableName, qname, msgState);
        throw new SQLException(errm);
      }
      // Returned from inside the try; the finally block still runs and closes the result set
      // before the statement.
      return rs.getInt(1);
    }
    finally
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Return message count for queue subscriber.
   */
  public static int getCountForSubscriber (
                            Connection conn,
                            String qownerName,
                            String qtableName,
                            String qname,
                            String subName)
    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql = null;
    qownerName = toUpper(qownerName);
    qtableName = toUpper(qtableName);
    qname      = toUpper(qname);
    subName    = toUpper(subName);
    try
    {
      String qtObj = new StringBuffer(100)
                           .append(qownerName).append(DOT)
                           .append("AQ$").append(qtableName).toString();
      String msgState = "READY";
      // This is the same READY count as getCountForQueue, narrowed to one consumer_name and to
      // rows with a null address and protocol 0. The binds are state, queue and subscriber, in
      // that order.
      sql = new StringBuffer(200)
        .append("select count(*)").append(" from ")
        .append(qtObj).append(" qt ")
        .append(" where qt.msg_state = ? AND qt.queue = ?")
        .append("  AND qt.consumer_name = ?")
        .append("  AND qt.address IS NULL AND qt.protocol = 0").toString();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, msgState);
      stmt.setString(2, qname);
      stmt.setString(3, subName);
      if (DEBUG)
      {
        if (isLogLevel(4))
        {
          String trcm = MgwUtil.format(
              "AQAdminMgr.getCountForSubscriber query: "+
              "\nquery: {0}\nqtable={1}, queue={2}, subscriber={3}, state={4}",
              sql, qownerName+DOT+qtableName, qname, subName, msgState);
          trace(trcm, 4);
        }
      }
      rs = stmt.executeQuery();
      // The message lists the query and every bound value so a failure can be matched to its
      // inputs.
      if (! rs.next())
      {
        String errm = MgwUtil.format(
          "no result set returned:"+
          "\nquery: {0}\nqtable={1}, queue={2}, subscriber={3}, state={4}",
          sql, qownerName+DOT+qtableName, qname, subName, msgState);
        throw new SQLException(errm);
      }
      return rs.getInt(1);
    }
    finally
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  } 


  /**
   * Return subscriber ID for queue subscriber.
   */
  public static long getSubscriberID (
                            Connection conn,
                            String qownerName,
                            String qtableName,
                            String qname,
                            String subName)
    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql = null;
    qownerName = toUpper(qownerName);
    qtableName = toUpper(qtableName);
    qname      = toUpper(qname);
    subName    = toUpper(subName);
    try
    {
      // Subscriber table for the queue table, e.g. owner app and table orders_qt give
      // APP.AQ$_ORDERS_QT_S.
      String subObj = new StringBuffer(100)
                           .append(qownerName).append(DOT)
                           .append("AQ$_").append(qtableName).append("_S")
                           .toString();
      // bitand(subscriber_type,1) = 1 keeps only rows with the lowest type bit set, e.g. type 5
      // passes and type 2 does not; the address and protocol filters match those of the count
      // queries.
      sql = new StringBuffer(200)
        .append("select subscriber_id ").append(" from ")
        .append(subObj).append(" where (bitand(subscriber_type,1) = 1) ")
        .append("   AND queue_name = ? and name = ? ")
        .append("   AND address IS NULL AND protocol = 0").toString();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, qname);
      stmt.setString(2, subName);
      if (DEBUG)
      {
        if (isLogLevel(4))
        {
          String trcm = MgwUtil.format(
              "AQAdminMgr.getSubscriberID query: "+
              "\nquery: {0}\nqueue={1}, subscriber={2}",
              sql, qownerName+DOT+qname, subName);
          trace(trcm, 4);
        }
      }
      rs = stmt.executeQuery();
      // No matching subscriber lands here; the exception carries an empty SQL state and vendor
      // code -17, which callers can read through getErrorCode.
      if (! rs.next())
      {
        String errm = MgwUtil.format(
          "no result set returned:"+
          "\nquery: {0}\nqueue={1}, subscriber={2}",
          sql, qownerName+DOT+qname, subName);
        throw new SQLException(errm, "", -17);
      }
      // If several rows match, only the first row's ID is returned.
      return rs.getLong(1);
    }
    finally
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Check if subscriber exists.
   */
  public static boolean isSubscriber (
                            Connection conn,
                            String qownerName,
                            String qtableName,
                            String qname,
                            String subName)
    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql = null;
    qownerName = toUpper(qownerName);
    qtableName = toUpper(qtableName);
    qname      = toUpper(qname);
    subName    = toUpper(subName);
    try
    {
      String subObj = new StringBuffer(100)
                           .append(qownerName).append(DOT)
                           .append("AQ$_").append(qtableName).append("_S")
                           .toString();
      // Unlike getSubscriberID, the type bit is not filtered in SQL. The row is fetched and its
      // bit tested below, so a matching name with the bit clear returns false instead of throwing.
      sql = new StringBuffer(200)
        .append("select subscriber_type ").append(" from ")
        .append(subObj).append(" subs ")
        .append(" where name = ? and queue_name = ?")
        .append("   AND address IS NULL AND protocol = 0").toString();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, subName);
      stmt.setString(2, qname);
      if (DEBUG)
      {
        if (isLogLevel(4))
        {
          String trcm = MgwUtil.format(
              "AQAdminMgr.isSubscriber query: "+
              "\nquery: {0}\nqueue={1}, subscriber={2}",
              sql, qownerName+DOT+qname, subName);
          trace(trcm, 4);
        }
      }
      rs = stmt.executeQuery();
      boolean validSub = false;
      // Only the first matching row is examined; no row at all gives false.
      if (rs.next())
      {
        int subType = rs.getInt(1);
        if ((subType & 1) != 0) // subscriber type bit 1 must be set
          validSub = true;
      }
      return validSub;
    }
    finally
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Add subscriber (queue) to AQ queue.
   */
  public static void addQueueSubscriber(
                              Connection conn,
                              String qname,
                              String subName,
                              String rule)
    throws SQLException
  {
    // Declared outside the try so the finally block can close it when prepareCall or execute
    // throws.
    CallableStatement stmt = null;
    try
    {
      // Delegates to a stored procedure. Queue, subscriber and rule are passed exactly as given,
      // without the uppercasing the lookups apply, and any database error propagates as
      // SQLException.
      String sql = 
        "{call sys.mgw_aqdriver.add_queue_subscriber(?,?,?)}";
      stmt = conn.prepareCall(sql);
      stmt.setString(1, qname);
      stmt.setString(2, subName);
      stmt.setString(3, rule);
      stmt.execute();
    }
    finally
    {
      closeStmt(stmt);
    }
  }


  /**
   * Remove subscriber (queue) from AQ queue.
   */
  public static void removeQueueSubscriber(
                              Connection conn,
                              String qname,
                              String subName)
    throws SQLException
  {
    CallableStatement stmt = null;
    try
    {
      String sql = 
        "{call sys.mgw_aqdriver.remove_queue_subscriber(?,?)}";
      stmt = conn.prepareCall(sql);
      stmt.setString(1, qname);
      stmt.setString(2, subName);
      // No result is read; success is simply the absence of an SQLException.
      stmt.execute();
    }
    finally
    {
      closeStmt(stmt);
    }
  }


  /**
   * Alter subscriber (queue) rule.
   */
  public static void alterSubscriberRule(
                             Connection conn,
                             String qname,
                             String subName,
                             String rule)
    throws SQLException
  {
    CallableStatement stmt = null;
    try
    {
      // Changes the rule through the stored procedure; arguments bind in the order queue,
      // subscriber, rule.
      String sql = 
        "{call sys.mgw_aqdriver.alter_subscriber_rule(?,?,?)}";
      stmt = conn.prepareCall(sql);
      stmt.setString(1, qname);
      stmt.setString(2, subName);
      stmt.setString(3, rule);
      stmt.execute();
    }
    finally
    {
      closeStmt(stmt);
    }
  }


  /**
   * Move message from source queue to destination queue.
   */
  public static AQMessageID moveMessage(
                              Connection conn,
                              String srcQueue,
                              AQMessageID msgId,
                              String subName,
                              String destQueue)
    throws SQLException, GatewayException
  {
    AQMessageID midDest = null;
    CallableStatement stmt = null;
    try
    {
      String sql = 
        "{call sys.mgw_aqdriver.move_message(?,?,?,?,?)}";
      stmt = conn.prepareCall(sql);
      stmt.setString(1, srcQueue);
      // msgId must not be null; its raw bytes are bound as the source message ID.
      stmt.setBytes(2, msgId.getIDAsBytes());
      // The procedure's argument order (queue, ID, subscriber, destination) differs from this
      // method's parameter order, so keep the bindings aligned by index when editing.
      stmt.setString(3, subName);
      stmt.setString(4, destQueue);
      // Position 5 is an OUT RAW parameter. It must be registered before execute so that its bytes
      // can be read afterwards and wrapped as the ID of the message in the destination queue.
      stmt.registerOutParameter(5, OracleTypes.RAW);
      stmt.execute();
      midDest = new AQMessageID(stmt.getBytes(5));
    }
    finally
    {
      closeStmt(stmt);
    }
    // Returned after the finally block has closed the statement.
    return midDest;
  }


  /**
   * Remove message from queue.
   *
   * @param  srcQueue   source queue
   * @param  subName    subscriber (queue) name
   * @param  msgId      AQ message ID
   *
   * @return  true  message removed successfully
   *          false message not found in source queue
   */
  public static boolean removeMessage(
                             Connection conn,
                             String srcQueue,
                             String subName,
                             AQMessageID msgId)
    throws SQLException
  {
    boolean found = false;
    CallableStatement stmt = null;
    try
    {
      String sql = 
        "{call sys.mgw_aqdriver.remove_message(?,?,?)}";
      stmt = conn.prepareCall(sql);
      stmt.setString(1, srcQueue);
      stmt.setBytes(2, msgId.getIDAsBytes());
      stmt.setString(3, subName);
      stmt.execute();
      // Set only after execute returns normally, so found is true exactly when the procedure
      // completed without error.
      found = true;
    }
    catch(java.sql.SQLException sqlE)
    {
      // Any other error code is rethrown. For this code the exception is swallowed and found stays
      // false, so the caller gets a not-found result instead of an exception.
      if (25263 != sqlE.getErrorCode()) // 25263: message not found
        throw sqlE;
    }
    finally
    {
      closeStmt(stmt);
    }
    return found;
  }


  /**
   * Describe queue table.
   * @param tableName  name of queue table
   * @return           queue table data
   */
  public static QTableData describeQueueTable(
                               Connection conn,
                               String owner,
                               String tableName)
    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql = null;
    owner = toUpper(owner);
    tableName = toUpper(tableName);
    try
    {
      // Selects every column so toQTableData can read the fields by name; both bind values were
      // uppercased above because the comparison is exact.
      sql = "select * from all_queue_tables where queue_table = ? and owner = ?";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, tableName);
      stmt.setString(2, owner);
      rs = stmt.executeQuery();
      // No matching queue table gives null rather than an exception; only the first row is mapped.
      if (! rs.next())
        return null;
      return toQTableData(rs);
    }
    finally
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Describe queue.
   * @param qname   name of queue
   * @return        queue data
   */
  public static QueueData describeQueue(
                            Connection conn,
                            String qowner,
                            String qname)
    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql = null;
    qowner = toUpper(qowner);
    qname = toUpper(qname);
    try
    {
      // Same pattern as describeQueueTable against all_queues; the name binds first, then the
      // owner.
      sql = "select * from all_queues where name = ? and owner = ?";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, qname);
      stmt.setString(2, qowner);
      rs = stmt.executeQuery();
      // No matching queue gives null; toQueueData reads only the current row.
      if (! rs.next())
        return null;
      return toQueueData(rs);
    }
    finally
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Describe transformation.
   * @param fullName  full name of transform ("owner.name")
   * @return          transform data
   */
  public static TransformData describeTransformation(
                                Connection conn,
                                String fullName)
    throws SQLException
  {
    // Splits the combined name and passes the first two parts as owner and name; the overload
    // uppercases both.
    String parts[] = AQUtil.parseFullName(fullName);
    return describeTransformation(conn, parts[0], parts[1]);
  }


  /**
   * Describe transformation.
   * @param owner     transformation owner
   * @param name      transformation name
   * @return          transformation data
   */
  public static TransformData describeTransformation(
                                Connection conn,
                                String owner,
                                String name)
    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql = null;
    owner = toUpper(owner);
    name = toUpper(name);
    try
    {
      // Reads sys.dba_transformations, so the connected user must be able to query that view or
      // this throws SQLException.
      sql = "select * from sys.dba_transformations where name = ? and owner = ?";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, name);
      stmt.setString(2, owner);
      rs = stmt.executeQuery();
      // No matching transformation gives null rather than an exception.
      if (! rs.next())
        return null;
      return toTransformData(rs);
    }
    finally
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Describe subscriber.
   *
   * @param qownerName  queue table owner name
   * @param qtableName  queue table name
   * @param queueName   queue name (subscriber queue)
   * @param subName     subscriber name
   *
   * @return            subscriber data, null if subscriber not found
   * @throws SQLException  JDBC error occurred
   */
  public static SubscriberData describeSubscriber(
                              Connection conn,
                              String qownerName,
                              String qtableName,
                              String queueName,
                              String subName)
    throws SQLException
  {
    SubscriberData subsData = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql = null;
    qownerName = toUpper(qownerName);
    qtableName = toUpper(qtableName);
    queueName = toUpper(queueName);
    subName   = toUpper(subName);
    try
    {
      String subObj = new StringBuffer(100)
                           .append(qownerName).append(DOT)
                           .append("AQ$_").append(qtableName).append("_S")
                           .toString();
      // Selects eight columns in a fixed order that toSubscriberData reads by position, so
      // reordering or inserting columns here needs matching changes there.
      sql = new StringBuffer(200)
        .append("select s.subscriber_id, s.queue_name, ")
        .append(" s.name, s.address, s.protocol, s.subscriber_type, ")
        .append(" s.trans_name, s.rule_name ").append("from ").append(subObj).append(" s ")
        .append("where (bitand(s.subscriber_type,1) = 1) ")
        .append(" and s.queue_name = ? and s.name = ? ")
        .append(" and s.address is NULL and s.protocol = 0 ")
        .toString();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, queueName);
      stmt.setString(2, subName);
      if (DEBUG)
      {
        if (isLogLevel(4))
        {
          String trcm = MgwUtil.format(
              "AQAdminMgr.describeSubscriber query: "+
              "\nquery: {0}\nqueue={1}, subscriber={2}",
              sql, qownerName + DOT + queueName, subName);
          trace(trcm, 4);
        }
      }
      rs = stmt.executeQuery();
      // Returns null from inside the try for a missing subscriber; the finally block still closes
      // the result set and the statement.
      if (! rs.next())
        return null;
      // The queue owner is passed so the mapped queue name comes back owner-qualified.
      subsData = toSubscriberData(rs, qownerName);
    }
    finally
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
    return subsData;
  }


  /**
   * Get subscriber data.
   */
  private static SubscriberData toSubscriberData(
                                  ResultSet rs,
                                  String qowner)
    throws SQLException
  {
    // Reads the current row only; the caller must already have advanced the cursor with next().
    if (null == rs)
      return null;
    long subsId = rs.getLong(1);
    String qname = rs.getString(2);
    // The queue name from the row is uppercased and joined with the owner through AQUtil.fullName;
    // a null queue name aborts the mapping with SQLException.
    if (null != qname)
      qname = AQUtil.fullName(qowner, qname.toUpperCase());
    else
      throw new SQLException("\"queue_name\" is null");
    String agentName = rs.getString(3);
    String agentAddress = rs.getString(4);
    int agentProtocol = rs.getInt(5);
    int subsType = rs.getInt(6);
    String transformName = rs.getString(7);
    String ruleName = rs.getString(8);
    return new SubscriberData(
                   subsId, qname, agentName, agentAddress,
                   agentProtocol, subsType, transformName, ruleName);
  }


  /**
   * Get queue data.
   */
  private static QueueData toQueueData(ResultSet rs)
                             throws SQLException
  {
    if (null == rs)
      return null;
    // Columns are read by name, so this depends on the select * in describeQueue returning these
    // column names.
    String qname = rs.getString("name");
    String qtable = rs.getString("queue_table");
    long qid = rs.getLong("qid");
    String owner = rs.getString("owner");
    String value = rs.getString("queue_type");
    if (null == value)
      throw new SQLException("\"queue_type\" is null");
    int qtype;
    // The queue type text maps case-insensitively to a constant; any text not listed here becomes
    // UNKNOWN_QUEUE rather than an error.
    if (value.equalsIgnoreCase("NORMAL_QUEUE"))
      qtype = AQConstants.NORMAL_QUEUE;
    else if (value.equalsIgnoreCase("EXCEPTION_QUEUE"))
      qtype = AQConstants.EXCEPTION_QUEUE;
    else if (value.equalsIgnoreCase("NON_PERSISTENT_QUEUE"))
      qtype = AQConstants.NON_PERSISTENT_QUEUE;
    else
      qtype = AQConstants.UNKNOWN_QUEUE;
    int maxRetries = rs.getInt("max_retries");
    int retryDelay = rs.getInt("retry_delay");
    boolean enqEnabled;
    value = rs.getString("enqueue_enabled");
    if (null == value)
      throw new SQLException("\"enqueue_enabled\" is null");
    // Only the text no, in any case, counts as disabled; every other non-null value reads as
    // enabled.
    if (value.equalsIgnoreCase("no"))
      enqEnabled = false;
    else
      enqEnabled = true;
    boolean deqEnabled;
    value = rs.getString("dequeue_enabled");
    if (null == value)
      throw new SQLException("\"dequeue_enabled\" is null");
    if (value.equalsIgnoreCase("no"))
      deqEnabled = false;
    else
      deqEnabled = true;
    return new QueueData(qname, owner, qtable, qid, qtype);
  }


  /**
   * Get queue table data.
   */
  private static QTableData toQTableData(ResultSet rs)
                             throws SQLException
  {
    if (null == rs)
      return null;
    // Each checked column raises SQLException when it is null, rather than letting a null reach
    // QTableData.
    String qtableName = rs.getString("queue_table");
    if (null != qtableName)
      qtableName = qtableName.toUpperCase();
    else
      throw new SQLException("\"queue_table\" is null");
    // These defaults remain when type is none of variant, raw or object: payload UNKNOWN_PAYLOAD
    // and a null object type name.
    int payloadType = AQConstants.UNKNOWN_PAYLOAD;
    String objectTypeName = null;
    String value = rs.getString("type");
    if (null == value)
      throw new SQLException("\"type\" is null");
    // Variant payloads are rejected with an SQLException, so describeQueueTable fails for such
    // tables instead of returning data.
    if (value.equalsIgnoreCase("variant"))
    {
      payloadType = AQConstants.VARIANT_PAYLOAD;
      throw new SQLException("type 'variant' not supported");
    }
    else
    if (value.equalsIgnoreCase("raw"))
    {
      // RAW tables report the literal type name RAW; object tables below report their object_type,
      // uppercased.
      payloadType = AQConstants.RAW_PAYLOAD;
      objectTypeName = "RAW";
    }
    else
    if (value.equalsIgnoreCase("object"))
    {
      payloadType = AQConstants.OBJECT_PAYLOAD;
      objectTypeName = rs.getString("object_type");
      if (objectTypeName == null)
        throw new SQLException("\"object_type\" is null");
      objectTypeName = objectTypeName.toUpperCase();
    }
    String owner = rs.getString("owner");
    if (null == owner)
      throw new SQLException("\"owner\" is null");
    owner = owner.toUpperCase();
    // sort_order is passed through as read and may be null.
    String sortOrder = rs.getString("sort_order");
    boolean multipleConsumers;
    value = rs.getString("recipients");
    if (null == value)
      throw new SQLException("\"recipients\" is null");
    // Only MULTIPLE, in any case, means multiple consumers; any other non-null value gives false.
    if (value.equalsIgnoreCase("MULTIPLE"))
      multipleConsumers = true;
    else
      multipleConsumers = false;
    boolean txMsgGrouping;
    value = rs.getString("message_grouping");
    if (null == value)
      throw new SQLException("\"message_grouping\" is null");
    // Any non-null message_grouping other than NONE sets txMsgGrouping.
    if (value.equalsIgnoreCase("NONE"))
      txMsgGrouping = false;
    else
      txMsgGrouping = true;
    // compatible is required and passed through without uppercasing.
    String compatible = rs.getString("compatible");
    if (null == compatible)
      throw new SQLException("\"compatible\" is null");
    return new QTableData(qtableName, owner, payloadType, objectTypeName,
                          multipleConsumers, txMsgGrouping, sortOrder, compatible);
  }


  /**
   * Get transformation data.
   */
  private static TransformData toTransformData(ResultSet rs)
                                throws SQLException
  {
    if (null == rs)
      return null;
    String name = rs.getString("name");
    String owner = rs.getString("owner");
    long transformId = rs.getLong("transformation_id");
    String fromType = rs.getString("from_type");
    // from_type and to_type must be non-null and are uppercased; name and owner are passed as read
    // and may be null.
    if (null == fromType)
      throw new SQLException("\"from_type\" is null");
    fromType = fromType.toUpperCase();
    String toType = rs.getString("to_type");
    if (null == toType)
      throw new SQLException("\"to_type\" is null");
    toType = toType.toUpperCase();
    return new TransformData(name, owner, transformId, fromType, toType);
  }


  /**
   * Close statement.
   */
  private static void closeStmt(Statement stmt)
  {
    // Close failures are logged, not thrown, because this runs in finally blocks where a throw
    // would replace the original exception or discard a computed return value.
    if (null != stmt)
    {
      try
      {
        stmt.close();
      }
      catch(java.sql.SQLException sqlE)
      {
        MgwLog.getMgwLogger().exception("AQN", sqlE);
      }
    }
  } // closeStmt


  /**
   * Close ResultSet.
   */
  private static void closeRSet(ResultSet rset)
  {
    // Called before closeStmt in each finally block, so the result set is released before its
    // statement.
    if (null != rset)
    {
      try
      {
        rset.close();
      }
      catch(java.sql.SQLException sqlE)
      {
        MgwLog.getMgwLogger().exception("AQN", sqlE);
      }
    }
  } // closeRSet


  /**
   * Null-tolerant uppercase used on the lookup names before they are bound or spliced into SQL;
   * with no Locale given, the default locale's rules apply.
   */
  public static String toUpper(String s)
  {
    if (null == s)
      return s;
    return s.toUpperCase();
  }


  /**
   * Is specified trace level enabled?
   */
  private static boolean isLogLevel(int level)
  {
    // Asks the shared logger whether the given level is on for this driver's component; callers
    // use it to skip formatting trace text.
    return MgwLog.getMgwLogger().isLevel(level, AQLink.COMPONENT);
  }


  /**
   * Trace specified message.
   */
  private static void trace(String message, int level)
  {
    // Emits under the AQN tag and the same component that isLogLevel checks.
    MgwLog.getMgwLogger().trace("AQN", message, level, AQLink.COMPONENT);
  }

}
