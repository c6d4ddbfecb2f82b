package dravedor.designer.core;

/**
 * 方案授权管理器
 */
public interface SolutionAuthorizationManager {
    /**
     * 当前用户是否有权编辑某个方案
     */
    boolean canEdit(String solutionName);
}
