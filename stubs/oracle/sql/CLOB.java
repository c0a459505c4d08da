// Stand-in for Oracle's oracle.sql.CLOB (the real one cannot be had here): a character LOB held by value.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class CLOB extends Datum {
    public static final int MODE_READONLY = 0;
    public static final int DURATION_SESSION = 10;

    private String m_data;
    private final boolean m_temporary;

    public CLOB(String data, boolean temporary) {
        m_data = data;
        m_temporary = temporary;
    }

    /** A new empty temporary CLOB (held by value, so conn, cache and duration play no part). */
    public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
        return new CLOB("", true);
    }

    /** Writes str at pos (1-based); returns the number of characters written. */
    public int setString(long pos, String str) throws SQLException {
        String d = check();
        int from = (int) pos - 1;
        StringBuilder b = new StringBuilder(d);
        while (b.length() < from) {
            b.append(' ');
        }
        b.replace(from, Math.min(b.length(), from + str.length()), str);
        m_data = b.toString();
        return str.length();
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
