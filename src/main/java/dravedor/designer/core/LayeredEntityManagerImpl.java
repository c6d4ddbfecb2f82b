/*
 * Empty implementation of the interface that adds no members.
 */
package dravedor.designer.core;

public class LayeredEntityManagerImpl implements LayeredEntityManager {
}
