/*
 * Contract for handing out a new entity id within a named solution.
 */
package dravedor.designer.core;

import dravedor.erp.gotmodel.core.EntityType;

/**
 * GOT元素ID生成器接口
 */
public interface SolutionGOTIdGenerator {
	String getId(String solutionName, EntityType type);
}
