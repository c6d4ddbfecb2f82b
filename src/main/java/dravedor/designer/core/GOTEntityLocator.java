package dravedor.designer.core;

import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;

/**
 * Where entity files lie: &lt;GOT folder&gt;/&lt;type folder&gt;/&lt;entity name&gt;.xml.
 */
public interface GOTEntityLocator {
    /**
     * The file the loaded entity of this id lies in, or null for an unknown id.
     */
    File getEntityXml(String entityId);

    /**
     * Where the edit scope keeps an entity of this type and name.
     */
    File getEntityXml(EntityType entityType, String entityName);

    /**
     * The edit scope's GOT folder: the edit layer's, or under "app" the edit solution's, under
     * "ext" the edit solution's extension's.
     */
    File getEditGOTDir();
}
