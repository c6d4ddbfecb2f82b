/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core;

public enum LayerDeploymentMode {
    Source, Package
}
