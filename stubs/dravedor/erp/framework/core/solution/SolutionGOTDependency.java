/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core.solution;

import dravedor.erp.gotmodel.core.EntityType;

public class SolutionGOTDependency {
    private String layer, gotId, gotName;
    private EntityType gotType;

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public String getGOTId() {
        return gotId;
    }

    public void setGOTId(String gotId) {
        this.gotId = gotId;
    }

    public String getGOTName() {
        return gotName;
    }

    public void setGOTName(String gotName) {
        this.gotName = gotName;
    }

    public EntityType getGOTType() {
        return gotType;
    }

    public void setGOTType(EntityType gotType) {
        this.gotType = gotType;
    }
}
