package dravedor.designer.core;

/**
 * PLACEHOLDER (issue 5).
 */
class SourceBasedSolutionAuthorizationManagerImpl implements SolutionAuthorizationManager {
}
