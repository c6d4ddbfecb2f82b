package dravedor.designer.core;

import dravedor.erp.gotmodel.core.EntityType;

/**
 * PLACEHOLDER (issue 4).
 */
class SolutionGOTIdGeneratorImpl implements SolutionGOTIdGenerator {
	@Override
	public String getId(String solutionName, EntityType type) {
		throw new UnsupportedOperationException("issue 4");
	}
}
