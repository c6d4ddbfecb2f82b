/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core;

import java.io.File;

public class LayerLocator {
    public File getLayerGOTDir(String layerName) {
        return new File(ObjectContainer.getInstance(DravedorEnvironment.class).getContainerDir(), "WEB-INF/got/" + layerName);
    }

    /** &lt;dir&gt;/Project/Server/src: layer L's Java sits under dravedor/erp/layers/L. */
    public File getLayersSourceRoot() {
        return new File(FrameworkEnvironment.getDravedorDir(), "Project/Server/src");
    }
}
