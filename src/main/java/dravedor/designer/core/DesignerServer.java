/*
 * Runs a console check of a designer installation. start() wires the container and loads the GOT.
 * main then prints the database URL and version, and for each layer the count of entities per type
 * whose modifiedLayer names that layer. It then lists the files the load could not read, and,
 * outside safe mode, the reference errors. The steps in start must run in their order: the
 * environment must be registered, then the objects, then the edit layer must be switched, and only
 * then is the GOT initialized.
 */
package dravedor.designer.core;

import dravedor.designer.got.GOTManager;
import dravedor.designer.got.ref.RefErrorNode;
import dravedor.designer.got.ref.RefGOT;
import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDefinition;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.gotmodel.core.EntityType;

import info.dravedor.got.database.Database;

import java.sql.Connection;
import java.sql.SQLException;

import org.dom4j.Element;

/**
 * The designer's start: wires the container, sets the edit layer to the framework's current layer
 * for the system's user, and loads the GOT with its reference index.
 */
public class DesignerServer {
    /**
     * Table-name patterns the designer's Database leaves alone.
     */
    public static String[] db_ignoreRegexs = { "^QRTZ_.*" };

    public static void main(String[] args) throws SQLException {
        start();
        // try-with-resources closes the connection as soon as the metadata has been printed.
        try (Connection connection = ObjectContainer.getInstance(Database.class).getConnection()) {
            System.out.println("database: " + connection.getMetaData().getURL() + " " + connection.getMetaData().getDatabaseProductVersion());
        }
        GOTManager gotManager = ObjectContainer.getInstance(GOTManager.class);
        for (LayerDefinition layer : ObjectContainer.getInstance(LayerDefinationManager.class).getLayers()) {
            StringBuilder line = new StringBuilder("layer ").append(layer.getLayerName()).append(':');
            for (EntityType type : EntityType.values()) {
                int count = 0;
                for (Element entity : gotManager.getEntitys(type).values()) {
                    // An entity counts only toward the layer named in its modifiedLayer attribute;
                    // an entity without that attribute is counted under no layer.
                    if (layer.getLayerName().equals(entity.attributeValue("modifiedLayer"))) {
                        count++;
                    }
                }
                // Types with a zero count are left out, so a layer that holds no entities prints
                // only "layer <name>:".
                if (count > 0) {
                    line.append(' ').append(type).append('=').append(count);
                }
            }
            System.out.println(line);
        }
        for (String error : gotManager.getErrors()) {
            System.out.println("unreadable: " + error);
        }
        // Skipped in safe mode, where initialize does not build the reference index.
        if (!gotManager.isSafeMode()) {
            // Waits for the reference index, which collects the reference errors.
            RefGOT.getRefEntities();
            System.out.println("reference errors: " + RefGOT.refErrorNodes.size());
            for (RefErrorNode errorNode : RefGOT.refErrorNodes) {
                System.out.println("  " + errorNode);
            }
        }
    }

    public static void start() {
        // DesignerManager reads DravedorEnvironment from the container, so it goes first.
        ObjectContainer.registerInstance(DravedorEnvironment.class, new DravedorEnvironment());
        DesignerManager.registerObjects();
        // This look-up comes after registerObjects; the edit layer is then set for this layer and
        // the system's user name before the GOT is loaded.
        String currentLayer = ObjectContainer.getInstance(LayerDefinationManager.class).getCurrentLayer().getLayerName();
        ObjectContainer.getInstance(DesignerContextSwitcher.class).switchEditLayer(currentLayer, System.getProperty("user.name"));
        ObjectContainer.getInstance(GOTManager.class).initialize();
    }
}
