package dravedor.designer.core;

import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * A solution can be edited when it exists and is deployed as Source.
 */
class SourceBasedSolutionAuthorizationManagerImpl implements SolutionAuthorizationManager {
    @Override
    public boolean canEdit(String solutionName) {
        SolutionDefinition solution = getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
        return solution != null && solution.getDeploymentMode() == SolutionDeploymentMode.Source;
    }
}
