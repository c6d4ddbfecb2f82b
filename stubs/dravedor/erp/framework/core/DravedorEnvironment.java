/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core;

import java.io.File;

public class DravedorEnvironment {
    public File getContainerDir() {
        return FrameworkEnvironment.getBaseDir();
    }
}
