/*
 * Adds an error type to MGWException that defaults to ERROR_NORMAL and can hold one of the five
 * ERROR_ constants; NotificationProcessor matches its SQL error classifications against these same
 * constants.
 */
package oracle.mgw.admin;

import oracle.mgw.common.MGWException;

public class MgwAdminException extends MGWException {

    public static final int ERROR_NORMAL = 0;
    public static final int ERROR_DB_SHUTDOWN = 1;
    public static final int ERROR_BROKEN_AGENT = 2;
    public static final int ERROR_RESET = 3;
    public static final int ERROR_ROGUE_AGENT = 4;

    protected int m_errorType = ERROR_NORMAL;

    /**
     * Constructors are package-private, so only code in this package creates these, and the error
     * type is stored without checking.
     */
    MgwAdminException(int code, String reason, Throwable ex) {
        super(code, reason, ex);
    }

    MgwAdminException(int code, String reason) {
        super(code, reason, null);
    }

    MgwAdminException(int code, String reason, Throwable ex, int errorType) {
        super(code, reason, ex);
        setErrorType(errorType);
    }

    MgwAdminException(int code, String reason, int errorType) {
        super(code, reason, null);
        setErrorType(errorType);
    }

    public int getErrorType() {
        return m_errorType;
    }

    protected void setErrorType(int errorType) {
        m_errorType = errorType;
    }

}
