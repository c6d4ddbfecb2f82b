package dravedor.designer.core;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;

/**
 * 方案扩展包工厂
 * 
 * 
 */
public interface SolutionExtensionFactory {
    
    /**
     * 创建方案扩展包
     * @param solutionExtension
     */
    void createSolutionExtension(SolutionExtensionDefinition solutionExtension);
    
    /**
     * 回收方案扩展包
     * @param solutionExtensionName 方案扩展包名称
     */
    void recycleSolutionExtension(String solutionExtensionName);
}
