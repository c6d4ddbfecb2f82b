/*
 * Creates or recycles a layer in two steps: first its chain entry through LayerDefiner, then its
 * GOT folder through LayerLocator.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinition;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.exception.ERPException;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

class LayerFactoryImpl implements LayerFactory {
    @Override
    public void createLayer(LayerDefinition layer) {
        getInstance(LayerDefiner.class).defineLayer(layer);
        // The result of mkdirs is not checked; a folder that already exists is left as it is.
        getInstance(LayerLocator.class).getLayerGOTDir(layer.getLayerName()).mkdirs();
    }

    @Override
    public void recycleLayer(String layerName) {
        getInstance(LayerDefiner.class).undefineLayer(layerName);
        try {
            FileUtils.deleteDirectory(getInstance(LayerLocator.class).getLayerGOTDir(layerName));
        } catch (IOException e) {
            // By the time deletion fails, the chain entry has already been removed.
            throw new ERPException(String.format("删除%s层的GOT目录失败", layerName), e);
        }
    }
}
