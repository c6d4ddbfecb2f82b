/*
 * Fills the shared ObjectContainer with the designer's implementations in one static pass, each
 * keyed by its interface. The order is framework objects first, then layer, entity and GOT
 * managers, then the designer services, then a Database built from the development data area's
 * Hibernate settings, and finally the solution and solution-extension components. Later code
 * reaches these objects through ObjectContainer.getInstance, so registerObjects must run before
 * any of them is looked up. A single DynamicDesignerContext instance backs both the context and
 * the switcher interfaces, so readers and switchers share one edit state. The database step reads
 * two XML files under the container directory, so registration depends on that file layout.
 */
package dravedor.designer.core;

import dravedor.designer.got.EntityManager;
import dravedor.designer.got.EntityManagerImpl;
import dravedor.designer.got.GOTManager;
import dravedor.designer.got.GOTManagerImpl;
import dravedor.designer.services.CodeService;
import dravedor.designer.services.ComponentDataTypeService;
import dravedor.designer.services.DatabaseService;
import dravedor.designer.services.GOTService;
import dravedor.designer.services.KettleService;
import dravedor.designer.services.LayerService;
import dravedor.designer.services.ModuleService;
import dravedor.designer.services.ResolverService;
import dravedor.designer.services.SVNService;
import dravedor.designer.services.SolutionService;
import dravedor.designer.services.impl.CodeServiceImpl;
import dravedor.designer.services.impl.ComponentDataTypeServiceImpl;
import dravedor.designer.services.impl.DatabaseServiceImpl;
import dravedor.designer.services.impl.GOTServiceImpl;
import dravedor.designer.services.impl.KettleServiceImpl;
import dravedor.designer.services.impl.LayerServiceImpl;
import dravedor.designer.services.impl.ModuleServiceImpl;
import dravedor.designer.services.impl.ResolverServiceImpl;
import dravedor.designer.services.impl.SVNServiceImpl;
import dravedor.designer.services.impl.SolutionServiceImpl;
import dravedor.designer.utils.DesignerDatadictionaryImpl;
import dravedor.erp.framework.core.FrameworkManager;
import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.LayerResolver;
import dravedor.erp.framework.core.LayerResolverImpl;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.extension.SolutionExtensionSerializer;
import dravedor.erp.framework.core.extension.SolutionExtensionSerializerImpl;
import dravedor.erp.framework.core.extension.SolutionExtensionSourcePacker;
import dravedor.erp.framework.core.extension.SolutionExtensionSourcePackerImpl;
import dravedor.erp.framework.core.solution.SolutionSerializer;
import dravedor.erp.framework.core.solution.SolutionSerializerImpl;
import dravedor.erp.framework.core.solution.SolutionSourcePacker;
import dravedor.erp.framework.core.solution.SolutionSourcePackerImpl;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.GOTLocator;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManager;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManagerForSolutionsImpl;
import dravedor.erp.gotmodel.core.LayeredGOTLocatorImpl;

import info.dravedor.got.database.Database;
import info.dravedor.got.database.DatabaseFactory;
import info.dravedor.got.datadictionary.Datadictionary;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Package-private holder of static setup methods; it keeps no state of its own, and every effect
 * of registerObjects lands in ObjectContainer.
 */
class DesignerManager {
    public static void init() {
    }

