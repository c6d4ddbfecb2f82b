/*
 * Operations that change which layer, solution or extension the designer edits, and for which
 * user.
 */
package dravedor.designer.core;

/**
 * 设计器上下文切换器
 *
 *
 */
public interface DesignerContextSwitcher {
    void switchEditLayer(String layerName, String userId);

    void switchEditSolution(String solutionName, String userId);

    void switchEditExtension(String solutionName, String userId);
}
