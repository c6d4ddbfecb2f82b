package dravedor.designer.services;

/**
 * Registered in the designer's container; no member of it is called.
 */
public interface SolutionService {
}
