package dravedor.designer.compare.entity;

/**
 * An XML attribute of a parsed node or property.
 */
public class Attribute {
	private final String key;
	private final String value;

	public Attribute(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
