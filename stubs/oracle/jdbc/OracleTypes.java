// Stand-in for Oracle's oracle.jdbc.OracleTypes (the real one cannot be had here): the SQL type codes
// the project uses, equal to the java.sql.Types codes the code mixes them with.
package oracle.jdbc;

public final class OracleTypes {
    public static final int ARRAY = 2003;
    public static final int BINARY = -2;
    public static final int BLOB = 2004;
    public static final int CLOB = 2005;
    public static final int DATE = 91;
    public static final int INTEGER = 4;
    public static final int NUMERIC = 2;
    public static final int RAW = -2;
    public static final int STRUCT = 2002;
    public static final int VARBINARY = -3;
    public static final int VARCHAR = 12;

    private OracleTypes() {
    }
}
