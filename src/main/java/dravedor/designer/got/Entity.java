package dravedor.designer.got;

import dravedor.erp.gotmodel.core.EntityType;

import org.dom4j.Element;

/**
 * PLACEHOLDER (issue 3): an entity handed out by GOTEntityManager.
 */
public class Entity {
	private final EntityType type;
	private final Element element;

	public Entity(EntityType type, Element element) {
		this.type = type;
		this.element = element;
	}

	public EntityType getType() {
		return type;
	}

	public Element getElement() {
		return element;
	}

	public boolean isPublic() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean isFinal() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String getCreatedLayer() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean isSolutionEntity() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String getSolution() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String delete(boolean force) {
		throw new UnsupportedOperationException("issue 3");
	}
}
