package dravedor.designer.got;

/**
 * What a caller is about to do with an entity; GOTEntityManager checks the matching right.
 */
public enum EntityOperation {
	Create, View, Update, Delete
}
