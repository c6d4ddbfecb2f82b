/*
 * Decides, entity by entity, whether the designer may view, edit or delete it, reading the current
 * edit layer and solution from DesignerContext on each call. Viewing follows only the entity's
 * public flag, and deleting follows the same rule as editing.
 */
package dravedor.designer.core;

import dravedor.designer.got.Entity;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionDeploymentMode;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

class GOTEntityAuthorizationManagerForSolutionsImpl implements GOTEntityAuthorizationManager {
    @Override
    public boolean canView(Entity entity) {
        return entity.isPublic();
    }

    @Override
    public boolean canEdit(Entity entity) {
        // Outside app and ext the result is simply "not final". Inside those layers the blocks
        // below replace this default entirely, so a final solution entity can still be editable.
        boolean canEdit = !entity.isFinal();
        String currentLayer = getInstance(DesignerContext.class).getEditLayer();
        if ("app".equals(currentLayer)) {
            if ("app".equals(entity.getCreatedLayer()) && entity.isSolutionEntity() && entity.getSolution().equals(getInstance(DesignerContext.class).getEditSolution()) &&
                    getInstance(SolutionDefinitionManager.class).getSolution(entity.getSolution()).getDeploymentMode() == SolutionDeploymentMode.Source) {
                canEdit = true;
            } else {
                canEdit = false;
            }
        }
        if ("ext".equals(currentLayer)) {
            // Unlike app, ext also accepts entities created in ext, and it checks the extension's
            // deployment mode instead of the solution's.
            if (("app".equals(entity.getCreatedLayer()) || "ext".equals(entity.getCreatedLayer())) && entity.isSolutionEntity() &&
                    entity.getSolution().equals(getInstance(DesignerContext.class).getEditSolution()) &&
                    getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(entity.getSolution()).getDeploymentMode() == SolutionExtensionDeploymentMode.Source) {
                canEdit = true;
            } else {
                canEdit = false;
            }
        }
        // 编辑层级别高于6时，不允许编辑级别不高于6的层中创建的对象
        LayerLevelManager layerLevelManager = getInstance(LayerLevelManager.class);
        // Applied last, this overrides everything above. With an edit layer at level 7 and an
        // entity created at level 6, the result is false whatever the earlier checks gave.
        if (layerLevelManager.getLayerLevel(currentLayer) > 6 && layerLevelManager.getLayerLevel(entity.getCreatedLayer()) <= 6) {
            canEdit = false;
        }
        return canEdit;
    }

    @Override
    public boolean canDelete(Entity entity) {
        return canEdit(entity);
    }
}
