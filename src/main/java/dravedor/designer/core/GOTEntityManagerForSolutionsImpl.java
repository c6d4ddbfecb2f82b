/*
 * Looks up GOT entities by id or by name in GOTManager's loaded GOT. getEntity wraps the element
 * found in an Entity and checks the edit scope's right through GOTEntityAuthorizationManager
 * before returning it; it throws ERPException when the entity is missing or the right is denied.
 * Whether something belongs to a solution, and what its simple name or id is, follow from the
 * shape of the string and from splitting it at its last dot.
 */
package dravedor.designer.core;

import dravedor.designer.got.Entity;
import dravedor.designer.got.EntityOperation;
import dravedor.designer.got.GOTManager;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.gotmodel.core.EntityType;

import org.dom4j.Document;
import org.dom4j.Element;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * Solution entities have ids "&lt;solution&gt;.&lt;n&gt;" and names "&lt;solution&gt;.&lt;simple&gt;"; other
 * ids are plain numbers and other names carry no dot.
 */
class GOTEntityManagerForSolutionsImpl implements GOTEntityManager {
    /**
     * Indexed by EntityOperation ordinal, so its order must stay Create, View, Update, Delete.
     */
    private static final String[] OPERATION_NAMES = { "新建", "查看", "修改", "删除" };

    @Override
    public EntityType getEntityType(String entityNameOrId) {
        Element entity = find(entityNameOrId);
        // The element's name is taken as the EntityType constant's name; valueOf throws
        // IllegalArgumentException for any element name that is not a constant.
        return entity == null ? null : EntityType.valueOf(entity.getName());
    }

    @Override
    public String getEntityId(EntityType entityType, String entityName) {
        Element entity = getInstance(GOTManager.class).getEntityByName(entityType, entityName);
        return entity == null ? null : entity.attributeValue("id");
    }

    @Override
    public Entity getEntity(EntityOperation operation, EntityType entityType, String entityNameOrId) {
        GOTManager gotManager = getInstance(GOTManager.class);
        // The type's map is keyed by id, so an id is tried first; only after that is the argument
        // tried as a name within the same type.
        Element element = gotManager.getEntitys(entityType).get(entityNameOrId);
        if (element == null) {
            element = gotManager.getEntityByName(entityType, entityNameOrId);
        }
        if (element == null) {
            throw new ERPException(String.format("%s【%s】不存在", entityType, entityNameOrId));
        }
        return authorize(operation, new Entity(entityType, element));
    }

    @Override
    public Entity getEntity(EntityOperation operation, EntityType entityType, Document dom) {
        return authorize(operation, new Entity(entityType, dom.getRootElement()));
    }

    private Entity authorize(EntityOperation operation, Entity entity) {
        GOTEntityAuthorizationManager authorizationManager = getInstance(GOTEntityAuthorizationManager.class);
        boolean allowed;
        // Both Create and Update fall through to canEdit.
        if (operation == EntityOperation.View) {
            allowed = authorizationManager.canView(entity);
        } else if (operation == EntityOperation.Delete) {
            allowed = authorizationManager.canDelete(entity);
        } else {
            allowed = authorizationManager.canEdit(entity);
        }
        if (!allowed) {
            throw new ERPException(String.format("当前编辑范围不允许%s%s【%s】", OPERATION_NAMES[operation.ordinal()], entity.getType(), entity.getElement().attributeValue("name")));
        }
        return entity;
    }

    @Override
    public boolean isSolutionEntityId(String entityId) {
        // "sales.12" matches, while "12" and "sales.x" do not; ".+" needs at least one character
        // before the dot.
        return entityId != null && entityId.matches(".+\\.\\d+");
    }

    @Override
    public boolean isSolutionEntityName(String entityName) {
        // "sales.Order" and "a.b.c" match; "Order" does not, and neither does "sales.", because at
        // least one non-dot character must follow the last dot.
        return entityName != null && entityName.matches(".+\\.[^.]+");
    }

    @Override
    public String getEntityHostingSolution(String entityNameOrId) {
        int dot = entityNameOrId.lastIndexOf('.');
        // "a.b.12" gives "a.b"; a string without a dot, such as "12", gives null.
        return dot < 0 ? null : entityNameOrId.substring(0, dot);
    }

    @Override
    public String getEntitySimpleName(String entityNameOrId) {
        Element entity = getInstance(GOTManager.class).getEntity(entityNameOrId);
        // Only the id is looked up here, unlike getEntitySimpleId, which also tries names. When no
        // id matches, the argument itself is split, so "sales.Order" gives "Order".
        return simple(entity == null ? entityNameOrId : entity.attributeValue("name"));
    }

    @Override
    public String getEntitySimpleId(String entityNameOrId) {
        Element entity = find(entityNameOrId);
        return simple(entity == null ? entityNameOrId : entity.attributeValue("id"));
    }

    /**
     * The entity of this id, else the first of this name in type order.
     */
    private static Element find(String entityNameOrId) {
        GOTManager gotManager = getInstance(GOTManager.class);
        Element entity = gotManager.getEntity(entityNameOrId);
        // Once an entity is found, the check skips every later type, so the first type in enum
        // order that has the name wins.
        for (EntityType type : EntityType.values()) {
            if (entity == null) {
                entity = gotManager.getEntityByName(type, entityNameOrId);
            }
        }
        return entity;
    }

    private static String simple(String nameOrId) {
        // With no dot, lastIndexOf returns -1 and substring(0) keeps the whole string, so "12"
        // stays "12".
        return nameOrId.substring(nameOrId.lastIndexOf('.') + 1);
    }
}
