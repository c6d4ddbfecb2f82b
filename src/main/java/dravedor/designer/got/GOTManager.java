package dravedor.designer.got;

import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * The loaded GOT: every entity file of every layer, a higher layer's file replacing the same id.
 */
public interface GOTManager {
    /**
     * Reloads the GOT from disk, then rebuilds the reference index unless in safe mode.
     */
    void initialize();

    /**
     * On while the last load met files it could not read.
     */
    boolean isSafeMode();

    /**
     * The files the last load could not read, with the reason.
     */
    List<String> getErrors();

    Element getEntity(String entityId);

    Element getEntityByName(EntityType entityType, String entityName);

    /**
     * id → entity element, in load order.
     */
    Map<String, Element> getEntitys(EntityType entityType);

    /**
     * The file the entity was loaded from or last put to, or null.
     */
    File getEntityFile(String entityId);

    /**
     * Puts or replaces an entity in the index, kept in the given file.
     */
    void putEntity(Element entity, File file);

    void removeEntity(String entityId);
}
