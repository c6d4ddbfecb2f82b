package dravedor.designer.core;

/**
 * PLACEHOLDER (issue 5).
 */
class SourceBasedLayerAuthorizationManagerImpl implements LayerAuthorizationManager {
}
