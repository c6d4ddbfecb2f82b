/*
 * Tests GOTHelper lookups and the RefGOT index, which links each entity and its inner nodes to the
 * elements that point at them through refentityid and refinnerid properties. Each test reloads the
 * test GOT, so the index starts from the entities on disk. The tests query references, then change
 * entities through updateEntity, removeEntity, addEntity and removeNotExistInner and check that
 * the index follows. They also check that class, map and query entities written to disk show up in
 * GOTService reference reports, and how bad references are reported when an entity is added.
 */
package dravedor.designer.got.ref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravedor.designer.TestGOT;
import dravedor.designer.got.GOTManager;
import dravedor.designer.services.GOTService;
import dravedor.designer.utils.GOTHelper;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RefGOTTest {
    /**
     * table is Customer (30000001) and form is CustomerForm (40000001); the assertSame checks rely
     * on each lookup returning these same element instances.
     */
    private Element table, form;

    @BeforeEach
    void start() throws Exception {
        TestGOT.start();
        table = GOTHelper.getTable("30000001");
        form = GOTHelper.getForm("40000001");
    }

    @Test
    void gotHelperFindsEntitiesPropertiesAndComponentItems() {
        assertSame(table, GOTHelper.getTableByName("Customer"));
        assertSame(form, GOTHelper.getFormByName("CustomerForm"));
        Element address = GOTHelper.getDataType("20000001");
        assertEquals("Address", address.attributeValue("name"));
        Element codeField = (Element) table.selectSingleNode(".//TableField[@id='1']");
        assertEquals("20", GOTHelper.getPropertyValue(codeField, "StringSize"));
        // A property that is present but empty yields "", while a missing property yields null, so
        // callers can tell the two apart.
        assertEquals("", GOTHelper.getPropertyValue(address, "Extends"));
        assertNull(GOTHelper.getPropertyValue(codeField, "Missing"));
        Element extendsProperty = GOTHelper.getProperty(codeField, "Extends");
        // The path is an XPath relative to the entity root. It finds the owning node by id, then
        // the Property whose Name text matches, then steps up with /.. to the Property element
        // itself; the next line checks that it resolves back to the same element.
        assertEquals(".//TableField[@id='1']/Properties/Property/Name[text()='Extends']/..", GOTHelper.getPropertyPath(extendsProperty));
        assertSame(extendsProperty, table.selectSingleNode(GOTHelper.getPropertyPath(extendsProperty)));
        // Address has an empty Extends, so it is its own root data type.
        assertSame(address, GOTHelper.getRootDataType(address));
        List<Element> items = GOTHelper.getComponentArrayItems("20000001");
        assertEquals("City", items.get(0).attributeValue("name"));
        assertEquals("Street", items.get(1).attributeValue("name"));
        // 20000002 has no component array, so the result is null rather than an empty list.
        assertNull(GOTHelper.getComponentArrayItems("20000002"));
    }

    @Test
    void indexHoldsDirectAndInnerReferencesAndFollowsEdits() throws Exception {
        Element addrExtends = GOTHelper.getProperty((Element) table.selectSingleNode(".//TableField[@id='2']"), "Extends");
        RefEntity address = RefGOT.getRefEntity("20000001");
        assertTrue(address.getRefElements().contains(addrExtends));
        RefInner addrField = RefGOT.getRefEntity("30000001").getRefInner("2");
        assertEquals("Addr", addrField.getElement().attributeValue("name"));
        // The inner entry for field 2 (Addr) holds six referring elements.
        assertEquals(6, addrField.getRefElements().size());
        // ifRefExists is true only while some element refers to the entity: the form refers to
        // Customer, and nothing refers to the form.
        assertTrue(RefGOT.ifRefExists("30000001"));
        assertFalse(RefGOT.ifRefExists("40000001"));

        // A changed form that no longer points at the Code field: its inner reference empties.
        GOTManager gotManager = ObjectContainer.getInstance(GOTManager.class);
        // A copy is changed so that updateEntity can compare the new version against the untouched
        // loaded form. The manager is given the changed copy before the index is updated.
        Element changed = form.createCopy();
        changed.selectSingleNode(".//FormDataSourceField[@id='2']").detach();
        gotManager.putEntity(changed, gotManager.getEntityFile("40000001"));
        RefGOT.updateEntity(changed, form);
        assertTrue(RefGOT.getRefEntity("30000001").getRefInner("1").getRefElements().isEmpty());

        // Removing the form takes its references out of the index, which leaves Customer with no
        // referrer; adding the form back restores them.
        RefGOT.removeEntity(changed);
        assertFalse(RefGOT.ifRefExists("30000001"));
        RefGOT.addEntity(changed);
        assertTrue(RefGOT.ifRefExists("30000001"));

        // print dumps the index to a file and returns its path relative to Project/Server; the
        // dump contains a refEntity element per referenced entity.
        String path = RefGOT.print();
        File dump = new File(TestGOT.DIR, "Project/Server/" + path);
        assertTrue(path.startsWith("designer/tmp/refgots/RefGOT_") && dump.isFile(), path);
        assertTrue(FileUtils.readFileToString(dump, "UTF-8").contains("<refEntity entityId=\"20000001\">"));

        // The table loses its Addr field: the inner entry for it goes.
        table.selectSingleNode(".//TableField[@id='2']").detach();
        // removeNotExistInner drops the inner entries of the given entity whose nodes no longer
        // exist in it.
        RefGOT.removeNotExistInner(table);
        assertNull(RefGOT.getRefEntity("30000001").getRefInner("2"));


    }

    @Test
    void classMapAndQueryReferencesAreListedAndKeptFromTheStart() throws Exception {
        GOTService s = ObjectContainer.getInstance(GOTService.class);
        // For each path an entity of that type is written whose Field extends 20000002 and points
        // at Customer field 1. The id is 6 followed by the offset of the path in types, so the ids
        // are 60, 614 and 638, and the element and name come from the last path segment.
        String q = "", types = "classes/Class datadictionary/maps/Map queries/Query";
        for (String t : types.split(" ")) {
            q = String.format("<%s id='6%d' name='%1$s' createdLayer='usr'><Fields><Field id='1' name='F'><Properties><Property refentityid='20000002'><Name>Extends</Name>"
                    + "<Value>Name</Value></Property><Property refentityid='30000001' refinnerid='1'><Name>Field</Name><Value>Code</Value></Property></Properties></Field></Fields></%1$s>", t.substring(t.lastIndexOf('/') + 1), types.indexOf(t));
            FileUtils.writeStringToFile(new File(TestGOT.gotDir("usr"), t + ".xml"), q, "UTF-8");
        }
        ObjectContainer.getInstance(GOTManager.class).initialize();
        // The three reports are joined, and each of Class, Map and Query must appear three times
        // across them.
        String refs = s.getNodeRef("DataType", "20000002", null) + s.getNodeExtends("DataType", "20000002", "") + s.getNodeRef("Table", "30000001", "1");
        for (String t : List.of("Class", "Map", "Query")) {
            assertEquals(3, refs.split("entityName=\"" + t + "\"").length - 1, refs);
            // Each of the three new entities refers to Customer.Code, so each must be named when
            // deleting that field is validated.
            assertTrue(s.validateDeleteTableField("Customer", "Code").contains(t));
        }
        assertTrue(new File(TestGOT.DIR, "Project/Server/" + s.printRefGOT()).isFile());
        // q still holds the last XML written, the Query entity. Updating and then deleting it must
        // take Query off the referrers of Customer.Code.
        assertEquals("true", s.updateEntityAlone(q));
        assertEquals("true", s.deleteEntity(q));
        assertFalse(s.validateDeleteTableField("Customer", "Code").contains("Query"));
    }

    @Test
    void referenceErrorsAreCollectedAtStartButThrownOnEdit() throws Exception {
        // Loading the test GOT recorded no reference errors.
        assertTrue(RefGOT.refErrorNodes.isEmpty());
        Element menu = DocumentHelper.parseText("<Menu id=\"50000001\" name=\"M\"><MenuItems><MenuItem id=\"1\" name=\"I\"><Properties>"
                + "<Property refentityid=\"99999999\"><Name>MenuItem</Name><Value>I</Value></Property></Properties></MenuItem></MenuItems></Menu>").getRootElement();
        // The menu is registered with the manager, but its property targets 99999999, which exists
        // nowhere. addEntity throws, and the message names the property, the owner item and the
        // target id.
        ObjectContainer.getInstance(GOTManager.class).putEntity(menu, new File(TestGOT.gotDir("usr"), "menus/M.xml"));
        RuntimeException error = assertThrows(RuntimeException.class, () -> RefGOT.addEntity(menu));
        assertEquals("addRef error: MenuItem,I,99999999", error.getMessage());
        // A second registration of the same property is a duplicate.
        Element badInner = DocumentHelper.parseText("<Menu id=\"50000002\" name=\"N\"><MenuItems><MenuItem id=\"1\" name=\"J\"><Properties>"
                + "<Property refentityid=\"30000001\" refinnerid=\"77\"><Name>Field</Name><Value>X</Value></Property></Properties></MenuItem></MenuItems></Menu>").getRootElement();
        // Customer exists but has no inner node 77, so the inner lookup fails. The message also
        // carries the inner id.
        error = assertThrows(RuntimeException.class, () -> RefGOT.addEntity(badInner));
        assertEquals("addRef Inner error: MenuItem,J,30000001,77", error.getMessage());
    }
}
