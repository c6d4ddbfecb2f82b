/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.logging;

/** The framework's logger, handing on to log4j. */
public final class Logger {
    private final org.apache.log4j.Logger log;

    private Logger(Class<?> type) {
        log = org.apache.log4j.Logger.getLogger(type);
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type);
    }

    public void info(Object message) {
        log.info(message);
    }

    public void warn(Object message) {
        log.warn(message);
    }

    public void error(Object message, Throwable error) {
        log.error(message, error);
    }
}