    /**
     * DravedorEnvironment is read from the container further down but is not registered in this
     * method, so it must already be registered before the environment lookup.
     */
    public static void registerObjects() {
        // Runs first, so the framework's own registrations are in place before the designer adds
        // its layer, entity and service objects on top of them.
        FrameworkManager.registerObjects();

        ObjectContainer.registerInstance(LayerResolver.class, new LayerResolverImpl(true));

        // One instance is registered under two keys. A switch made through DesignerContextSwitcher
        // is seen at once by anything that reads DesignerContext, such as the entity authorization
        // manager, which reads the edit layer and solution on every check.
        DynamicDesignerContext dynamicDesignerContext = new DynamicDesignerContext();
        ObjectContainer.registerInstance(DesignerContext.class, dynamicDesignerContext);
        ObjectContainer.registerInstance(DesignerContextSwitcher.class, dynamicDesignerContext);

        ObjectContainer.registerInstance(GOTManager.class, new GOTManagerImpl());
        ObjectContainer.registerInstance(EntityManager.class, new EntityManagerImpl());

        ObjectContainer.registerInstance(GOTIdGenerator.class, new GOTLayeredIdGeneratorImpl());
        ObjectContainer.registerInstance(GOTEntityLocator.class, new GOTEntityLocatorImpl());
        // Entity management and authorization use the solution-aware variants, whose edit
        // decisions depend on the current edit layer and solution held by the context registered
        // above.
        ObjectContainer.registerInstance(GOTEntityManager.class, new GOTEntityManagerForSolutionsImpl());
        ObjectContainer.registerInstance(GOTEntityAuthorizationManager.class, new GOTEntityAuthorizationManagerForSolutionsImpl());

        ObjectContainer.registerInstance(GOTLocator.class, new LayeredGOTLocatorImpl());

        ObjectContainer.registerInstance(LayerLevelManager.class, new LayerLevelManagerImpl());
        ObjectContainer.registerInstance(LayeredEntityManager.class, new LayeredEntityManagerImpl());
        ObjectContainer.registerInstance(LayeredGOTEntityManager.class, new LayeredGOTEntityManagerForSolutionsImpl());

        ObjectContainer.registerInstance(LayerDefiner.class, new LayerDefinerV1Impl());
        ObjectContainer.registerInstance(LayerAuthorizationManager.class, new SourceBasedLayerAuthorizationManagerImpl());
        ObjectContainer.registerInstance(LayerFactory.class, new LayerFactoryImpl());

        //service
        ObjectContainer.registerInstance(LayerService.class, new LayerServiceImpl());
        ObjectContainer.registerInstance(ComponentDataTypeService.class, new ComponentDataTypeServiceImpl());
        ObjectContainer.registerInstance(CodeService.class, new CodeServiceImpl());
        ObjectContainer.registerInstance(DatabaseService.class, new DatabaseServiceImpl());
        ObjectContainer.registerInstance(ResolverService.class, new ResolverServiceImpl());
        ObjectContainer.registerInstance(SVNService.class, new SVNServiceImpl());
        ObjectContainer.registerInstance(GOTService.class, new GOTServiceImpl());
        ObjectContainer.registerInstance(ModuleService.class, new ModuleServiceImpl());
        ObjectContainer.registerInstance(KettleService.class, new KettleServiceImpl());

        File containerDir = ObjectContainer.getInstance(DravedorEnvironment.class).getContainerDir();
        // DataArea.xml names the development data area, and that name picks the per-area file: a
        // value of dev leads to /WEB-INF/config/dataArea/dataArea.dev.xml under the container
        // directory. dom4j's selectSingleNode returns null when the XPath matches nothing, so a
        // missing property makes getText throw NullPointerException. Registration then stops with
        // the earlier objects already in the container.
        String devDataArea = FileUtils.readFileToDocument(new File(containerDir, "/WEB-INF/config/DataArea.xml"))
                .getRootElement().selectSingleNode("./general-configuration/property[@name='dravedor.framework.data.dev_data_area']").getText();
        Document dataAreaConfiguration = FileUtils.readFileToDocument(new File(containerDir, String.format("/WEB-INF/config/dataArea/dataArea.%s.xml", devDataArea)));
        Element dataAreaConfigurationElement = dataAreaConfiguration.getRootElement();
        // Connection settings come from the Hibernate session-factory block of that data area
        // file, using Hibernate's own property names, so the designer connects to the same
        // database the development data area is configured for.
        Element sessionFactoryElement = (Element) dataAreaConfigurationElement.selectSingleNode("./hibernate-configuration/session-factory");
        String jdbcUrl, jdbcUsername, jdbcPassword;
        // Each property is looked up separately; an absent url, username or password element ends
        // in a NullPointerException rather than a null value passed on to the factory.
        jdbcUrl = sessionFactoryElement.selectSingleNode(String.format("./property[@name='%s']", "hibernate.connection.url")).getText();
        jdbcUsername = sessionFactoryElement.selectSingleNode(String.format("./property[@name='%s']", "hibernate.connection.username")).getText();
        jdbcPassword = sessionFactoryElement.selectSingleNode(String.format("./property[@name='%s']", "hibernate.connection.password")).getText();
        // The Database is created once here and registered under Database.class, so every later
        // lookup of Database shares this connection setup. The ignore patterns are passed as they
        // stand from DesignerServer.db_ignoreRegexs.
        Database database = DatabaseFactory.createDatabase(jdbcUrl, jdbcUsername, jdbcPassword, DesignerServer.db_ignoreRegexs);
        ObjectContainer.registerInstance(Database.class, database);
        // The data dictionary is registered only after Database is already in the container.
        ObjectContainer.registerInstance(Datadictionary.class, new DesignerDatadictionaryImpl());


        //解决方案
        ObjectContainer.registerInstance(SolutionGOTIdGenerator.class, new SolutionGOTIdGeneratorImpl());
        ObjectContainer.registerInstance(SolutionDefiner.class, new SolutionDefinerV1Impl());
        ObjectContainer.registerInstance(SolutionSerializer.class, new SolutionSerializerImpl());
        ObjectContainer.registerInstance(SolutionSourcePacker.class, new SolutionSourcePackerImpl());
        ObjectContainer.registerInstance(SolutionFactory.class, new SolutionFactoryImpl());
        ObjectContainer.registerInstance(SolutionAuthorizationManager.class, new SourceBasedSolutionAuthorizationManagerImpl());

        // SolutionService is registered after the solution id generator, definer, serializer,
        // packer, factory and authorization manager it sits beside.
        ObjectContainer.registerInstance(SolutionService.class, new SolutionServiceImpl());

        //方案扩展
        ObjectContainer.registerInstance(SolutionExtensionGOTIdGenerator.class, new SolutionExtensionGOTIdGeneratorImpl());

        ObjectContainer.registerInstance(SolutionExtensionDefiner.class, new SolutionExtensionDefinerV1Impl());
        ObjectContainer.registerInstance(SolutionExtensionSerializer.class, new SolutionExtensionSerializerImpl());
        ObjectContainer.registerInstance(SolutionExtensionSourcePacker.class, new SolutionExtensionSourcePackerImpl());
        ObjectContainer.registerInstance(SolutionExtensionFactory.class, new SolutionExtensionFactoryImpl());
        ObjectContainer.registerInstance(SolutionExtensionAuthorizationManager.class, new SourceBasedSolutionExtensionAuthorizationManagerImpl());
    }


}
