/*
 * Contract for producing a GOT element id from a solution name and entity type.
 */
package dravedor.designer.core;

import dravedor.erp.gotmodel.core.EntityType;

/**
 * 方案扩展包GOT元素ID生成器接口
 */
public interface SolutionExtensionGOTIdGenerator {
	String getId(String solutionName, EntityType type);
}
