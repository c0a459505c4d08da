// Stand-in for the SQLJ runtime's sqlj.runtime.error.RuntimeRefErrors (the real one cannot be had here).
package sqlj.runtime.error;

import java.sql.SQLException;

public final class RuntimeRefErrors {
    private RuntimeRefErrors() {
    }

    public static void raise_NULL_CONN_CTX() throws SQLException {
        throw new SQLException("found null connection context");
    }
}
