// Stand-in for Oracle's oracle.sql.CLOB (the real one cannot be had here): a character LOB held by value.
package oracle.sql;

import java.sql.SQLException;

public class CLOB extends Datum {
    public static final int MODE_READONLY = 0;

    private String m_data;
    private final boolean m_temporary;

    public CLOB(String data, boolean temporary) {
        m_data = data;
        m_temporary = temporary;
    }

    public void open(int mode) throws SQLException {
        check();
    }

    public void close() throws SQLException {
    }

    public long length() throws SQLException {
        return check().length();
    }

    /** pos is 1-based, as in SQL. */
    public String getSubString(long pos, int length) throws SQLException {
        String d = check();
        int from = (int) Math.min(pos - 1, d.length());
        return d.substring(from, Math.min(d.length(), from + length));
    }

    public boolean isTemporary() throws SQLException {
        return m_temporary;
    }

    public void freeTemporary() throws SQLException {
        m_data = null;
    }

    private String check() throws SQLException {
        if (m_data == null) {
            throw new SQLException("ORA-22275: invalid LOB locator specified", "99999", 22275);
        }
        return m_data;
    }
}
