package dravedor.designer.core;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;

/**
 * 方案扩展包定义器
 * 
 *
 */
public interface SolutionExtensionDefiner {
    
    /**
     * 定义方案扩展包
     * 
     * @param solutionExtensionDir 方案扩展包文件所在目录
     * @param solutionExtension 方案扩展包定义
     */
    public void defineSolutionExtension(String solutionExtensionDir, SolutionExtensionDefinition solutionExtension);
}
