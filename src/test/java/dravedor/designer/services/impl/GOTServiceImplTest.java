/*
 * Tests GOTServiceImpl through GOTService against the test GOT. The areas covered are entity reads
 * and id allocation, saving and deleting under validation and layer rules, promote and revert,
 * reference reports, generated files and tables, column reordering, load errors, per-layer menu
 * order and design docs, module export and import, and node comparison. Fixtures are XML strings
 * that lay writes into layer directories and reloadGOT then loads. Service calls answer "true" on
 * success and a string wrapped in Error tags on refusal, which error detects.
 */
package dravedor.designer.services.impl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravedor.designer.TestGOT;
import dravedor.designer.compare.entity.Node;
import dravedor.designer.compare.entity.XMLParser;
import dravedor.designer.compare.result.EntityResult;
import dravedor.designer.core.DesignerContextSwitcher;
import dravedor.designer.got.GOTManager;
import dravedor.designer.got.ref.RefGOT;
import dravedor.designer.services.GOTService;
import dravedor.designer.utils.DatabaseHelper;
import dravedor.designer.utils.TargetProject;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.gotmodel.core.EntityType;

import info.dravedor.got.database.Database;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GOTServiceImplTest {
    /**
     * DT is a new DataType that extends Name (20000002) through a reference property.
     */
    static final String DT = "<DataType id=\"20000009\" name=\"OrderNo\" type=\"String\" nextInnerId=\"1\"><Properties>"
            + "<Property refentityid=\"20000002\"><Name>Extends</Name><Value>Name</Value></Property></Properties></DataType>";
    static final String SYS = "<DataType id=\"20000008\" name=\"SysNote\" type=\"String\" createdLayer=\"sys\" modifiedLayer=\"sys\" nextInnerId=\"1\"/>";
    /**
     * Code extends Name and Addr extends the Address component, so the table references both data
     * types.
     */
    static final String TABLE = "<Table id=\"30000009\" name=\"SalesOrder\" createdLayer=\"usr\" modifiedLayer=\"usr\" nextInnerId=\"3\"><TableFields>"
            + "<TableField id=\"1\" name=\"Code\" type=\"String\"><Properties><Property refentityid=\"20000002\"><Name>Extends</Name><Value>Name</Value></Property><Property><Name>StringSize</Name><Value>20</Value></Property></Properties></TableField>"
            + "<TableField id=\"2\" name=\"Addr\" type=\"Component\"><Properties><Property refentityid=\"20000001\"><Name>Extends</Name><Value>Address</Value></Property></Properties></TableField>"
            + "</TableFields></Table>";
    static final String MENU = "<Menu id=\"50000009\" name=\"SalesModule\" createdLayer=\"usr\" modifiedLayer=\"usr\" nextInnerId=\"1\"><Properties>"
            + "<Property refentityid=\"30000009\"><Name>Table</Name><Value>SalesOrder</Value></Property><Property refentityid=\"40000008\"><Name>Form</Name><Value>OrderForm8</Value></Property></Properties></Menu>";
    /**
     * The first argument is the form's own id digit and name, and the second is its OpenForm
     * target; formatting with 8,9 and 9,8 makes the two forms refer to each other.
     */
    static final String FORM = "<Form id=\"4000000%s\" name=\"OrderForm%1$s\" createdLayer=\"usr\" modifiedLayer=\"usr\" nextInnerId=\"1\"><Properties><Property refentityid=\"4000000%s\"><Name>OpenForm</Name><Value>OrderForm%2$s</Value></Property></Properties></Form>";
    static final String USER = System.getProperty("user.name");

    GOTService s;
    GOTManager gm;
    Database db;

    @BeforeEach
    void start() throws Exception {
        TestGOT.start();
        s = ObjectContainer.getInstance(GOTService.class);
        gm = ObjectContainer.getInstance(GOTManager.class);
        db = ObjectContainer.getInstance(Database.class);
    }

    static File got(String layer, String path) {
        return new File(TestGOT.gotDir(layer), path);
    }

    static void lay(String layer, String path, String xml) throws Exception {
        FileUtils.writeStringToFile(got(layer, path), xml, UTF_8);
    }

    static boolean error(String result) {
        return result.startsWith("<Error>") && result.endsWith("</Error>");
    }

    /**
     * The limit -1 keeps trailing empty pieces, so a match at the very end still counts; part is a
     * regex. Example: "a<Ref b<Ref " split on "<Ref " gives a, b and an empty piece, which counts
     * as 2.
     */
    static int count(String xml, String part) {
        return xml.split(part, -1).length - 1;
    }

    String table() {
        return DatabaseHelper.getTableName("SalesOrder");
    }

    @Test
    void readsEntitiesNotesEditUsersAndHandsOutIds() throws Exception {
        assertTrue(s.getEntity("<Table id=\"30000001\"/>").contains("name=\"Customer\""));
        // The getEntity call above leaves the current user listed as an editor of Customer; the
        // save test shows that saving empties this list.
        assertEquals(List.of(USER), s.getEditUsers("Table", "30000001"));
        assertTrue(error(s.getEntity("<Table id=\"1\"/>")));
        // getGOTEnttiys groups id-to-name maps by entity type for a solution and layer, and ""
        // here selects the usr entities outside any solution.
        assertEquals(Map.of("30000001", "Customer"), s.getGOTEnttiys("", "usr").get(EntityType.Table));
        lay("app", "S/got/datadictionary/datatypes/S.Code.xml", "<DataType id=\"S.1\" name=\"S.Code\" type=\"String\" createdLayer=\"app\" modifiedLayer=\"app\"/>");
        s.reloadGOT();
        assertEquals(Map.of("S.1", "S.Code"), s.getGOTEnttiys("S", "app").get(EntityType.DataType));
        assertTrue(s.getGOTEnttiys("T", "app").get(EntityType.DataType).isEmpty());
        // The id handed out is not yet bound to an entity, and a second call for another type
        // returns a different id.
        String id = s.getEntityId(EntityType.Table);
        assertNull(gm.getEntity(id));
        assertFalse(id.equals(s.getEntityId(EntityType.Form)));
        DesignerContextSwitcher switcher = ObjectContainer.getInstance(DesignerContextSwitcher.class);
        // With 10000001 taken in the sys layer, the next id handed out there is 10000002.
        lay("sys", "datadictionary/datatypes/SysNote.xml", SYS.replace("20000008", "10000001"));
        s.reloadGOT();
        switcher.switchEditLayer("sys", USER);
        assertEquals("10000002", s.getEntityId(EntityType.Table));
        // The solution's layer source directory is created before switching. Afterwards ids carry
        // the S. prefix and an Ids.xml appears in that solution's got directory; the extension
        // switch repeats this for the ext layer.
        new File(TestGOT.DIR, "Project/Server/src/S/layers/app").mkdirs();
        switcher.switchEditSolution("S", USER);
        assertTrue(s.getEntityId(EntityType.Form).startsWith("S.") && got("app", "S/got/Ids.xml").isFile());
        new File(TestGOT.DIR, "Project/Server/src/S/layers/ext").mkdirs();
        got("ext", "S/got").mkdirs();
        switcher.switchEditExtension("S", USER);
        assertTrue(s.getEntityId(EntityType.Form).startsWith("S.") && got("ext", "S/got/Ids.xml").isFile());
    }

    @Test
    void savesNewAndChangedEntitiesAndDeletesThem() throws Exception {
        File java = new File(TargetProject.SERVER_PATH_JAVA + "layers/usr/datatypes/OrderNo.java");
        // updateEntityAlone writes the XML, sets createdLayer and indexes the Extends reference,
        // but generates no Java.
        assertEquals("true", s.updateEntityAlone(DT));
        assertEquals("usr", gm.getEntity("20000009").attributeValue("createdLayer"));
        assertTrue(got("usr", "datadictionary/datatypes/OrderNo.xml").isFile());
        assertFalse(java.exists());
        assertEquals(1, count(s.getNodeRef("DataType", "20000002", null), "OrderNo"));
        s.getEntity(DT);
        // Saving with the reference removed and the name changed to OrderNo2 deletes the old XML
        // file, generates Java under the new name, clears the edit users and removes OrderNo from
        // the Name referrers.
        assertEquals("true", s.saveEntity(DT.replace(" refentityid=\"20000002\"", "").replace("OrderNo", "OrderNo2")));
        assertFalse(got("usr", "datadictionary/datatypes/OrderNo.xml").exists());
        assertTrue(new File(TargetProject.SERVER_PATH_JAVA + "layers/usr/datatypes/OrderNo2.java").isFile());
        assertEquals(List.of(), s.getEditUsers("DataType", "20000009"));
        assertEquals(0, count(s.getNodeRef("DataType", "20000002", null), "OrderNo"));
        assertEquals("usr", gm.getEntity("20000009").attributeValue("modifiedLayer"));
        assertEquals("true", s.deleteEntity(DT));
        assertNull(gm.getEntity("20000009"));
        assertFalse(got("usr", "datadictionary/datatypes/OrderNo2.xml").exists());
    }

    @Test
    void refusesWhatAuthorityValidationOrReferencesForbid() throws Exception {
        lay("sys", "datadictionary/datatypes/SysNote.xml", SYS);
        lay("usr", "datadictionary/tables/SalesOrder.xml", TABLE);
        lay("usr", "datadictionary/tables/OrderLine.xml", "<Table id=\"30000010\" name=\"OrderLine\"><Properties><Property refentityid=\"30000009\" refinnerid=\"1\">"
                + "<Name>Relation</Name></Property></Properties></Table>");
        s.reloadGOT();
        // OrderLine's Relation property points at SalesOrder field 1, so deleting SalesOrder is
        // refused and the entity stays.
        assertTrue(error(s.deleteEntity(TABLE)));
        assertNotNull(gm.getEntity("30000009"));
        File customer = got("usr", "datadictionary/tables/Customer.xml");
        String xml = FileUtils.readFileToString(customer, UTF_8), refs = s.getNodeRef("DataType", "20000001", "") + s.getNodeRef("DataType", "20000002", "");
        // Customer with Addr's Extends pointing at the unknown 99, and with a new name, is
        // refused. The file, the loaded name and both reference reports stay unchanged, and no
        // index entry for 99 is created.
        assertTrue(error(s.saveEntity(xml.replace("\"20000001\"", "\"99\"").replace("\"Customer\"", "\"Cust2\""))));
        assertEquals(xml, FileUtils.readFileToString(customer, UTF_8));
        assertEquals("Customer", gm.getEntity("30000001").attributeValue("name"));
        assertEquals(refs, s.getNodeRef("DataType", "20000001", "") + s.getNodeRef("DataType", "20000002", ""));
        assertNull(RefGOT.getRefEntity("99"));
        // A blank name, a missing name, a missing id and a name clashing with the existing Name
        // data type are each refused; the listing below shows that no file was added.
        for (String bad : List.of(DT.replace("OrderNo", " "), DT.replace("name=\"OrderNo\"", ""), DT.replace("id=\"20000009\"", ""), DT.replace("OrderNo", "Name"))) {
            assertTrue(error(s.saveEntity(bad)), bad);
        }
        assertEquals(List.of("Address.xml", "Name.xml"), List.of(got("usr", "datadictionary/datatypes").list()).stream().sorted().collect(Collectors.toList()));
        // SYS was created in the sys layer: saving or deleting it from the usr edit layer is
        // refused, and no usr copy is written.
        assertTrue(error(s.saveEntity(SYS)));
        assertTrue(error(s.deleteEntity(SYS)));
        assertFalse(got("usr", "datadictionary/datatypes/SysNote.xml").exists());
        // Id 20000002 already belongs to a DataType, so a Table with that id is refused and the
        // type stays. Deleting Name is refused while other entities refer to it.
        assertTrue(error(s.saveEntity("<Table id=\"20000002\" name=\"Name\"/>")));
        assertEquals("DataType", gm.getEntity("20000002").getName());
        assertTrue(error(s.deleteEntity("<DataType id=\"20000002\"/>")));
        assertNotNull(gm.getEntity("20000002"));
    }

    @Test
    void promotesAndRevertsAnEntityOfALowerLayer() throws Exception {
        lay("sys", "datadictionary/datatypes/SysNote.xml", SYS);
        s.reloadGOT();
        // Promoting copies the sys entity into the usr layer with modifiedLayer usr. Reverting
        // removes that copy so the sys version is seen again. A second revert, or reverting an
        // entity that has no lower-layer version, gives an error.
        assertTrue(s.promoteEntity("20000008").contains("modifiedLayer=\"usr\""));
        assertTrue(got("usr", "datadictionary/datatypes/SysNote.xml").isFile());
        assertEquals("true", s.revertEntity(SYS));
        assertFalse(got("usr", "datadictionary/datatypes/SysNote.xml").exists());
        assertEquals("sys", gm.getEntity("20000008").attributeValue("modifiedLayer"));
        assertTrue(error(s.revertEntity(SYS)));
        assertTrue(error(s.revertEntity("<DataType id=\"20000002\"/>")));
    }

    @Test
    void reportsReferences() throws Exception {
        String refs = s.getNodeRef("DataType", "20000002", "");
        // Name has five referrers, Customer's Code among them, each with the property path that
        // leads to the referring Property.
        assertEquals(5, count(refs, "<Ref "));
        assertTrue(refs.contains("entityName=\"Customer\" path=\".//TableField[@id='1']/Properties/Property/Name[text()='Extends']/..\""));
        assertEquals(3, count(s.getNodeExtends("DataType", "20000002", null), "<Ref "));
        assertEquals(6, count(s.getNodeRef("Table", "30000001", "2"), "entityName=\"CustomerForm\""));
        // A field that is still referenced gives an error naming its referrers, while an unknown
        // field name passes as "true".
        assertEquals("<Error>字段Customer.Code被以下实体引用：CustomerForm</Error>", s.validateDeleteTableField("Customer", "Code"));
        assertEquals("true", s.validateDeleteTableField("Customer", "Nope"));
        assertTrue(new File(TestGOT.DIR, "Project/Server/" + s.printRefGOT()).isFile());
    }

    @Test
    void syncsFilesAndDatabaseTable() throws Exception {
        // The table's file and name carry the S. prefix, so the database table is S_SalesOrder.
        // The Address component expands in the mapping, with Street stored in column Addr_Street.
        // The table is dropped in finally so later tests start without it.
        lay("usr", "datadictionary/tables/S.SalesOrder.xml", TABLE.replace("SalesOrder", "S.SalesOrder"));
        s.reloadGOT();
        try {
            assertEquals("true", s.syncEntity("30000009"));
            String path = TargetProject.SERVER_PATH_JAVA + "layers/usr/tables/SalesOrder";
            assertTrue(new File(path + ".java").isFile() && db.tableExists("S_SalesOrder"));
            String hbm = FileUtils.readFileToString(new File(path + ".hbm.xml"), UTF_8);
            assertTrue(hbm.contains("table=\"S_SalesOrder\"") && hbm.contains("<property name=\"Street\" type=\"String\" column=\"Addr_Street\"/>"), hbm);
        } finally {
            db.execute("DROP TABLE IF EXISTS `S_SalesOrder`");
        }
        // syncEntitys regenerates every form, CustomerForm's mxml included.
        assertEquals("true", s.syncEntitys(EntityType.Form));
        assertTrue(new File(TargetProject.SERVER_PATH_JAVA + "layers/usr/forms/CustomerForm/Form_CustomerForm.mxml").isFile());
    }

    @Test
    void reordersColumnsToFieldOrder() throws Exception {
        File cols = new File(TestGOT.DIR, "cols");
        FileUtils.writeStringToFile(new File(cols, "SalesOrder.xml"), TABLE, UTF_8);
        // The field order is Code, then Addr's items City and Street, but the table starts as
        // Addr_Street, Code, Addr_City. One ALTER that moves Addr_Street after Addr_City is
        // enough, and it keeps the column's definition word for word.
        db.execute("CREATE TABLE `" + table() + "` (Addr_Street varchar(9) NOT NULL DEFAULT '', Code varchar(9), Addr_City varchar(9))");
        try {
            String sql = new String(s.synchronizeColumnOrder(cols.getPath()), UTF_8);
            assertEquals("ALTER TABLE `" + table() + "` MODIFY COLUMN `Addr_Street` varchar(9) NOT NULL DEFAULT '' AFTER `Addr_City`;\n", sql);
            assertEquals(List.of("Code", "Addr_City", "Addr_Street"), db.getColumnNames(table()));
            // The insert of NULL shows that Code, which was not moved, kept its nullable
            // definition.
            db.execute("INSERT INTO `" + table() + "` (Code) VALUES (NULL)");
        } finally {
            db.execute("DROP TABLE IF EXISTS `" + table() + "`");
        }
    }

    @Test
    void reportsLoadStateAndReloads() throws Exception {
        // With no load errors safe mode is off. An unreadable menu file turns it on at reload and
        // is named in the errors.
        assertFalse(s.isSafeMode());
        assertEquals(List.of(), s.getErrors());
        lay("usr", "menus/Bad.xml", "<Menu");
        s.reloadGOT();
        assertTrue(s.isSafeMode());
        assertTrue(s.getErrors().toString().contains("Bad.xml"));
    }

    @Test
    void keepsMenuOrderAndDesignDocsPerLayer() throws Exception {
        assertEquals(List.of(), s.getMenuOrder());
        // The sys file gives x until saveMenuOrder writes a usr file, whose order is then
        // returned.
        lay("sys", "MenuOrder.xml", "<MenuOrder><Menu>x</Menu></MenuOrder>");
        assertEquals(List.of("x"), s.getMenuOrder());
        s.saveMenuOrder(List.of("a", "b"));
        assertTrue(got("usr", "MenuOrder.xml").isFile());
        assertEquals(List.of("a", "b"), s.getMenuOrder());

        assertNull(s.getDesignDoc("M", "req"));
        // The sys document is returned until a usr one is written, and the usr text is then read
        // in its place.
        s.setDesignDoc("M", "req", "低", "sys");
        assertEquals("低", s.getDesignDoc("M", "req"));
        s.setDesignDoc("M", "req", "高", "usr");
        assertEquals("高", FileUtils.readFileToString(got("usr", "designdocs/M/req.txt"), UTF_8));
        assertEquals("高", s.getDesignDoc("M", "req"));
    }

    @Test
    void exportsDeletesAndImportsAModule() throws Exception {
        lay("sys", "datadictionary/datatypes/SysNote.xml", SYS);
        lay("usr", "datadictionary/tables/SalesOrder.xml", TABLE.replace("20000002", "20000008"));
        lay("usr", "menus/SalesModule.xml", MENU);
        lay("usr", "forms/OrderForm8.xml", String.format(FORM, 8, 9));
        lay("usr", "forms/OrderForm9.xml", String.format(FORM, 9, 8));
        s.reloadGOT();
        File dir = new File(TestGOT.DIR, "Project/Server/designer/tmp/modules");
        // The export lists dependencies before dependents: SysNote, Name and Address used by the
        // table, then SalesOrder, both forms and the menu last. The two forms that refer to each
        // other are both exported.
        s.exportModule("SalesModule");
        List<String> names = ((List<?>) DocumentHelper.parseText(FileUtils.readFileToString(new File(dir, "SalesModule.xml"), UTF_8)).getRootElement().elements())
                .stream().map(e -> ((Element) e).attributeValue("name")).collect(Collectors.toList());
        assertEquals(List.of("SysNote", "Name", "Address", "SalesOrder", "OrderForm9", "OrderForm8", "SalesModule"), names);
        // Addr expands to its component columns and the unknown Nope is left out. The script
        // copies rows from the same table in the test schema.
        s.exportDataTransferScript("SalesModule", "Code, Addr, Nope");
        String t = "`" + table() + "`", cols = "`Code`, `Addr_City`, `Addr_Street`", sql = FileUtils.readFileToString(new File(dir, "SalesModule.sql"), UTF_8);
        assertEquals("INSERT INTO " + t + " (" + cols + ") SELECT " + cols + " FROM `test`." + t + ";\n", sql);
        // Address's nextInnerId is raised to 4 before the delete. After the import it is still 4,
        // so importing does not overwrite the data types that were kept with their exported
        // versions.
        assertEquals("true", s.updateEntityAlone(gm.getEntity("20000001").asXML().replace("nextInnerId=\"3\"", "nextInnerId=\"4\"")));
        try {
            // Deleting the module removes the menu and the table but keeps the shared data types
            // SysNote and Address.
            s.deleteModule("SalesModule");
            assertNull(gm.getEntity("50000009"));
            assertNull(gm.getEntity("30000009"));
            assertNotNull(gm.getEntity("20000008"));
            assertNotNull(gm.getEntity("20000001"));
            s.importModule("SalesModule");
            assertNotNull(gm.getEntity("50000009"));
            assertTrue(s.getNodeRef("Table", "30000009", null).contains("SalesModule") && got("usr", "menus/SalesModule.xml").isFile());
            // After the import each form again appears as a referrer of the other.
            assertTrue(s.getNodeRef("Form", "40000008", null).contains("OrderForm9") && s.getNodeRef("Form", "40000009", null).contains("OrderForm8"));
            assertEquals("4", gm.getEntity("20000001").attributeValue("nextInnerId"));
            // The exported script must run without error once the module is back.
            db.execute(sql);
        } finally {
            db.execute("DROP TABLE IF EXISTS `" + table() + "`");
        }
    }

    @Test
    void comparesNodesById() throws Exception {
        XMLParser parser = new XMLParser();
        // Nodes are matched by id, whatever the order of nodes or attributes. 1 is only on the
        // left, 3 only on the right, 2 changed because a differs, and 4 is unchanged although its
        // attributes are reordered.
        EntityResult r = s.compareEntity(
                parser.parserEntity(DocumentHelper.parseText("<Table id=\"9\"><F id=\"1\"/><F id=\"2\" a=\"1\" b=\"2\"/><F id=\"4\" b=\"2\" a=\"1\"/></Table>").getRootElement()),
                parser.parserEntity(DocumentHelper.parseText("<Table id=\"9\"><F id=\"2\" a=\"0\" b=\"2\"/><F a=\"1\" b=\"2\" id=\"4\"/><F id=\"3\"/></Table>").getRootElement()));
        assertEquals(List.of("1"), ids(r.getOnlyLeft()));
        assertEquals(List.of("3"), ids(r.getOnlyRight()));
        assertEquals(List.of("2"), ids(r.getChanged()));
    }

    static List<String> ids(List<Node> nodes) {
        return nodes.stream().map(Node::getId).collect(Collectors.toList());
    }
}
