package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDefinition;
import dravedor.erp.framework.core.LayerDeploymentMode;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * A layer can be edited when it is in the chain and deployed as Source.
 */
class SourceBasedLayerAuthorizationManagerImpl implements LayerAuthorizationManager {
    @Override
    public boolean canEdit(String layerName) {
        LayerDefinition layer = getInstance(LayerDefinationManager.class).getLayer(layerName);
        return layer != null && layer.getDeploymentMode() == LayerDeploymentMode.Source;
    }
}
