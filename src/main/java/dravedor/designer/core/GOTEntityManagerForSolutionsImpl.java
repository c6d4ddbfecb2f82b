package dravedor.designer.core;

import dravedor.designer.got.Entity;
import dravedor.designer.got.EntityOperation;
import dravedor.erp.gotmodel.core.EntityType;

import org.dom4j.Document;

/**
 * PLACEHOLDER (issue 3).
 */
class GOTEntityManagerForSolutionsImpl implements GOTEntityManager {
    @Override
    public EntityType getEntityType(String entityNameOrId) {
        throw new UnsupportedOperationException("issue 3");
    }

    @Override
    public String getEntityId(EntityType entityType, String entityName) {
        throw new UnsupportedOperationException("issue 3");
    }

    @Override
    public Entity getEntity(EntityOperation operation, EntityType entityType, String entityNameOrId) {
        throw new UnsupportedOperationException("issue 3");
    }

    @Override
    public Entity getEntity(EntityOperation operation, EntityType entityType, Document dom) {
        throw new UnsupportedOperationException("issue 3");
    }

    @Override
    public boolean isSolutionEntityId(String entityId) {
        throw new UnsupportedOperationException("issue 3");
    }

    @Override
    public boolean isSolutionEntityName(String entityName) {
        throw new UnsupportedOperationException("issue 3");
    }

    @Override
    public String getEntityHostingSolution(String entityNameOrId) {
        throw new UnsupportedOperationException("issue 3");
    }

    @Override
    public String getEntitySimpleName(String entityNameOrId) {
        throw new UnsupportedOperationException("issue 3");
    }

    @Override
    public String getEntitySimpleId(String entityNameOrId) {
        throw new UnsupportedOperationException("issue 3");
    }
}
