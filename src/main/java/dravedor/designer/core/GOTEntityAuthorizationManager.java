package dravedor.designer.core;

import dravedor.designer.got.Entity;

/**
 * What the edit scope may do with an entity.
 */
public interface GOTEntityAuthorizationManager {
    boolean canView(Entity entity);

    boolean canEdit(Entity entity);

    boolean canDelete(Entity entity);
}
