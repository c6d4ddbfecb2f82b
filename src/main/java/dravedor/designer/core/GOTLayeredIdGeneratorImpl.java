package dravedor.designer.core;

import dravedor.erp.gotmodel.core.EntityType;

/**
 * PLACEHOLDER (issue 4).
 */
class GOTLayeredIdGeneratorImpl implements GOTIdGenerator {
	@Override
	public String getId(String layerName, EntityType type) {
		throw new UnsupportedOperationException("issue 4");
	}
}
