/*
 * Serves the designer's layer operations: listing layers and the layers, solutions and extensions
 * the user may edit, adding a layer on top of the chain, recycling a source-deployed layer,
 * packing one layer's entities into another, and switching the edit scope. Each collaborator is
 * looked up from ObjectContainer on every call, so the class keeps no state of its own.
 * createLayer, recycleLayer and packLayer change files through LayerFactory or copyEntitys and
 * then call GOTManager.initialize, so the loaded GOT matches the folders. packLayer validates both
 * layers before copying, then hands over to recycleLayer, which validates again and reinitializes.
 */
package dravedor.designer.services.impl;

import dravedor.designer.core.DesignerContext;
import dravedor.designer.core.DesignerContextSwitcher;
import dravedor.designer.core.LayerAuthorizationManager;
import dravedor.designer.core.LayerFactory;
import dravedor.designer.core.SolutionAuthorizationManager;
import dravedor.designer.core.SolutionExtensionAuthorizationManager;
import dravedor.designer.got.GOTManager;
import dravedor.designer.services.LayerService;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDefinition;
import dravedor.erp.framework.core.LayerDeploymentMode;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.tools.StringHelper;
import dravedor.erp.framework.tools.io.FileIOXML;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.Element;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * 层服务实现类
 */
public class LayerServiceImpl implements LayerService {
	@Override
	public String getCurrentLayer() {
		// checkRecycle compares layer ids against this value, so the layer being edited can never
		// be recycled.
		return getInstance(DesignerContext.class).getEditLayer();
	}

	@Override
	public List<String> getLayers() {
		// Names keep the order of LayerDefinationManager.getLayers(), and getCanEditLayerList
		// filters this list.
		List<String> layers = new ArrayList<String>();
		for (LayerDefinition layer : getInstance(LayerDefinationManager.class).getLayers()) {
			layers.add(layer.getLayerName());
		}
		return layers;
	}

	/**
	 * The new layer goes on top of the chain, one level above the highest, deployed as Source.
	 */
	@Override
	public void createLayer(String layerId, boolean copyFromCurrent) {
		// A blank id gets a WARN-type exception, while the other refusals here and in checkRecycle
		// use the one-argument ERPException constructor.
		if (!StringHelper.isNotBlank(layerId)) {
			throw new ERPException(ERPExceptionType.WARN, "层名不能为空字符串！");
		}
		LayerDefinationManager definationManager = getInstance(LayerDefinationManager.class);
		// A duplicate id is refused before LayerFactory creates anything.
		if (definationManager.layerExists(layerId)) {
			throw new ERPException(String.format("层链中已存在%s层", layerId));
		}
		List<LayerDefinition> layers = definationManager.getLayers();
		// The level is the last listed layer's level plus one: a last layer at level 6 gives the
		// new layer level 7. An empty list makes get(-1) throw IndexOutOfBoundsException.
		int level = layers.get(layers.size() - 1).getLevel() + 1;
		getInstance(LayerFactory.class).createLayer(new LayerDefinition(layerId, level, LayerDeploymentMode.Source));
		// The copy runs with packing false, so each entity keeps its createdLayer and only
		// modifiedLayer becomes the new layer.
		if (copyFromCurrent) {
			copyEntitys(getCurrentLayer(), layerId, false);
		}
		// Reinitializing after both the creation and the copy lets the GOT load the new layer
		// together with the copied entities.
		getInstance(GOTManager.class).initialize();
	}

	@Override
	public Object recycleLayer(String layerId) {
		// Validation throws before LayerFactory touches the layer, so a refused recycle changes
		// nothing.
		checkRecycle(layerId);
		getInstance(LayerFactory.class).recycleLayer(layerId);
		getInstance(GOTManager.class).initialize();
		// Success is always Boolean.TRUE; each refusal arrives as an ERPException instead.
		return Boolean.TRUE;
	}

	/**
	 * All checks, recycling's included, run before a file is touched; a test run stops after them.
	 */
	@Override
	public void packLayer(String layerId, String targetId, boolean isTest) {
		checkRecycle(layerId);
		// The target must exist and be deployed as Source, otherwise getSourceLayer throws; its
		// return value is not needed here.
		getSourceLayer(targetId);
		if (isTest) {
			return;
		}
		// With packing true, entities first created in the packed layer also get the target as
		// createdLayer.
		copyEntitys(layerId, targetId, true);
		// The packed layer is removed only after its entities were written to the target.
		// recycleLayer runs checkRecycle again and reinitializes the GOT.
		recycleLayer(layerId);
	}

	/**
	 * "app" and "ext" are left out: they are edited only by switching to a solution or extension.
	 */
	@Override
	public List<String> getCanEditLayerList() {
		List<String> layers = new ArrayList<String>();
		for (String layer : getLayers()) {
			if (!"app".equals(layer) && !"ext".equals(layer) && getInstance(LayerAuthorizationManager.class).canEdit(layer)) {
				layers.add(layer);
			}
		}
		return layers;
	}

