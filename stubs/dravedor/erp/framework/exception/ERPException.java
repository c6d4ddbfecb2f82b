/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.exception;

public class ERPException extends RuntimeException {
    private final ERPExceptionType type;

    public ERPException(String message) {
        this(ERPExceptionType.ERROR, message, null);
    }

    public ERPException(String message, Throwable cause) {
        this(ERPExceptionType.ERROR, message, cause);
    }

    public ERPException(ERPExceptionType type, String message) {
        this(type, message, null);
    }

    public ERPException(ERPExceptionType type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    public ERPExceptionType getType() {
        return type;
    }
}
