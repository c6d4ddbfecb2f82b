/*
 * Grants edit rights only to solutions that are deployed as Source.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * A solution can be edited when it exists and is deployed as Source.
 */
class SourceBasedSolutionAuthorizationManagerImpl implements SolutionAuthorizationManager {
    @Override
    public boolean canEdit(String solutionName) {
        SolutionDefinitionManager solutions = getInstance(SolutionDefinitionManager.class);
        // solutionExists is checked first, so getSolution is never called with an unknown name.
        return solutions.solutionExists(solutionName) && solutions.getSolution(solutionName).getDeploymentMode() == SolutionDeploymentMode.Source;
    }
}
