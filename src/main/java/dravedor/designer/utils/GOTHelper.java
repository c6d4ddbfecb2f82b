/*
 * Static helpers over the dom4j model tree that look up Property children by name, build an XPath
 * that finds a property again from its owning entity, and fetch entities through the GOTManager
 * held in ObjectContainer. getPropertyPath calls getEntityElement to find that owning entity, and
 * getRootDataType chains getProperty and getDataType to follow inheritance.
 */
package dravedor.designer.utils;

import dravedor.designer.got.GOTManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.gotmodel.core.EntityType;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

public class GOTHelper {

	/**
	 * Gives null when the property or its Value child is missing, and an empty string when Value
	 * has no content, so callers can tell an absent value from an empty one.
	 */
	public static String getPropertyValue(Element element, String Name) {

		Element node = getProperty(element, Name);
		if (node == null)
			return null;

		Element value = node.element("Value");
		if (value == null)
			return null;

		if (!value.hasContent())
			return "";

		return value.getText();
	}

	public static String getPropertyPath(Element property) {

		// 属性路径
		String propertyPath = String.format("/Properties/Property/Name[text()='%s']/..", property.elementText("Name"));
		// 属性容器
		Element node = property.getParent().getParent();
		// The property sits in Properties, so node is the element that owns that Properties list.
		Element entityElement = getEntityElement(node);
		// 容器路径节点
		if (node != entityElement) {

			// 容器路径节点
			if (node.attribute("id") != null) {

				propertyPath = (String.format(".//%s[@id='%s']", node.getName(), node.attributeValue("id"))) + propertyPath;

			} else if (node.attributeValue("name") != null) {
				// 父路径节点
				if (node.getParent().attribute("id") != null) {

					// A container that has only a name and whose parent has an id is qualified by
					// that id, or is taken as a direct child when that parent is the entity.
					Element parent = node.getParent();
					if (parent == entityElement) {//父节点为实体
						propertyPath = (String.format("./%s[@name='%s']", node.getName(), node.attributeValue("name"))) + propertyPath;
					} else {

						propertyPath = (String.format(".//%s[@id='%s']/%s[@name='%s']", parent.getName(), parent.attributeValue("id"), node.getName(),
								node.attributeValue("name"))) + propertyPath;
					}
				} else {

					propertyPath = (String.format(".//%s[@name='%s']", node.getName(), node.attributeValue("name"))) + propertyPath;
				}

			} else {

				propertyPath = (String.format(".//%s", node.getName())) + propertyPath;
			}

		} else {

			propertyPath = "." + propertyPath;
		}

		return propertyPath;
	}

	/**
	 * Gives null for a null element or name; otherwise returns the first Properties/Property under
	 * element whose Name child equals Name.
	 */
	public static Element getProperty(Element element, String Name) {

		if (element == null)
			return null;
		if (Name == null)
			return null;

		String xpath = String.format("Properties/Property[Name='%s']", Name);

		Node node = element.selectSingleNode(xpath);
		if (node == null)
			return null;

		return (Element) node;
	}

	/**
	 * Like getTable and getForm, this looks up by id alone, with no check of the entity's kind.
	 */
	public static Element getDataType(String nodeId) {

		return ObjectContainer.getInstance(GOTManager.class).getEntity(nodeId);
	}

	public static Element getTable(String nodeId) {

		return ObjectContainer.getInstance(GOTManager.class).getEntity(nodeId);
	}

	public static Element getTableByName(String name) {

		return ObjectContainer.getInstance(GOTManager.class).getEntityByName(EntityType.Table, name);
	}

	public static Element getFormByName(String name) {

		return ObjectContainer.getInstance(GOTManager.class).getEntityByName(EntityType.Form, name);
	}

	public static Element getForm(String nodeId) {

		return ObjectContainer.getInstance(GOTManager.class).getEntity(nodeId);
	}

	public static List<Element> getComponentArrayItems(String componentId) {

		Element component = getDataType(componentId);
		if (!"Component".equals(component.attributeValue("type")))
			return null;

		return component.element("DataTypeArray").elements("DataTypeArrayItem");
	}

	/**
	 * Follows each Extends refentityid and returns the first data type without one, so A extends B
	 * extends C gives C; every type on the chain needs an Extends property.
	 */
	public static Element getRootDataType(Element dataType) {

		String refId = getProperty(dataType, "Extends").attributeValue("refentityid");
		if (refId == null)
			return dataType;

		return getRootDataType(getDataType(refId));
	}

	// 向上查找所属的实体元素
	public static Element getEntityElement(Element element) {

		// Returns element itself if it is already an entity element, otherwise its nearest such
		// ancestor; element must lie inside one.
		String nodeName = element.getName();
		while (!nodeName.equals(null) && !nodeName.equals("Enum") && !nodeName.equals("DataType") && !nodeName.equals("Table") && !nodeName.equals("Class") && !nodeName.equals("Map") && !nodeName.equals("Query") && !nodeName.equals("Menu")
				&& !nodeName.equals("MenuItem") && !nodeName.equals("Form") && !nodeName.equals("Report")) {

			element = element.getParent();
			nodeName = element.getName();
		}

		return element;
	}

}
