package dravedor.designer.got.ref;

import dravedor.designer.got.GOTManager;
import dravedor.erp.framework.core.ObjectContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * The references to one entity: the Property elements that point at it directly, and per inner
 * node id those that point at that node.
 */
public class RefEntity {
	private String entityId;
	private final List<Element> refElements = new ArrayList<Element>();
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
		return ((GOTManager) ObjectContainer.getInstance(GOTManager.class)).getEntity(entityId);
	}

	public List<Element> getRefElements() {
		return refElements;
	}

	public boolean containsRefElement(Element property) {
		return refElements.contains(property);
	}

	public void addRefElement(Element property) {
		refElements.add(property);
	}

	public void removeRefElement(Element property) {
		refElements.remove(property);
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
