package dravedor.designer.core;

import dravedor.designer.got.GOTManager;
import dravedor.designer.utils.XMLHelper;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.tools.io.FileIOXML;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * Plain ids of a layer: numbers drawn from the one counter of the layer's Ids.xml.
 */
class GOTLayeredIdGeneratorImpl implements GOTIdGenerator {
	@Override
	public String getId(String layerName, EntityType type) {
		return nextId(getInstance(LayerLocator.class).getLayerGOTDir(layerName), layerName, "");
	}

	/**
	 * Takes the next id, after prefix, of the counter kept in gotDir/Ids.xml, which is shared by
	 * all types, and advances it past it; an id an entity of the loaded GOT holds is passed over.
	 * A missing Ids.xml is first written by Ids.xslt for the layer and its level, so each layer's
	 * ids start in a range of their own.
	 */
	static synchronized String nextId(File gotDir, String layerName, String prefix) {
		File idsFile = new File(gotDir, "Ids.xml");
		if (!idsFile.exists()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Layer", layerName);
			params.put("LayerLevel", getInstance(LayerLevelManager.class).getLayerLevel(layerName));
			XMLHelper.transform(GOTIdGenerator.class.getResource("/Xslt/Solution/Ids.xslt"),
					GOTIdGenerator.class.getResource("/Template/EMPTY.xml"), idsFile.getAbsolutePath(), params);
		}
		Document ids = FileUtils.readFileToDocument(idsFile);
		Element root = ids.getRootElement();
		long id = Long.parseLong(root.attributeValue("next"));
		while (getInstance(GOTManager.class).getEntity(prefix + id) != null) {
			id++;
		}
		root.addAttribute("next", String.valueOf(id + 1));
		FileIOXML.saveDocument(idsFile.getAbsolutePath(), ids);
		return prefix + id;
	}
}
