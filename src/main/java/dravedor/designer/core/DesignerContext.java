/*
 * Read-only view of the designer's current edit layer, solution and user id.
 */
package dravedor.designer.core;

/**
 * 设计器上下文
 *
 *
 */
public interface DesignerContext {
    String getEditLayer();

    String getEditSolution();

    String getEditUserId();
}
