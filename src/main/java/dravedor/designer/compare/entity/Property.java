package dravedor.designer.compare.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A Properties/Property of a node: its Name, its Value (null when the Value element is missing,
 * "" when it is empty) and the Property element's attributes (refentityid, refinnerid...).
 */
public class Property {
	private final String name;
	private final String value;
	private final List<Attribute> attributes;

	public Property(String name) {
		this(name, null);
	}

	public Property(String name, String value, Attribute... attributes) {
		this.name = name;
		this.value = value;
		this.attributes = new ArrayList<Attribute>(Arrays.asList(attributes));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public String findAttributeValueByKey(String key) {
		return Node.findValue(attributes, key);
	}
}
