/*
 * Exercises GOTEntityManager over the TestGOT fixture plus tables written in setup. It covers name
 * and id parsing, the view, update and delete rules of plain layers, and the limits set by a
 * solution or extension edit scope. It also covers deletion and its effect on references and
 * database tables. Each test starts from a fresh fixture and a reinitialized GOTManager.
 */
package dravedor.designer.core;

import static dravedor.designer.got.EntityOperation.*;
import static dravedor.erp.framework.core.ObjectContainer.getInstance;
import static dravedor.erp.gotmodel.core.EntityType.*;
import static org.junit.jupiter.api.Assertions.*;

import dravedor.designer.TestGOT;
import dravedor.designer.got.*;
import dravedor.designer.got.ref.RefGOT;
import dravedor.erp.framework.exception.ERPException;
import info.dravedor.got.database.Database;
import java.io.File;
import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.*;

class GOTEntityManagerTest {
    GOTEntityManager m;
    DesignerContextSwitcher switcher;

    @BeforeEach
    void start() throws Exception {
        TestGOT.start();
        // Solutions S and T each get one table under app/<solution>/got. usr gets a final table
        // and a non-public one, and sys gets one plain table.
        File app = TestGOT.gotDir("app"), usr = TestGOT.gotDir("usr"), src = new File(TestGOT.DIR, "Project/Server/src/");
        table(new File(app, "S/got"), "S.1", "S.Order", "app", "");
        table(new File(app, "T/got"), "T.1", "T.Item", "app", "");
        table(usr, "50000001", "Locked", "usr", "final='true'");
        table(usr, "50000002", "Hidden", "usr", "public='false'");
        table(TestGOT.gotDir("sys"), "50000003", "Base", "sys", "");
        // Empty folders for T under the ext layer and for the source layers of S and T exist
        // before the GOT is read.
        new File(TestGOT.gotDir("ext"), "T").mkdirs();
        new File(src, "S/layers/app").mkdirs();
        new File(src, "T/layers/ext").mkdirs();
        // Reinitialized so the tables written above are loaded, since TestGOT.start read the GOT
        // before they existed.
        getInstance(GOTManager.class).initialize();
        m = getInstance(GOTEntityManager.class);
        switcher = getInstance(DesignerContextSwitcher.class);
    }

    /**
     * Writes a one-element Table file named after the entity. table(usr, "50000001", "Locked",
     * "usr", "final='true'") gives usr/Locked.xml with final='true' among its attributes.
     */
    static void table(File got, String id, String name, String layer, String attrs) throws Exception {
        FileUtils.writeStringToFile(new File(got, name + ".xml"),
                String.format("<Table id='%s' name='%s' createdLayer='%s' %s/>", id, name, layer, attrs), "UTF-8");
    }

    void refused(EntityOperation op, String name) {
        // The entity is looked up by name, and the operation must throw ERPException.
        assertThrows(ERPException.class, () -> m.getEntity(op, Table, name));
    }

    @Test
    void names() {
        assertEquals(Table, m.getEntityType("S.Order"));
        assertEquals("S.1", m.getEntityId(Table, "S.Order"));
        // A dotted id names its hosting solution, while a plain id like 30000001 has none. The
        // simple name and the simple id drop the "S." prefix.
        assertEquals("S", m.getEntityHostingSolution("S.1"));
        assertNull(m.getEntityHostingSolution("30000001"));
        assertEquals("Order", m.getEntitySimpleName("S.1"));
        assertEquals("Order", m.getEntitySimpleName("S.Order"));
        assertEquals("1", m.getEntitySimpleId("S.Order"));
        assertEquals("30000001", m.getEntitySimpleId("Customer"));
        assertTrue(m.isSolutionEntityId("S.1") && m.isSolutionEntityName("S.Order"));
        assertFalse(m.isSolutionEntityId("30000001") || m.isSolutionEntityName("Customer"));
    }

    @Test
    void plainLayerRules() throws Exception {
        assertEquals("Customer", m.getEntity(Update, Table, "30000001").getElement().attributeValue("name"));
        assertNotNull(m.getEntity(Create, Table, DocumentHelper.parseText("<Table id='9' name='New' createdLayer='usr'/>")));
        // final='true' still allows View but refuses Update and Delete, while public='false'
        // allows Update but refuses View.
        assertNotNull(m.getEntity(View, Table, "Locked"));
        refused(Update, "Locked");
        refused(Delete, "Locked");
        assertNotNull(m.getEntity(Update, Table, "Hidden"));
        refused(View, "Hidden");
        // Base, created in sys, can be viewed but not updated from the default scope.
        assertNotNull(m.getEntity(View, Table, "Base"));
        refused(Update, "Base"); // level 6 rule
        refused(View, "Missing");
    }

    @Test
    void solutionAndExtensionScopes() {
        switcher.switchEditSolution("S", "u");
        // In solution S only S's entities are editable; the plain Customer and solution T's T.Item
        // are refused.
        assertTrue(m.getEntity(Update, Table, "S.Order").isSolutionEntity());
        refused(Update, "Customer");
        refused(Update, "T.Item");
        switcher.switchEditExtension("T", "u");
        // In extension T, T's entities open by id, while Customer and solution S's S.Order are
        // refused.
        assertEquals("T", m.getEntity(Update, Table, "T.1").getSolution());
        refused(Delete, "Customer");
        refused(Update, "S.Order");
    }

    @Test
    void delete() {
        var db = getInstance(Database.class);
        // A real S_Order table lets the solution delete below show that the entity's database
        // table is dropped.
        db.execute("CREATE TABLE IF NOT EXISTS `S_Order` (a int)");
        var customer = m.getEntity(Delete, Table, "Customer");
        var file = new File(TestGOT.gotDir("usr"), "datadictionary/tables/Customer.xml");
        // The reference list of entity 20000001 is taken before deleting and read again
        // afterwards, so it must be updated in place; forcing the delete removes one entry.
        var refs = RefGOT.getRefEntity("20000001").getRefElements();
        int n = refs.size();
        // An unforced delete of Customer returns an <Error> string and leaves its file. Forcing
        // returns "true" and removes both the file and the entity from GOTManager.
        assertTrue(customer.delete(false).startsWith("<Error>"));
        assertTrue(file.exists());
        assertEquals("true", customer.delete(true));
        assertFalse(file.exists());
        assertNull(getInstance(GOTManager.class).getEntity("30000001"));
        assertEquals(n - 1, refs.size());
        switcher.switchEditSolution("S", "u");
        // In scope S, S.Order's unforced delete succeeds and drops S_Order, whose name is the
        // entity name with the dot replaced.
        assertEquals("true", m.getEntity(Delete, Table, "S.Order").delete(false));
        assertFalse(db.tableExists("S_Order"));
    }
}
