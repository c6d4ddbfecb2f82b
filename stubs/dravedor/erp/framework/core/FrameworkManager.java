/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionLocator;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionLocator;

public final class FrameworkManager {
    private FrameworkManager() {
    }

    /** The framework's managers and locators. */
    public static void registerObjects() {
        ObjectContainer.registerInstance(LayerDefinationManager.class, new LayerDefinationManager());
        ObjectContainer.registerInstance(LayerLocator.class, new LayerLocator());
        ObjectContainer.registerInstance(SolutionLocator.class, new SolutionLocator());
        ObjectContainer.registerInstance(SolutionDefinitionManager.class, new SolutionDefinitionManager());
        ObjectContainer.registerInstance(SolutionExtensionLocator.class, new SolutionExtensionLocator());
        ObjectContainer.registerInstance(SolutionExtensionDefinitionManager.class, new SolutionExtensionDefinitionManager());
    }
}
