/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.solution.SolutionDefinition;

public class SolutionExtensionDefinition {
    private SolutionDefinition solutionDefinition;
    private String solutionExtensionClass;
    private SolutionExtensionDeploymentMode deploymentMode;

    public SolutionDefinition getSolutionDefinition() {
        return solutionDefinition;
    }

    public void setSolutionDefinition(SolutionDefinition solutionDefinition) {
        this.solutionDefinition = solutionDefinition;
    }

    public String getSolutionExtensionClass() {
        return solutionExtensionClass;
    }

    public void setSolutionExtensionClass(String solutionExtensionClass) {
        this.solutionExtensionClass = solutionExtensionClass;
    }

    public SolutionExtensionDeploymentMode getDeploymentMode() {
        return deploymentMode;
    }

    public void setDeploymentMode(SolutionExtensionDeploymentMode deploymentMode) {
        this.deploymentMode = deploymentMode;
    }
}
