package dravedor.designer.core;

/**
 * The level of a layer in the layer chain.
 */
public interface LayerLevelManager {
    int getLayerLevel(String layerName);
}
