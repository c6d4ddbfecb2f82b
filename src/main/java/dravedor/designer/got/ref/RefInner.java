package dravedor.designer.got.ref;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * The references to one inner node (a TableField, a FormDataSource...) of a referenced entity.
 */
public class RefInner {
	private final RefEntity refEntity;
	private String refInnerId;
	private final List<Element> refElements = new ArrayList<Element>();

	public RefInner(RefEntity refEntity, String refInnerId) {
		this.refEntity = refEntity;
		this.refInnerId = refInnerId;
	}

	public String getRefInnerId() {
		return refInnerId;
	}

	public void setRefInnerId(String refInnerId) {
		this.refInnerId = refInnerId;
	}

	/**
	 * The node of this id inside the entity, or null when the entity or the node is missing.
	 */
	public Element getElement() {
		Element entity = refEntity.getElement();
		if (entity == null) {
			return null;
		}
		return (Element) entity.selectSingleNode(String.format(".//*[@id='%s']", refInnerId));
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
}