	/**
	 * A solution with an extension is left out while the chain has "ext": it is edited only by switching to the extension.
	 */
	@Override
	public List<String> getCanEditSolutionList() {
		List<String> solutions = new ArrayList<String>();
		for (String solution : getInstance(SolutionDefinitionManager.class).getSolutionNames()) {
			// The extension test applies only while the chain contains "ext"; without that layer,
			// every authorized solution is listed.
			if (getInstance(SolutionAuthorizationManager.class).canEdit(solution) && !(getInstance(LayerDefinationManager.class).layerExists("ext")
					&& getInstance(SolutionExtensionDefinitionManager.class).solutionExtensionExists(solution))) {
				solutions.add(solution);
			}
		}
		return solutions;
	}

	@Override
	public List<String> getCanEditExtensionList() {
		List<String> extensions = new ArrayList<String>();
		for (String extension : getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtensionNames()) {
			if (getInstance(SolutionExtensionAuthorizationManager.class).canEdit(extension)) {
				extensions.add(extension);
			}
		}
		return extensions;
	}

	@Override
	public void switchEditScope(String layer, String solution, String extension) {
		DesignerContextSwitcher switcher = getInstance(DesignerContextSwitcher.class);
		// The current edit user carries over into the new scope.
		String userId = getInstance(DesignerContext.class).getEditUserId();
		// Extension wins over solution, and solution over layer: layer "usr" with solution "crm"
		// and a blank extension switches to solution "crm" and ignores the layer.
		if (StringHelper.isNotBlank(extension)) {
			switcher.switchEditExtension(extension, userId);
		} else if (StringHelper.isNotBlank(solution)) {
			switcher.switchEditSolution(solution, userId);
		} else {
			switcher.switchEditLayer(layer, userId);
		}
	}

	/**
	 * Shared check for packLayer and checkRecycle: a layer missing from the chain and a layer not
	 * deployed as Source are refused with different messages.
	 */
	private LayerDefinition getSourceLayer(String layerId) {
		LayerDefinition layer = getInstance(LayerDefinationManager.class).getLayer(layerId);
		if (layer == null) {
			throw new ERPException(String.format("层链中不存在%s层", layerId));
		}
		if (layer.getDeploymentMode() != LayerDeploymentMode.Source) {
			throw new ERPException(String.format("%s层不是源码形式部署", layerId));
		}
		return layer;
	}

	private void checkRecycle(String layerId) {
		getSourceLayer(layerId);
		// Runs after getSourceLayer, so a missing "app" layer is reported as absent rather than as
		// not recyclable.
		if ("app".equals(layerId) || "ext".equals(layerId)) {
			throw new ERPException(String.format("不允许回收%s层", layerId));
		}
		if (layerId.equals(getCurrentLayer())) {
			throw new ERPException(String.format("%s层是当前编辑层，不允许回收", layerId));
		}
	}

	/**
	 * Copies every entity file of one layer's GOT folder to the same relative path in another's,
	 * with modifiedLayer set to the other layer; files whose root is no entity type stay behind.
	 * When packing, an entity created in the packed layer takes the other layer as createdLayer.
	 */
	private void copyEntitys(String fromLayer, String toLayer, boolean packing) {
		LayerLocator layerLocator = getInstance(LayerLocator.class);
		File fromDir = layerLocator.getLayerGOTDir(fromLayer);
		File toDir = layerLocator.getLayerGOTDir(toLayer);
		// A layer without a GOT folder copies nothing and raises no error.
		if (!fromDir.isDirectory()) {
			return;
		}
		// Subfolders are searched too, and only files ending in .xml are taken.
		for (File file : FileUtils.listFiles(fromDir, new String[] { "xml" }, true)) {
			Document document = dravedor.erp.framework.util.FileUtils.readFileToDocument(file);
			Element root = document.getRootElement();
			// A file is copied only if its root element's name equals an EntityType constant name,
			// such as a root <Table>.
			if (Arrays.stream(EntityType.values()).anyMatch(type -> type.name().equals(root.getName()))) {
				// dom4j's addAttribute replaces an existing value, so the previous modifiedLayer
				// is overwritten.
				root.addAttribute("modifiedLayer", toLayer);
				if (packing && fromLayer.equals(root.attributeValue("createdLayer"))) {
					root.addAttribute("createdLayer", toLayer);
				}
				// The relative path is kept: <from GOT>/datadictionary/tables/Customer.xml is
				// saved as <to GOT>/datadictionary/tables/Customer.xml. The changed document is
				// written only to the target.
				FileIOXML.saveDocument(new File(toDir, fromDir.toPath().relativize(file.toPath()).toString()).getPath(), document);
			}
		}
	}
}
