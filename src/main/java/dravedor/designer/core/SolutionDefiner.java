package dravedor.designer.core;

import dravedor.erp.framework.core.solution.SolutionDefinition;

/**
 * 方案定义器
 */
public interface SolutionDefiner {

    /**
     * 定义方案：在solutionDir下生成Application.xml
     */
    void defineSolution(String solutionDir, SolutionDefinition solution);
}
