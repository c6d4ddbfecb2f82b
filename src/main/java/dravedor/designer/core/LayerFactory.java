package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinition;

/**
 * 层工厂
 */
public interface LayerFactory {
    /**
     * 创建层：加入层链并创建其GOT目录
     */
    void createLayer(LayerDefinition layer);

    /**
     * 回收层：移出层链并删除其GOT目录
     */
    void recycleLayer(String layerName);
}
