/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core.solution;

public class SolutionLayerDependency {
    private String layerName, layerVersion;

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getLayerVersion() {
        return layerVersion;
    }

    public void setLayerVersion(String layerVersion) {
        this.layerVersion = layerVersion;
    }
}
