package dravedor.designer.got.ref;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * The Property elements that point at one referenced entity or inner node.
 */
public abstract class RefElements {
	private final List<Element> refElements = new ArrayList<Element>();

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
