/*
 * Empty implementation of SolutionFactory that adds no members.
 */
package dravedor.designer.core;

public class SolutionFactoryImpl implements SolutionFactory {
}
