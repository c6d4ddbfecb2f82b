package dravedor.designer.got.ref;

import org.dom4j.Element;

/**
 * The references to one inner node (a TableField, a FormDataSource...) of a referenced entity.
 */
public class RefInner extends RefElements {
	private final RefEntity refEntity;
	private String refInnerId;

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
}
