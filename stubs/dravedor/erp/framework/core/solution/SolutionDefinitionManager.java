/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core.solution;

import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A solution exists when its model folder does; it is Source-deployed when its source folder exists. An unknown one is refused. */
public class SolutionDefinitionManager {
    public boolean solutionExists(String solutionName) {
        return ObjectContainer.getInstance(SolutionLocator.class).getSolutionModelDir(solutionName).isDirectory();
    }

    public SolutionDefinition getSolution(String solutionName) {
        if (!solutionExists(solutionName)) {
            throw new ERPException(String.format("不存在%s方案", solutionName));
        }
        SolutionDefinition solution = new SolutionDefinition();
        solution.setSolutionName(solutionName);
        solution.setDeploymentMode(ObjectContainer.getInstance(SolutionLocator.class).getSolutionSourceDir(solutionName).isDirectory()
                ? SolutionDeploymentMode.Source : SolutionDeploymentMode.Package);
        return solution;
    }

    /** The folders of the app layer's GOT folder that hold a got folder. */
    public List<String> getSolutionNames() {
        List<String> names = new ArrayList<>();
        File[] dirs = ObjectContainer.getInstance(LayerLocator.class).getLayerGOTDir("app").listFiles(dir -> new File(dir, "got").isDirectory());
        for (File dir : dirs == null ? new File[0] : dirs) {
            names.add(dir.getName());
        }
        names.sort(null);
        return names;
    }
}
