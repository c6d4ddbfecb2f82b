package dravedor.designer.got;

import dravedor.designer.core.GOTEntityLocator;
import dravedor.designer.core.GOTEntityManager;
import dravedor.designer.got.ref.RefEntity;
import dravedor.designer.got.ref.RefGOT;
import dravedor.designer.got.ref.RefInner;
import dravedor.designer.utils.DatabaseHelper;
import dravedor.erp.gotmodel.core.EntityType;

import info.dravedor.got.database.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * An entity handed out by GOTEntityManager: its type and root element.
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
		return !"false".equals(element.attributeValue("public"));
	}

	public boolean isFinal() {
		return "true".equals(element.attributeValue("final"));
	}

	public String getCreatedLayer() {
		return element.attributeValue("createdLayer");
	}

	public boolean isSolutionEntity() {
		return getInstance(GOTEntityManager.class).isSolutionEntityId(element.attributeValue("id"));
	}

	public String getSolution() {
		return getInstance(GOTEntityManager.class).getEntityHostingSolution(element.attributeValue("id"));
	}

	/**
	 * The Property elements that point at the entity of this id or at one of its inner nodes.
	 */
	public static List<Element> getReferences(String entityId) {
		List<Element> references = new ArrayList<Element>();
		RefEntity refEntity = RefGOT.getRefEntity(entityId);
		if (refEntity != null) {
			references.addAll(refEntity.getRefElements());
			for (RefInner refInner : refEntity.getRefInners().values()) {
				references.addAll(refInner.getRefElements());
			}
		}
		return references;
	}

	/**
	 * Removes the entity's file, index entry and references, and a Table's database table.
	 * Returns "true", or an Error element when the entity or an inner node of it is referenced and
	 * force is off.
	 */
	public String delete(boolean force) {
		String id = element.attributeValue("id");
		if (!force && !getReferences(id).isEmpty()) {
			return String.format("<Error>%s【%s】被其他对象引用，不允许删除</Error>", type, element.attributeValue("name"));
		}
		File file = getInstance(GOTEntityLocator.class).getEntityXml(id);
		if (file != null) {
			file.delete();
		}
		getInstance(GOTManager.class).removeEntity(id);
		RefGOT.removeEntity(element);
		if (type == EntityType.Table) {
			getInstance(Database.class).execute("DROP TABLE IF EXISTS `" + DatabaseHelper.getTableName(element.attributeValue("name")) + "`");
		}
		return "true";
	}
}
