/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core;

import java.io.File;

/** The one setting, -Ddravedor.dir, and the folders derived from it. */
public final class FrameworkEnvironment {
    private FrameworkEnvironment() {
    }

    public static File getDravedorDir() {
        return new File(System.getProperty("dravedor.dir", ".")).getAbsoluteFile();
    }

    /** The container folder &lt;dir&gt;/Project/Server/DravedorERP. */
    public static File getBaseDir() {
        return new File(getDravedorDir(), "Project/Server/DravedorERP");
    }
}
