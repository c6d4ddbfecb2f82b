package dravedor.designer.core;

/**
 * PLACEHOLDER (issue 5).
 */
class LayerDefinerV1Impl implements LayerDefiner {
}
