/*
 * Tests defining, creating and recycling a solution extension, and the per-scope id counters, on a
 * fresh fixture for each test. The definer and factory calls here stop at the signing step, so the
 * tests check which files exist after that refusal. Recycling is checked for its refusals and for
 * rolling back each extension table. The GOT entity and the database table made by
 * DatabaseHelper.synchronizeTable both go away. An entity delete that reports an error stops the
 * recycle and keeps the source folder.
 */
package dravedor.designer.core;

import dravedor.designer.TestGOT;
import dravedor.designer.got.*;
import dravedor.designer.utils.DatabaseHelper;
import dravedor.erp.framework.core.*;
import dravedor.erp.framework.core.extension.*;
import dravedor.erp.framework.core.solution.*;
import dravedor.erp.framework.exception.*;
import dravedor.erp.gotmodel.core.EntityType;
import info.dravedor.got.database.Database;

import java.io.*;
import java.util.*;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;
import static dravedor.erp.gotmodel.core.EntityType.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class SolutionExtensionTest {
    /**
     * S is the solution each extension here is built on, and SIGN is the message part expected
     * from each signing refusal.
     */
    static final String S = "crm", SIGN = "数字签名";
    SolutionExtensionFactory factory;
    SolutionExtensionLocator ext;
    SolutionLocator sol;

    @BeforeEach
    void start() throws IOException {
        TestGOT.start();
        factory = getInstance(SolutionExtensionFactory.class);
        ext = getInstance(SolutionExtensionLocator.class);
        sol = getInstance(SolutionLocator.class);
    }

    /**
     * Asserts an ERPException whose message contains part, and returns it so callers can also
     * check its type.
     */
    static ERPException refuses(String part, Executable run) {
        ERPException e = assertThrows(ERPException.class, run);
        assertTrue(e.getMessage().contains(part), e.getMessage());
        return e;
    }

    /**
     * Builds the least definition these calls need: only the solution name and an extension class,
     * e.g. "crm.layers.ext.core.Extension" for crm.
     */
    static SolutionExtensionDefinition extension(String solution) {
        SolutionDefinition definition = new SolutionDefinition();
        definition.setSolutionName(solution);
        SolutionExtensionDefinition extension = new SolutionExtensionDefinition();
        extension.setSolutionDefinition(definition);
        extension.setSolutionExtensionClass(solution + ".layers.ext.core.Extension");
        return extension;
    }

    @Test
    void defineSolutionStopsAtSigning() {
        // main defines the sample solution into "D:\\"
        refuses(SIGN, () -> SolutionDefinerV1Impl.main(new String[0]));
        // The refusal at signing leaves no Application.xml in that folder.
        assertFalse(new File("D:\\/Application.xml").exists());
    }

    @Test
    void defineExtensionStopsAtSigning() throws IOException {
        File file = new File(TestGOT.DIR, "def/Extension.xml");
        // A file already in place must come through the refused define unchanged.
        FileUtils.writeStringToFile(file, "old", UTF_8);
        refuses(SIGN, () -> getInstance(SolutionExtensionDefiner.class).defineSolutionExtension(file.getParent(), extension(S)));
        assertEquals("old", FileUtils.readFileToString(file, UTF_8));
    }

    @Test
    void createStopsAtSigning() {
        // An existing solution model folder lets creation pass its checks and reach signing.
        sol.getSolutionModelDir(S).mkdirs();
        refuses(SIGN, () -> factory.createSolutionExtension(extension(S)));
        File got = ext.getSolutionExtensionGOTDir(S);
        // Work done before signing stays: the extension GOT holds GOT.xml and a tables folder. The
        // first Table id is still crm.60000001, and no Extension.xml is written.
        assertTrue(new File(got, "GOT.xml").isFile() && new File(got, "datadictionary/tables").isDirectory());
        assertEquals("crm.60000001", getInstance(SolutionExtensionGOTIdGenerator.class).getId(S, Table));
        assertFalse(new File(ext.getSolutionExtensionModelDir(S), "Extension.xml").exists());
    }

    @Test
    void createRefusals() throws IOException {
        // A blank name is refused with a WARN-type exception.
        assertEquals(ERPExceptionType.WARN, refuses("不能为空", () -> factory.createSolutionExtension(extension(" "))).getType());
        ext.getSolutionExtensionModelDir(S).mkdirs();
        // An existing extension model folder for the same solution is refused as a conflict.
        refuses("冲突", () -> factory.createSolutionExtension(extension(S)));
        // Source and model folders for crmsrc make it a solution that is refused as not binary.
        sol.getSolutionSourceDir("crmsrc").mkdirs();
        sol.getSolutionModelDir("crmsrc").mkdirs();
        refuses("非二进制", () -> factory.createSolutionExtension(extension("crmsrc")));
        // An unknown solution is refused without leaving an extension model folder behind.
        refuses("不存在", () -> factory.createSolutionExtension(extension("crmnone")));
        assertFalse(ext.getSolutionExtensionModelDir("crmnone").exists());
        File layers = getInstance(LayerDefinationManager.class).getLayersFile();
        // Rewriting the layers file so that the entry marked "6" is deployed as Package makes
        // creation refused for crmnew.
        FileUtils.writeStringToFile(layers, FileUtils.readFileToString(layers, UTF_8).replace("\"6\" deploymentMode=\"Source", "\"6\" deploymentMode=\"Package"), UTF_8);
        refuses("无法创建", () -> factory.createSolutionExtension(extension("crmnew")));
    }

    @Test
    void recycleRollsBackTables() throws IOException {
        ext.getSolutionExtensionModelDir("crmbare").mkdirs(); // no tables folder: nothing to roll back
        ext.getSolutionExtensionSourceDir("crmbare").mkdirs();
        // Recycling the bare extension removes its model folder.
        factory.recycleSolutionExtension("crmbare");
        assertFalse(ext.getSolutionExtensionModelDir("crmbare").exists());
        ext.getSolutionExtensionSourceDir(S).mkdirs();
        ext.getSolutionExtensionClassesDir(S).mkdirs();
        // Two ext-created tables with one Long field each are written into the extension's GOT and
        // loaded. synchronizeTable then creates crm_CrmT1 and crm_CrmT2 in the database.
        for (String n : List.of("1", "2")) {
            FileUtils.writeStringToFile(new File(ext.getSolutionExtensionGOTDir(S), "datadictionary/tables/crm.CrmT" + n + ".xml"),
                    "<Table id=\"crm." + n + "\" name=\"crm.CrmT" + n + "\" createdLayer=\"ext\" modifiedLayer=\"ext\" nextInnerId=\"2\">"
                    + "<TableFields><TableField id=\"1\" name=\"Code\" type=\"Long\"/></TableFields></Table>", UTF_8);
        }
        GOTManager got = getInstance(GOTManager.class);
        got.initialize();
        getInstance(DesignerContextSwitcher.class).switchEditExtension(S, "test");
        List.of("crm.1", "crm.2").forEach(id -> DatabaseHelper.synchronizeTable(got.getEntity(id)));
        // The recycle must remove both GOT entities, both database tables, and the extension's
        // model, source and binary folders.
        factory.recycleSolutionExtension(S);
        for (String n : List.of("1", "2")) {
            assertNull(got.getEntity("crm." + n));
            assertFalse(getInstance(Database.class).tableExists(DatabaseHelper.getTableName("crm.CrmT" + n)));
        }
        assertFalse(ext.getSolutionExtensionModelDir(S).exists() || ext.getSolutionExtensionSourceDir(S).exists()
                || ext.getSolutionExtensionBinaryDir(S).exists());
    }

    @Test
    void recycleRefusals() throws IOException {
        // A blank name is refused with a WARN-type exception.
        assertEquals(ERPExceptionType.WARN, refuses("不能为空", () -> factory.recycleSolutionExtension(" ")).getType());
        ext.getSolutionExtensionModelDir(S).mkdirs();
        // With only the model folder present, recycling is refused. The source folder created next
        // lets it get past that check to the table rollback.
        refuses("不允许回收", () -> factory.recycleSolutionExtension(S));
        ext.getSolutionExtensionSourceDir(S).mkdirs();
        FileUtils.writeStringToFile(new File(ext.getSolutionExtensionGOTDir(S), "datadictionary/tables/crm.CrmT.xml"), "<Table/>", UTF_8);
        // a table whose delete reports an error
        ObjectContainer.registerInstance(GOTEntityManager.class, new GOTEntityManagerForSolutionsImpl() {
            // The stub returns the name as the id and an Entity whose delete always reports an
            // error, so rolling back crm.CrmT.xml fails.
            public String getEntityId(EntityType type, String name) {
                return name;
            }
            public Entity getEntity(EntityOperation operation, EntityType type, String id) {
                return new Entity(type, null) {
                    public String delete(boolean force) {
                        return "<Error>in use</Error>";
                    }
                };
            }
        });
        // The rollback error stops the recycle before the source folder is deleted.
        refuses("回滚操作时出现错误", () -> factory.recycleSolutionExtension(S));
        assertTrue(ext.getSolutionExtensionSourceDir(S).isDirectory());
    }

    @Test
    void idsCountOnPerScope() {
        SolutionExtensionGOTIdGenerator generator = getInstance(SolutionExtensionGOTIdGenerator.class);
        // Extension ids share one counter across types: two Tables and a Form give crm.60000001 to
        // crm.60000003.
        List<String> ids = new ArrayList<String>(List.of(generator.getId(S, Table), generator.getId(S, Table), generator.getId(S, Form)));
        DesignerServer.start(); // a restart goes on from Ids.xml
        // After the restart the extension goes on at crm.60000004. The solution (crm.50000001) and
        // the usr layer (70000001 and 70000002 across Table and Form) each count separately.
        ids.addAll(List.of(getInstance(SolutionExtensionGOTIdGenerator.class).getId(S, Table), getInstance(SolutionGOTIdGenerator.class).getId(S, Table),
                getInstance(GOTIdGenerator.class).getId("usr", Table), getInstance(GOTIdGenerator.class).getId("usr", Form)));
        assertEquals(List.of("crm.60000001", "crm.60000002", "crm.60000003", "crm.60000004", "crm.50000001", "70000001", "70000002"), ids);
        // Each scope keeps its counter in an Ids.xml in its own GOT folder.
        for (File dir : List.of(ext.getSolutionExtensionGOTDir(S), sol.getSolutionGOTDir(S), TestGOT.gotDir("usr"))) {
            assertTrue(new File(dir, "Ids.xml").isFile());
        }
    }
}
