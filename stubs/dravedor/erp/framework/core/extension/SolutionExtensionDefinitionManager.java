/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** An extension exists when its model folder does; it is Source-deployed when its source folder exists. */
public class SolutionExtensionDefinitionManager {
    public boolean solutionExtensionExists(String solutionName) {
        return ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionModelDir(solutionName).isDirectory();
    }

    public SolutionExtensionDefinition getSolutionExtension(String solutionName) {
        if (!solutionExtensionExists(solutionName)) {
            return null;
        }
        SolutionExtensionDefinition extension = new SolutionExtensionDefinition();
        SolutionDefinitionManager solutions = ObjectContainer.getInstance(SolutionDefinitionManager.class);
        extension.setSolutionDefinition(solutions.solutionExists(solutionName) ? solutions.getSolution(solutionName) : null);
        extension.setDeploymentMode(ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionSourceDir(solutionName).isDirectory()
                ? SolutionExtensionDeploymentMode.Source : SolutionExtensionDeploymentMode.Package);
        return extension;
    }

    /** The folders of the ext layer's GOT folder that hold a got folder. */
    public List<String> getSolutionExtensionNames() {
        List<String> names = new ArrayList<>();
        File[] dirs = ObjectContainer.getInstance(LayerLocator.class).getLayerGOTDir("ext").listFiles(dir -> new File(dir, "got").isDirectory());
        for (File dir : dirs == null ? new File[0] : dirs) {
            names.add(dir.getName());
        }
        names.sort(null);
        return names;
    }
}
