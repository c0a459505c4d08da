// Stand-in for Oracle's oracle.sql.CLOB (the real one cannot be had here): a character LOB held by value.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class CLOB extends Lob<String> {

    public CLOB(String data, boolean temporary) {
        super(data, temporary);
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

    public long length() throws SQLException {
        return check().length();
    }

    /** pos is 1-based, as in SQL. */
    public String getSubString(long pos, int length) throws SQLException {
        String d = check();
        int from = (int) Math.min(pos - 1, d.length());
        return d.substring(from, Math.min(d.length(), from + length));
    }
}
