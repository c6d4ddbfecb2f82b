/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core.solution;

import java.util.ArrayList;
import java.util.List;

public class SolutionDefinition {
    private String solutionId, solutionName, solutionVersion, solutionDescription, frameworkVersion, solutionClass;
    private SolutionDeploymentMode deploymentMode;
    private final List<SolutionLayerDependency> layerDependencies = new ArrayList<>();
    private final List<SolutionGOTDependency> gotDependencies = new ArrayList<>();

    public String getSolutionId() {
        return solutionId;
    }

    public void setSolutionId(String solutionId) {
        this.solutionId = solutionId;
    }

    public String getSolutionName() {
        return solutionName;
    }

    public void setSolutionName(String solutionName) {
        this.solutionName = solutionName;
    }

    public String getSolutionVersion() {
        return solutionVersion;
    }

    public void setSolutionVersion(String solutionVersion) {
        this.solutionVersion = solutionVersion;
    }

    public String getSolutionDescription() {
        return solutionDescription;
    }

    public void setSolutionDescription(String solutionDescription) {
        this.solutionDescription = solutionDescription;
    }

    public String getFrameworkVersion() {
        return frameworkVersion;
    }

    public void setFrameworkVersion(String frameworkVersion) {
        this.frameworkVersion = frameworkVersion;
    }

    public String getSolutionClass() {
        return solutionClass;
    }

    public void setSolutionClass(String solutionClass) {
        this.solutionClass = solutionClass;
    }

    public SolutionDeploymentMode getDeploymentMode() {
        return deploymentMode;
    }

    public void setDeploymentMode(SolutionDeploymentMode deploymentMode) {
        this.deploymentMode = deploymentMode;
    }

    public List<SolutionLayerDependency> getLayerDependencies() {
        return layerDependencies;
    }

    public List<SolutionGOTDependency> getGOTDependencies() {
        return gotDependencies;
    }
}
