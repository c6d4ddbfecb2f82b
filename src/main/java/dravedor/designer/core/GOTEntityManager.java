/*
 * Contract the designer uses to look up entity types and ids by name or id, to load an entity for
 * an operation from a name, id or dom4j Document, and to query an entity's hosting solution,
 * simple name or simple id.
 */
package dravedor.designer.core;

import dravedor.designer.got.Entity;
import dravedor.designer.got.EntityOperation;
import dravedor.erp.gotmodel.core.EntityType;

import org.dom4j.Document;

public interface GOTEntityManager {
    EntityType getEntityType(String entityNameOrId);

    String getEntityId(EntityType entityType, String entityName);

    Entity getEntity(EntityOperation operation, EntityType entityType, String entityNameOrId);

    Entity getEntity(EntityOperation operation, EntityType entityType, Document dom);

    boolean isSolutionEntityId(String entityId);

    boolean isSolutionEntityName(String entityName);

    String getEntityHostingSolution(String entityNameOrId);

    String getEntitySimpleName(String entityNameOrId);

    String getEntitySimpleId(String entityNameOrId);
}
