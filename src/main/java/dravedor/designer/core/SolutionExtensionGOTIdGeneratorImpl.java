/*
 * Hands out extension entity ids through GOTLayeredIdGeneratorImpl.nextId. It uses the extension's
 * GOT folder, the layer name "ext" and the prefix "<solution>.". For example, "crm" with a next
 * value of 7 gives "crm.7"; the type is ignored.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.extension.SolutionExtensionLocator;
import dravedor.erp.gotmodel.core.EntityType;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * Ids of an extension's entities, "&lt;solution&gt;.&lt;n&gt;", counted in the extension's Ids.xml.
 */
class SolutionExtensionGOTIdGeneratorImpl implements SolutionExtensionGOTIdGenerator {
	@Override
	public String getId(String solutionName, EntityType type) {
		return GOTLayeredIdGeneratorImpl.nextId(getInstance(SolutionExtensionLocator.class).getSolutionExtensionGOTDir(solutionName), "ext", solutionName + ".");
	}
}
