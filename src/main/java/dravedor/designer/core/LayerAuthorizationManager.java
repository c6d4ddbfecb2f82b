package dravedor.designer.core;

/**
 * 层授权管理器
 */
public interface LayerAuthorizationManager {
    /**
     * 当前用户是否有权编辑某个层
     */
    boolean canEdit(String layerName);
}
