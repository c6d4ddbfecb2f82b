package dravedor.designer.services.impl;

import dravedor.designer.services.LayerService;

import java.util.List;

/**
 * PLACEHOLDER (issue 5).
 */
public class LayerServiceImpl implements LayerService {
	public String getCurrentLayer() { throw new UnsupportedOperationException("issue 5"); }
	public List<String> getLayers() { throw new UnsupportedOperationException("issue 5"); }
	public void createLayer(String layerId, boolean copyFromCurrent) { throw new UnsupportedOperationException("issue 5"); }
	public Object recycleLayer(String layerId) { throw new UnsupportedOperationException("issue 5"); }
	public void packLayer(String layerId, String targetId, boolean isTest) { throw new UnsupportedOperationException("issue 5"); }
	public List<String> getCanEditLayerList() { throw new UnsupportedOperationException("issue 5"); }
	public List<String> getCanEditSolutionList() { throw new UnsupportedOperationException("issue 5"); }
	public List<String> getCanEditExtensionList() { throw new UnsupportedOperationException("issue 5"); }
	public void switchEditScope(String layer, String solution, String extension) { throw new UnsupportedOperationException("issue 5"); }
}
