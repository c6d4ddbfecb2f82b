/*
 * Empty implementation of EntityManager that adds no members.
 */
package dravedor.designer.got;

public class EntityManagerImpl implements EntityManager {
}
