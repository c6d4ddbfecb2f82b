package dravedor.designer.got;

/**
 * Registered in the designer's container; no member of it is called.
 */
public interface EntityManager {
}
