// Part of the stand-in for the Oracle database (the real one cannot be had here): the gateway's object
// types -- their static functions and member methods -- over the repository tables (COMMON.md).
package standin.db;

import java.math.BigDecimal;

import oracle.sql.STRUCT;

final class Repository {
    /** VAL_TYPE of SYS.MGW_NOTIF_ELEMENT, one per CONSTRUCT_* function. */
    static final int VAL_STR = 1, VAL_INT = 2, VAL_NUM = 3, VAL_DATE = 4, VAL_RAW = 5;

    private Repository() {
    }

    static void install() {
        Db.proc("SYS.MGW_NOTIF_MSG.CONSTRUCT", c -> new STRUCT("SYS.MGW_NOTIF_MSG",
                new Object[] {c.integer(0), c.raw(1), c.arg(2)}, null));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT", c -> element(null, null, null, null, null, null));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_STR", c -> element(c.str(0), c.str(1), null, null, null, VAL_STR));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_INT", c -> element(c.str(0), null,
                c.integer(1) == null ? null : BigDecimal.valueOf(c.integer(1)), null, null, VAL_INT));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_NUM", c -> element(c.str(0), null, c.number(1), null, null, VAL_NUM));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_DATE", c -> element(c.str(0), null, null, c.date(1), null, VAL_DATE));
        Db.proc("SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_RAW", c -> element(c.str(0), null, null, null, c.raw(1), VAL_RAW));
    }

    private static STRUCT element(Object... attrs) {
        return new STRUCT("SYS.MGW_NOTIF_ELEMENT", attrs, null);
    }
}
