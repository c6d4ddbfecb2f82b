package dravedor.designer.core;

/**
 * 方案扩展包授权管理器
 * 
 *
 */
public interface SolutionExtensionAuthorizationManager {
    
    /**
     * 当前用户是否有权创建某个方案拓展包
     * 
     * @param solutionExtensionName
     *            方案扩展包名称
     * @return
     */
    boolean canCreate(String solutionExtensionName);

    /**
     * 当前用户是否有权编辑某个方案拓展包
     * 
     * @param solutionExtensionName
     *            方案扩展包名称
     * @return
     */
    boolean canEdit(String solutionExtensionName);

    /**
     * 当前用户是否有权回收某个方案拓展包
     * 
     * @param solutionExtensionName
     *            方案扩展包名称
     * @return
     */
    boolean canRecycle(String solutionExtensionName);
}
