/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.gotmodel.core;

import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDefinition;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/** Solution entity ids are &lt;solution&gt;.&lt;n&gt;; every other id is a plain number. */
public class LayeredGOTEntityManagerForSolutionsImpl implements LayeredGOTEntityManager {
    @Override
    public EntityType getEntityType(String entityId) {
        EntityType type = null;
        for (LayerDefinition layer : ObjectContainer.getInstance(LayerDefinationManager.class).getLayers()) {
            File gotDir = ObjectContainer.getInstance(LayerLocator.class).getLayerGOTDir(layer.getLayerName());
            if (!gotDir.isDirectory()) {
                continue;
            }
            Collection<File> files = FileUtils.listFiles(gotDir, new String[] { "xml" }, true);
            for (File file : files) {
                try {
                    Element root = new SAXReader().read(file).getRootElement();
                    if (entityId.equals(root.attributeValue("id"))) {
                        type = EntityType.valueOf(root.getName());
                    }
                } catch (Exception e) {
                    // not an entity file
                }
            }
        }
        return type;
    }

    @Override
    public boolean isSolutionEntityId(String entityId) {
        return entityId != null && entityId.contains(".");
    }
}
