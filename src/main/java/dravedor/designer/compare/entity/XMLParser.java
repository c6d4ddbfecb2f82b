/*
 * Builds the compare view of an entity. parserEntity parses the root element, then every
 * descendant that carries an id attribute, into Nodes, and returns an IEntity whose id and name
 * are read from the root node. parserNode reads the node's Properties/Property children, each with
 * its Name, Value and attributes, and keeps them next to the element's own attributes.
 */
package dravedor.designer.compare.entity;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Parses entity XML into the compare view.
 */
public class XMLParser {

	@SuppressWarnings("unchecked")
	public IEntity parserEntity(Element entityRoot) {
		final Node root = parserNode(entityRoot);
		final List<Node> nodes = new ArrayList<Node>();
		for (Element element : (List<Element>) entityRoot.selectNodes(".//*[@id]")) {
			nodes.add(parserNode(element));
		}
		// The returned entity closes over root and nodes, so its id and name always reflect the
		// attributes captured at parse time.
		return new IEntity() {
			public String getId() {
				return root.getId();
			}

			public String getEntityName() {
				return root.getName();
			}

			public Node findRootNode() {
				return root;
			}

			public List<Node> getNodes() {
				return nodes;
			}
		};
	}

	@SuppressWarnings("unchecked")
	public Node parserNode(Element nodeElement) {
		List<Property> properties = new ArrayList<Property>();
		Element propertiesElement = nodeElement.element("Properties");
		if (propertiesElement != null) {
			for (Element property : (List<Element>) propertiesElement.elements("Property")) {
				// A missing Value element gives a null value and an empty one gives "", which
				// keeps the two cases apart as Property expects.
				Element value = property.element("Value");
				properties.add(new Property(property.elementText("Name"), value == null ? null : value.getText(),
						attributes(property).toArray(new Attribute[0])));
			}
		}
		return new Node(nodeElement, attributes(nodeElement), properties);
	}

	@SuppressWarnings("unchecked")
	private static List<Attribute> attributes(Element element) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		for (org.dom4j.Attribute attribute : (List<org.dom4j.Attribute>) element.attributes()) {
			attributes.add(new Attribute(attribute.getName(), attribute.getValue()));
		}
		return attributes;
	}
}
