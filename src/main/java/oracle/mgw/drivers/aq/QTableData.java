package oracle.mgw.drivers.aq;

/**
 * This class represents an Oracle Streams Advanced Queuing Queue Table.
 */
public class QTableData
{
  /**
   * Unqualified table name; getFullName prefixes it with m_schema.
   */
  String m_tableName;
  String m_schema;                // owner of QTable
  int m_payloadType;              // payload type of QTable
  String m_payloadObjectType;     // payload object type of QTable
  boolean m_multipleConsumers;    // supports multiple consumers (Pub / Sub message delivery): true / false
  boolean m_txMsgGrouping;        // supports transactional message grouping feature: true / false
  String m_sortOrder;             // message sort order for message consumption
  String m_compatible;            // compatibility setting

  /**
   * Construct QTableData object using the specified parameters.
   */
  public QTableData(String tableName, String schema, int payloadType, String payloadObjectType,
                      boolean multipleConsumers, boolean txMsgGrouping, String sortOrder,
                      String compatible)
  {
    // Remember Q table information.
    m_tableName = tableName;
    m_schema = schema;

    m_payloadType = payloadType;
    m_payloadObjectType = payloadObjectType;

    m_multipleConsumers = multipleConsumers;
    m_txMsgGrouping = txMsgGrouping;
    m_sortOrder = sortOrder;
    
    m_compatible = compatible;
  }

  /**
   * Joins schema and table name with a dot, e.g. schema "SCOTT" and table "QT1" give "SCOTT.QT1".
   * A null part is appended as the text "null".
   */
  public String getFullName()
  {
    // Build and return fully qualified name of AQ queue table
    StringBuffer sbFullName = new StringBuffer(100);
    sbFullName.append(m_schema).append(".").append(m_tableName);
    return sbFullName.toString();
  }
  
  public String getTableName() { return m_tableName; }
  public String getSchema() { return m_schema; }
  /**
   * Returns the raw payload type code; isRawPayload only compares it against 1.
   */
  public int getPayloadType() { return m_payloadType; }
  public String getPayloadObjectType() { return m_payloadObjectType; }
  // Payload type 1 denotes a RAW payload.
  public boolean isRawPayload() { return (1 == m_payloadType); }
  public boolean isMultipleConsumers() { return m_multipleConsumers; }
  public boolean isTxMessageGrouping() { return m_txMsgGrouping; }
  public String getSortOrder() { return m_sortOrder; }
  public String getCompatible() { return m_compatible; }
  
  /**
   * Null fields are written as "null". Values are appended as they are, with no quoting or
   * escaping.
   */
  public String toTraceString()
  {
    // Build and return String for tracing QTable information.
    StringBuffer sbTrace = new StringBuffer(300);
    sbTrace.append("AQ QTable: Name=").append(this.m_tableName);
    sbTrace.append(", Schema=").append(this.m_schema);
    sbTrace.append(", Payload Type=").append(this.m_payloadType);
    sbTrace.append(", Payload Object Type=").append(this.m_payloadObjectType);
    sbTrace.append(", Multiple Consumers=").append(this.m_multipleConsumers);
    sbTrace.append(", TX Message Grouping=").append(this.m_txMsgGrouping);
    sbTrace.append(", Sort Order=").append(this.m_sortOrder);
    sbTrace.append(", Compatible=").append(this.m_compatible);
    return sbTrace.toString();
  }

}
