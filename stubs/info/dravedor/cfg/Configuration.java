/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package info.dravedor.cfg;

/** Where the IDE answers over RMI: -Ddravedor.rmi.host (localhost) and -Ddravedor.rmi.port (1099). */
public final class Configuration {
    private Configuration() {
    }

    public static String getRMIHost() {
        return System.getProperty("dravedor.rmi.host", "localhost");
    }

    public static int getRMIPort() {
        return Integer.getInteger("dravedor.rmi.port", 1099);
    }
}
