// Part of the stand-in for the Oracle database (the real one cannot be had here): a PL/SQL entry point
// (package subprogram or object-type method) written in Java.
package standin.db;

import java.sql.SQLException;

@FunctionalInterface
public interface Proc {
    /** Runs the call; returns the function result (ignored for procedures). */
    Object call(Call c) throws SQLException;
}
