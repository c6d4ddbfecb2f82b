package dravedor.designer.compare.entity;

import java.util.List;

/**
 * A parsed entity: its root node and every node inside it that carries an id.
 */
public interface IEntity {
	String getId();

	String getEntityName();

	Node findRootNode();

	List<Node> getNodes();
}
