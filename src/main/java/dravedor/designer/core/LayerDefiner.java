package dravedor.designer.core;

/**
 * PLACEHOLDER (issue 5).
 */
public interface LayerDefiner {
}
