/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core;

import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Element;

/**
 * The layer chain of WEB-INF/config/Layers.xml, read anew on each call so that a layer written
 * there is seen at once: &lt;layers current="usr"&gt;&lt;layer name level deploymentMode/&gt;...
 */
public class LayerDefinationManager {
    public File getLayersFile() {
        return new File(ObjectContainer.getInstance(DravedorEnvironment.class).getContainerDir(), "WEB-INF/config/Layers.xml");
    }

    /** The chain, lowest level first. */
    @SuppressWarnings("unchecked")
    public List<LayerDefinition> getLayers() {
        List<LayerDefinition> layers = new ArrayList<>();
        for (Element layer : (List<Element>) FileUtils.readFileToDocument(getLayersFile()).getRootElement().elements("layer")) {
            layers.add(new LayerDefinition(layer.attributeValue("name"), Integer.parseInt(layer.attributeValue("level")),
                    LayerDeploymentMode.valueOf(layer.attributeValue("deploymentMode"))));
        }
        layers.sort(Comparator.comparingInt(LayerDefinition::getLevel));
        return layers;
    }

    public boolean layerExists(String layerName) {
        return getLayer(layerName) != null;
    }

    public LayerDefinition getLayer(String layerName) {
        for (LayerDefinition layer : getLayers()) {
            if (layer.getLayerName().equals(layerName)) {
                return layer;
            }
        }
        return null;
    }

    public LayerDefinition getCurrentLayer() {
        return getLayer(FileUtils.readFileToDocument(getLayersFile()).getRootElement().attributeValue("current"));
    }
}
