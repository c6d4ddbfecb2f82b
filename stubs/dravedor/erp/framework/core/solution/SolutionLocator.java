/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core.solution;

import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;

/** A solution S: model in the app layer's GOT folder under S, source under S's package/layers/app. */
public class SolutionLocator {
    public File getSolutionModelDir(String solutionName) {
        return new File(ObjectContainer.getInstance(LayerLocator.class).getLayerGOTDir("app"), solutionName);
    }

    public File getSolutionGOTDir(String solutionName) {
        return new File(getSolutionModelDir(solutionName), "got");
    }

    public File getSolutionSourceDir(String solutionName) {
        return new File(ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot(), solutionName.replace('.', '/') + "/layers/app");
    }
}
