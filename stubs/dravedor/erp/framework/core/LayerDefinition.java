/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core;

public class LayerDefinition {
    private final String layerName;
    private final int level;
    private final LayerDeploymentMode deploymentMode;

    public LayerDefinition(String layerName, int level, LayerDeploymentMode deploymentMode) {
        this.layerName = layerName;
        this.level = level;
        this.deploymentMode = deploymentMode;
    }

    public String getLayerName() {
        return layerName;
    }

    public int getLevel() {
        return level;
    }

    public LayerDeploymentMode getDeploymentMode() {
        return deploymentMode;
    }
}
