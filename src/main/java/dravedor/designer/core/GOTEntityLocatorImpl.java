/*
 * Finds entity files in two ways. By id, it asks GOTManager for the file the entity was loaded
 * from or last put to. By type and name, it builds a path under the edit scope's GOT folder. The
 * edit scope comes from DesignerContext: the edit layer "app" maps to the edit solution's folder,
 * "ext" maps to the edit solution's extension folder, and any other layer maps to that layer's own
 * folder.
 */
package dravedor.designer.core;

import dravedor.designer.got.GOTManager;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.extension.SolutionExtensionLocator;
import dravedor.erp.framework.core.solution.SolutionLocator;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

class GOTEntityLocatorImpl implements GOTEntityLocator {
    @Override
    public File getEntityXml(String entityId) {
        return getInstance(GOTManager.class).getEntityFile(entityId);
    }

    @Override
    public File getEntityXml(EntityType entityType, String entityName) {
        // For example, Table "Customer" with a GOT folder D gives
        // D/datadictionary/tables/Customer.xml; the file need not exist yet.
        return new File(getEditGOTDir(), getTypeFolder(entityType) + "/" + entityName + ".xml");
    }

    @Override
    public File getEditGOTDir() {
        DesignerContext context = getInstance(DesignerContext.class);
        // "app" and "ext" are tested before the general case, so these two layer names never
        // resolve through LayerLocator.
        if ("app".equals(context.getEditLayer())) {
            return getInstance(SolutionLocator.class).getSolutionGOTDir(context.getEditSolution());
        }
        if ("ext".equals(context.getEditLayer())) {
            return getInstance(SolutionExtensionLocator.class).getSolutionExtensionGOTDir(context.getEditSolution());
        }
        return getInstance(LayerLocator.class).getLayerGOTDir(context.getEditLayer());
    }

    /**
     * The type folders that SolutionExtensionFactoryImpl.createModelDirs makes.
     */
    static String getTypeFolder(EntityType entityType) {
        switch (entityType) {
        case Enum:
            return "datadictionary/enums";
        case DataType:
            return "datadictionary/datatypes";
        case Table:
            return "datadictionary/tables";
        case Map:
            return "datadictionary/maps";
        case Query:
            return "queries";
        case Class:
            return "classes";
        case Form:
            return "forms";
        case MenuItem:
            return "menuitems";
        case Menu:
            return "menus";
        // Any type not listed above lands in "reports".
        default:
            return "reports";
        }
    }
}
