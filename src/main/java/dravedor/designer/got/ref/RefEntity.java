package dravedor.designer.got.ref;

import dravedor.designer.got.GOTManager;
import dravedor.erp.framework.core.ObjectContainer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * The references to one entity: the Property elements that point at it directly, and per inner
 * node id those that point at that node.
 */
public class RefEntity extends RefElements {
	private String entityId;
	private final Map<String, RefInner> refInners = new LinkedHashMap<String, RefInner>();

	public RefEntity(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * The entity of this id in the loaded GOT, or null when there is none.
	 */
	public Element getElement() {
		return ObjectContainer.getInstance(GOTManager.class).getEntity(entityId);
	}

	public Map<String, RefInner> getRefInners() {
		return refInners;
	}

	public RefInner getRefInner(String refInnerId) {
		return refInners.get(refInnerId);
	}

	public void putRefInner(String refInnerId, RefInner refInner) {
		refInners.put(refInnerId, refInner);
	}

	public void removeRefInner(String refInnerId) {
		refInners.remove(refInnerId);
	}
}
