/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.gotmodel.core;

public interface LayeredGOTEntityManager {
    /** The type of the entity file with this id in the layers' GOT folders, or null. */
    EntityType getEntityType(String entityId);

    boolean isSolutionEntityId(String entityId);
}
