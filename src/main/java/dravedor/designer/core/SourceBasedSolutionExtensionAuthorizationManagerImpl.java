package dravedor.designer.core;

/**
 * PLACEHOLDER (issue 4).
 */
class SourceBasedSolutionExtensionAuthorizationManagerImpl implements SolutionExtensionAuthorizationManager {
    @Override
    public boolean canCreate(String solutionExtensionName) {
        throw new UnsupportedOperationException("issue 4");
    }

    @Override
    public boolean canEdit(String solutionExtensionName) {
        throw new UnsupportedOperationException("issue 4");
    }

    @Override
    public boolean canRecycle(String solutionExtensionName) {
        throw new UnsupportedOperationException("issue 4");
    }
}
