package dravedor.designer.core;

import dravedor.erp.framework.core.solution.SolutionLocator;
import dravedor.erp.gotmodel.core.EntityType;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * Ids of a solution's entities, "&lt;solution&gt;.&lt;n&gt;", counted in the solution's Ids.xml.
 */
class SolutionGOTIdGeneratorImpl implements SolutionGOTIdGenerator {
	@Override
	public String getId(String solutionName, EntityType type) {
		return GOTLayeredIdGeneratorImpl.nextId(getInstance(SolutionLocator.class).getSolutionGOTDir(solutionName), "app", solutionName + ".");
	}
}
