/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;

/** The extension of solution S: model in the ext layer's GOT folder under S, binaries under WEB-INF/lib/extensions/S. */
public class SolutionExtensionLocator {
    public File getSolutionExtensionModelDir(String solutionName) {
        return new File(ObjectContainer.getInstance(LayerLocator.class).getLayerGOTDir("ext"), solutionName);
    }

    public File getSolutionExtensionGOTDir(String solutionName) {
        return new File(getSolutionExtensionModelDir(solutionName), "got");
    }

    public File getSolutionExtensionResourceDir(String solutionName) {
        return new File(getSolutionExtensionModelDir(solutionName), "resources");
    }

    public File getSolutionExtensionSourceDir(String solutionName) {
        return new File(ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot(), solutionName.replace('.', '/') + "/layers/ext");
    }

    public File getSolutionExtensionBinaryDir(String solutionName) {
        return new File(ObjectContainer.getInstance(DravedorEnvironment.class).getContainerDir(), "WEB-INF/lib/extensions/" + solutionName);
    }

    public File getSolutionExtensionClassesDir(String solutionName) {
        return new File(getSolutionExtensionBinaryDir(solutionName), "classes");
    }

    public File getSolutionExtensionLibDir(String solutionName) {
        return new File(getSolutionExtensionBinaryDir(solutionName), "lib");
    }
}
