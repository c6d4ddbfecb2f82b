package dravedor.designer.core;

/**
 * PLACEHOLDER (issue 5).
 */
class LayerFactoryImpl implements LayerFactory {
}
