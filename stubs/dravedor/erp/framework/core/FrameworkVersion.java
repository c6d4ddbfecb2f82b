/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core;

public final class FrameworkVersion {
    private static final FrameworkVersion INSTANCE = new FrameworkVersion();

    public static FrameworkVersion getInstance() {
        return INSTANCE;
    }

    /** The stand-in's own version. */
    public String getVersion() {
        return "stand-in-1.0";
    }
}
