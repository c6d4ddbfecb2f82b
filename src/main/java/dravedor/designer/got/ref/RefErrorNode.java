/*
 * Holds, in final fields, a Property element together with the message saying why it could not be
 * resolved; toString yields just that message.
 */
package dravedor.designer.got.ref;

import org.dom4j.Element;

/**
 * A reference the initial load could not resolve.
 */
public class RefErrorNode {
	private final Element property;
	private final String errorInfo;

	public RefErrorNode(Element property, String errorInfo) {
		this.property = property;
		this.errorInfo = errorInfo;
	}

	public Element getProperty() {
		return property;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	@Override
	public String toString() {
		return errorInfo;
	}
}
