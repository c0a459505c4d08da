/*
 * Holds one AQ transformation's id, owner, name and source and target types, set once by the
 * constructor and read through getters.
 */
package oracle.mgw.drivers.aq;

/**
 * This class represents a Oracle Streams Advanced Queuing Transformation.
 */
public class TransformData
{ 
  long m_transformId;
  String m_name;
  String m_owner;
  String m_sourceType;
  String m_targetType;
  
  /**
   * Computed once in the constructor from owner and name via AQUtil.fullName, so a later change to
   * m_owner or m_name is not reflected by getFullName.
   */
  String m_fullName;

  public TransformData(String name, String owner, long transformId, String sourceType, 
                       String targetType)
  {
    // Remember transformation information. 
    m_name = name;
    m_owner = owner;
    m_transformId = transformId;
    m_sourceType = sourceType;
    m_targetType = targetType;
    // Compose fully qualified name of transformation. 
    m_fullName = AQUtil.fullName(m_owner, m_name);
  }

  public String getFullName() { return m_fullName; }
  public String getName() { return m_name; }
  public String getOwner() { return m_owner; }
  public long getTransformId() { return m_transformId; }
  public String getSourceType() { return m_sourceType; }
  public String getTargetType() { return m_targetType; }
  
  public String toTraceString()
  {
    // Build and return String for tracing transformation information. 
    StringBuffer sb = new StringBuffer(300);
    sb.append("Transformation: ");
    // Joins owner and name with a dot here instead of reading m_fullName, so this text does not
    // depend on AQUtil.fullName.
    sb.append("name=").append(this.m_owner).append('.').append(this.m_name);
    sb.append(", TransformID=").append(this.m_transformId);
    sb.append(", From Type=").append(this.m_sourceType);
    sb.append(", To Type=").append(this.m_targetType);
    return sb.toString();
  }  

}
