/*
 * Decides extension rights from deployment modes. Creating an extension depends only on whether
 * the chain has an "ext" layer deployed as Source. Editing and recycling depend on the named
 * extension being defined and deployed as Source.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDefinition;
import dravedor.erp.framework.core.LayerDeploymentMode;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionDeploymentMode;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * An extension can be created while the chain has a Source-deployed "ext" layer, and edited or
 * recycled when it exists and is Source-deployed.
 */
class SourceBasedSolutionExtensionAuthorizationManagerImpl implements SolutionExtensionAuthorizationManager {
    @Override
    public boolean canCreate(String solutionExtensionName) {
        // The extension name is ignored, so the answer is the same for every name.
        LayerDefinition ext = getInstance(LayerDefinationManager.class).getLayer("ext");
        return ext != null && ext.getDeploymentMode() == LayerDeploymentMode.Source;
    }

    @Override
    public boolean canEdit(String solutionExtensionName) {
        SolutionExtensionDefinition extension = getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionExtensionName);
        // An undefined extension comes back null and is refused.
        return extension != null && extension.getDeploymentMode() == SolutionExtensionDeploymentMode.Source;
    }

    @Override
    public boolean canRecycle(String solutionExtensionName) {
        // Recycling needs exactly the same right as editing.
        return canEdit(solutionExtensionName);
    }
}
