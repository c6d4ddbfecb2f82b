/*
 * Wraps a dom4j element together with the attributes and properties captured when it was parsed,
 * and answers look-ups by key or name from those lists. Each look-up is a linear scan that returns
 * the first match, or null. The element itself stays available for the node type and for XPath
 * searches such as existItem.
 */
package dravedor.designer.compare.entity;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * A parsed element of an entity: its type (the element name), attributes and properties.
 */
public class Node {
	private final Element element;
	private final List<Attribute> attributes = new ArrayList<Attribute>();
	private final List<Property> properties = new ArrayList<Property>();

	Node(Element element, List<Attribute> attributes, List<Property> properties) {
		this.element = element;
		// The caller's lists are copied into the node's own lists, so later changes to them don't
		// reach the node; the getters return the node's own lists.
		this.attributes.addAll(attributes);
		this.properties.addAll(properties);
	}

	public Element getElement() {
		return element;
	}

	public String getNodeType() {
		return element.getName();
	}

	/**
	 * Id and name come from the attributes captured at construction, not from the element as it is
	 * now.
	 */
	public String getId() {
		return findAttributeValueByKey("id");
	}

	public String getName() {
		return findAttributeValueByKey("name");
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public String findAttributeValueByKey(String key) {
		return findValue(attributes, key);
	}

	public Property findPropertyByName(String name) {
		for (Property property : properties) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	public String findPropertyValueByName(String name) {
		Property property = findPropertyByName(name);
		return property == null ? null : property.getValue();
	}

	/**
	 * Whether a node of this name lies inside this node's element.
	 */
	public boolean existItem(String name) {
		// ".//" searches every descendant of the element, at any depth, but not the element
		// itself; a match on any descendant counts.
		return element.selectSingleNode(String.format(".//*[@name='%s']", name)) != null;
	}

	/**
	 * Package-private so that Property can share the same scan; when keys repeat, the first
	 * attribute in the list wins.
	 */
	static String findValue(List<Attribute> attributes, String key) {
		for (Attribute attribute : attributes) {
			if (attribute.getKey().equals(key)) {
				return attribute.getValue();
			}
		}
		return null;
	}
}
