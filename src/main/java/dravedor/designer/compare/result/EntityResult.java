package dravedor.designer.compare.result;

import dravedor.designer.compare.entity.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of comparing two entities, node by node (matched by id).
 */
public class EntityResult {
	private final List<Node> onlyLeft = new ArrayList<Node>();
	private final List<Node> onlyRight = new ArrayList<Node>();
	private final List<Node> changed = new ArrayList<Node>();

	public List<Node> getOnlyLeft() {
		return onlyLeft;
	}

	public List<Node> getOnlyRight() {
		return onlyRight;
	}

	public List<Node> getChanged() {
		return changed;
	}
}
