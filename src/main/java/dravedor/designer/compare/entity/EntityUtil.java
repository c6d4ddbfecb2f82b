package dravedor.designer.compare.entity;

/**
 * Look-ups over a parsed entity.
 */
public final class EntityUtil {
	private EntityUtil() {
	}

	/**
	 * The node of this id: the root or one inside it; null when none has it.
	 */
	public static Node findNodeById(String id, IEntity entity) {
		if (id.equals(entity.getId())) {
			return entity.findRootNode();
		}
		for (Node node : entity.getNodes()) {
			if (id.equals(node.getId())) {
				return node;
			}
		}
		return null;
	}
}
