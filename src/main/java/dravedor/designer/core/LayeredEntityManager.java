package dravedor.designer.core;

/**
 * Registered in the designer's container; no member of it is called.
 */
public interface LayeredEntityManager {
}
