/*
 * Reads a layer's level from its definition in the chain; a name that is not in the chain raises
 * ERPException rather than returning any default level.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDefinition;
import dravedor.erp.framework.exception.ERPException;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

class LayerLevelManagerImpl implements LayerLevelManager {
    @Override
    public int getLayerLevel(String layerName) {
        LayerDefinition layer = getInstance(LayerDefinationManager.class).getLayer(layerName);
        if (layer == null) {
            throw new ERPException(String.format("层链中不存在%s层", layerName));
        }
        return layer.getLevel();
    }
}
