/*
 * Builds an in-memory index of GOT entity XML roots, one map per EntityType keyed by id, plus a
 * map from id to file, from every .xml file under each layer's GOT folder, in the order the layer
 * manager lists the layers. initialize fills fresh maps and only then swaps them into the volatile
 * fields, so readers keep the previous index until the new one is complete. Parse failures go into
 * the error list, and a non-empty list is safe mode; RefGOT.init runs only outside it. putEntity
 * and removeEntity then edit the current maps in place.
 */
package dravedor.designer.got;

import dravedor.designer.got.ref.RefGOT;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDefinition;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.logging.Logger;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads the GOT folders of the layer chain, lowest layer first, solutions' and extensions' folders
 * included; an XML file whose root is no entity type (GOT.xml, Ids.xml) is passed over.
 */
public class GOTManagerImpl implements GOTManager {
    private static Logger log = Logger.getLogger(GOTManagerImpl.class);

    /**
     * Before the first initialize this EnumMap is empty, so getEntitys answers null for every
     * type; afterwards each type has a map, empty when no file declares it.
     */
    private volatile Map<EntityType, Map<String, Element>> entitys = new EnumMap<EntityType, Map<String, Element>>(EntityType.class);
    private volatile Map<String, File> files = new ConcurrentHashMap<String, File>();
    /**
     * The last initialize's failures, each as the absolute path followed by the parser's message.
     */
    private volatile List<String> errors = new ArrayList<String>();

    @Override
    public synchronized void initialize() {
        Map<EntityType, Map<String, Element>> loaded = new EnumMap<EntityType, Map<String, Element>>(EntityType.class);
        for (EntityType type : EntityType.values()) {
            loaded.put(type, new LinkedHashMap<String, Element>());
        }
        Map<String, File> loadedFiles = new ConcurrentHashMap<String, File>();
        List<String> loadErrors = new ArrayList<String>();
        for (LayerDefinition layer : ObjectContainer.getInstance(LayerDefinationManager.class).getLayers()) {
            File gotDir = ObjectContainer.getInstance(LayerLocator.class).getLayerGOTDir(layer.getLayerName());
            if (!gotDir.isDirectory()) {
                continue;
            }
            List<File> layerFiles = new ArrayList<File>(FileUtils.listFiles(gotDir, new String[] { "xml" }, true));
            // Sorting by pathname fixes the load order inside a layer, which decides which of two
            // same-id files in one layer wins: the later one.
            layerFiles.sort(null);
            for (File file : layerFiles) {
                Element root;
                try {
                    root = new SAXReader().read(file).getRootElement();
                } catch (DocumentException e) {
                    // A file that does not parse is skipped, not fatal, so one pass reports every
                    // broken file.
                    loadErrors.add(file.getAbsolutePath() + ": " + e.getMessage());
                    continue;
                }
                EntityType type = entityType(root.getName());
                if (type != null && root.attributeValue("id") != null) {
                    // A higher layer's file replaces a lower one of the same id.
                    String id = root.attributeValue("id");
                    // Removing the id from every type's map, not just its own, keeps each id in
                    // one map: a Table X below and a Form X above leave only the Form.
                    for (Map<String, Element> typeEntitys : loaded.values()) {
                        typeEntitys.remove(id);
                    }
                    loaded.get(type).put(id, root);
                    loadedFiles.put(id, file);
                }
            }
        }
        entitys = loaded;
        files = loadedFiles;
        errors = loadErrors;
        for (String error : loadErrors) {
            log.warn("GOT文件无法读取，进入安全模式：" + error);
        }
        // When any file could not be read, the reference index is not rebuilt.
        if (!isSafeMode()) {
            RefGOT.init();
        }
    }

    /**
     * Exact, case-sensitive match against the constant names; unlike EntityType.valueOf it answers
     * null instead of throwing for a root such as GOT.
     */
    private static EntityType entityType(String name) {
        for (EntityType type : EntityType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public boolean isSafeMode() {
        return !errors.isEmpty();
    }

    @Override
    public List<String> getErrors() {
        return errors;
    }

    @Override
    public Element getEntity(String entityId) {
        if (entityId == null) {
            return null;
        }
        for (Map<String, Element> typeEntitys : entitys.values()) {
            Element entity = typeEntitys.get(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public Element getEntityByName(EntityType entityType, String entityName) {
        // Linear scan in load order; the first entity whose name attribute matches wins, and a
        // null name matches none.
        for (Element entity : getEntitys(entityType).values()) {
            if (entityName != null && entityName.equals(entity.attributeValue("name"))) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public Map<String, Element> getEntitys(EntityType entityType) {
        return entitys.get(entityType);
    }

    @Override
    public File getEntityFile(String entityId) {
        return entityId == null ? null : files.get(entityId);
    }

    @Override
    public void putEntity(Element entity, File file) {
        String id = entity.attributeValue("id");
        // Removing first drops the id from whichever type held it, so an entity whose root name
        // changed is not left in two maps; valueOf throws for a root name that is no EntityType.
        removeEntity(id);
        entitys.get(EntityType.valueOf(entity.getName())).put(id, entity);
        files.put(id, file);
    }

    @Override
    public void removeEntity(String entityId) {
        for (Map<String, Element> typeEntitys : entitys.values()) {
            typeEntitys.remove(entityId);
        }
        files.remove(entityId);
    }
}
