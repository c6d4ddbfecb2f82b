package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinition;

/**
 * 层定义器: keeps the layer chain (Layers.xml).
 */
public interface LayerDefiner {
    /**
     * 在层链中定义层
     */
    void defineLayer(LayerDefinition layer);

    /**
     * 从层链中移除层
     */
    void undefineLayer(String layerName);
}
