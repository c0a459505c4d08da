// Stand-in for Oracle's oracle.sql.Datum (the real one cannot be had here): base of the SQL values
// (STRUCT, ARRAY, BLOB, CLOB) that pass between the client API and the stand-in database.
package oracle.sql;

import java.io.Serializable;
import java.sql.Connection;

public abstract class Datum implements Serializable {

    /** This value with its objects tied to connection c (the server's values are detached). */
    public Datum attach(Connection c) {
        return this;
    }

    static Object[] attachAll(Object[] vals, Connection c) {
        Object[] r = vals.clone();
        for (int i = 0; i < r.length; i++) {
            if (r[i] instanceof Datum) {
                r[i] = ((Datum) r[i]).attach(c);
            }
        }
        return r;
    }
}
