/*
 * Edits the layer chain file that LayerDefinationManager names. Each call reads the whole
 * document, changes it and saves it again. defineLayer appends a layer element at the end with the
 * layer's name, level and deployment mode. undefineLayer drops every layer element whose name
 * matches.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDefinition;
import dravedor.erp.framework.tools.io.FileIOXML;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * Writes the chain as &lt;layer name level deploymentMode/&gt; elements of Layers.xml.
 */
class LayerDefinerV1Impl implements LayerDefiner {
    @Override
    public void defineLayer(LayerDefinition layer) {
        File file = getInstance(LayerDefinationManager.class).getLayersFile();
        Document document = FileUtils.readFileToDocument(file);
        // No existing entry is checked, so defining the same layer twice appends a second element.
        document.getRootElement().addElement("layer").addAttribute("name", layer.getLayerName())
                .addAttribute("level", String.valueOf(layer.getLevel())).addAttribute("deploymentMode", layer.getDeploymentMode().name());
        FileIOXML.saveDocument(file.getPath(), document);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void undefineLayer(String layerName) {
        File file = getInstance(LayerDefinationManager.class).getLayersFile();
        Document document = FileUtils.readFileToDocument(file);
        for (Element layer : (List<Element>) document.getRootElement().elements("layer")) {
            // Every matching element is removed, so duplicate entries go together; an unknown name
            // leaves the content unchanged, but the file is still saved.
            if (layerName.equals(layer.attributeValue("name"))) {
                document.getRootElement().remove(layer);
            }
        }
        FileIOXML.saveDocument(file.getPath(), document);
    }
}
