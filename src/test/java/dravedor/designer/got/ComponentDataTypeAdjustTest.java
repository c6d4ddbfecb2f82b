/*
 * Tests the static ComponentDataTypeAdjust operations, which carry an edit of the Address
 * component data type into the Customer table, the CustomerForm entity and the database columns.
 * Each test rewrites the Address definition on disk with edit, which reloads the GOTManager
 * entities. It then calls one adjust operation and checks form field and item names or column
 * lists. start rebuilds the Customer table from entity 30000001 so every test begins with the same
 * three columns, and drop removes Customer and S_Box afterwards.
 */
package dravedor.designer.got;

import static dravedor.designer.got.ComponentDataTypeAdjust.*;
import static dravedor.erp.framework.core.ObjectContainer.getInstance;
import static org.junit.jupiter.api.Assertions.*;

import dravedor.designer.TestGOT;
import dravedor.designer.utils.*;
import info.dravedor.got.database.Database;
import java.io.File;
import java.util.*;
import org.apache.commons.io.FileUtils;
import org.dom4j.Element;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;

class ComponentDataTypeAdjustTest {
	/**
	 * FIELDS matches every FormDataSourceField of the form, while ITEMS matches only FormItems
	 * nested directly in another FormItem, such as AddrGroup_City inside AddrGroup.
	 */
	static final String ADDRESS = "datadictionary/datatypes/Address.xml", FIELDS = "//FormDataSourceField", ITEMS = "//FormItem/FormItem";
	Database db;

	@BeforeEach
	void start() throws Exception {
		TestGOT.start();
		db = getInstance(Database.class);
		// Dropping first makes synchronizeTable create the table fresh, so a column order left by
		// an earlier test cannot leak in; the assertion below pins the starting order.
		db.execute("DROP TABLE IF EXISTS `Customer`, `S_Box`");
		DatabaseHelper.synchronizeTable(GOTHelper.getTable("30000001"));
		assertEquals(List.of("Code", "Addr_City", "Addr_Street"), db.getColumnNames("Customer"));
	}

	@AfterEach
	void drop() {
		db.execute("DROP TABLE IF EXISTS `Customer`, `S_Box`");
	}

	/**
	 * The pairs are regex and replacement pairs applied in order with replaceFirst, so only the
	 * first match of each pattern changes and metacharacters in a pattern count. Reinitializing
	 * GOTManager afterwards makes the in-memory entities match the rewritten file.
	 */
	static void edit(String path, String... pairs) throws Exception {
		File file = new File(TestGOT.gotDir("usr"), path);
		String text = FileUtils.readFileToString(file, "UTF-8");
		for (int i = 0; i < pairs.length; i += 2) {
			text = text.replaceFirst(pairs[i], pairs[i + 1]);
		}
		FileUtils.writeStringToFile(file, text, "UTF-8");
		getInstance(GOTManager.class).initialize();
	}

	@SuppressWarnings("unchecked")
	static List<String> form(String xpath, String... property) {
		var names = new ArrayList<String>();
		for (Element e : (List<Element>) getInstance(GOTManager.class).getEntity("40000001").selectNodes(xpath)) {
			names.add(property.length == 0 ? e.attributeValue("name") : GOTHelper.getPropertyValue(e, property[0]));
		}
		return names;
	}

	@Test
	void addsItem() throws Exception {
		// Inserts a third array item named Zip, with id 3, just before the closing DataTypeArray
		// tag.
		edit(ADDRESS, "</DataTypeArray>", "<DataTypeArrayItem id='3' name='Zip'><Properties><Property refentityid='20000002'>"
				+ "<Name>RefDataType</Name></Property></Properties></DataTypeArrayItem></DataTypeArray>");
		addItem("20000001", "3");
		assertEquals(List.of("Code", "Addr", "Addr.City", "Addr.Street", "Addr.Zip"), form(FIELDS));
		assertEquals(List.of("AddrGroup_City", "AddrGroup_Street", "AddrGroup_Zip", "HomeGroup_City", "HomeGroup_Street", "HomeGroup_Zip"), form(ITEMS));
	}

	@Test
	void renames() throws Exception {
		// replaceFirst renames only the first occurrence of Address in the file.
		edit(ADDRESS, "Address", "Location");
		rename("20000001");
		assertEquals(List.of("Location"), form("//FormItem[@name='HomeGroup']", "Component"));
	}

	@Test
	void renamesItem() throws Exception {
		edit(ADDRESS, "Street", "Road");
		renameItem("20000001", "2", "Street");
		assertEquals(List.of("Code", "Addr", "Addr.City", "Addr.Road"), form(FIELDS));
		assertEquals(List.of("AddrGroup_City", "AddrGroup_Road", "HomeGroup_City", "HomeGroup_Road"), form(ITEMS));
		assertEquals("Addr.Road", form(ITEMS, "Extends").get(1));
		// After the item rename, Customer keeps only Code and Addr_City, so neither Addr_Street
		// nor an Addr_Road column is left in the table.
		assertEquals(List.of("Code", "Addr_City"), db.getColumnNames("Customer"));
	}

	@Test
	void reordersItems() throws Exception {
		// Copies the Customer definition into the app layer. The relative path used by edit below
		// leads from the usr directory to that copy, where the id, name and the None value are
		// rewritten so that a second table, S_Box, carries the same Address field.
		FileUtils.copyFile(new File(TestGOT.gotDir("usr"), "datadictionary/tables/Customer.xml"), new File(TestGOT.gotDir("app"), "S/got/Box.xml"));
		edit("../app/S/got/Box.xml", "30000001", "S.1", "Customer", "S.Box", "None", "Identity");
		DatabaseHelper.synchronizeTable(GOTHelper.getTableByName("S.Box"));
		// Three pairs swap the two items. "1" name="City becomes X, then "2" name="Street becomes
		// "1" name="City, then X becomes "2" name="Street. The array now lists Street (id 2)
		// before City (id 1), and each id keeps its name.
		edit(ADDRESS, "\"1\" name=\"City", "X", "\"2\" name=\"Street", "\"1\" name=\"City", "X", "\"2\" name=\"Street");
		changeItemOrder("20000001");
		changeItemOrder("20000001"); // the order is unchanged now: nothing moves
		// Both tables that carry the Address component get their columns reordered to the new item
		// order.
		assertEquals(List.of("Code", "Addr_Street", "Addr_City"), db.getColumnNames("Customer"));
		assertEquals(List.of("Code", "Addr_Street", "Addr_City"), db.getColumnNames("S_Box"));
		assertEquals(List.of("Code", "Addr", "Addr.Street", "Addr.City"), form(FIELDS));
		assertEquals(List.of("AddrGroup_Street", "AddrGroup_City", "HomeGroup_Street", "HomeGroup_City"), form(ITEMS));
	}

	@Test
	void missingDataTypeThrows() {
		// Each of the four operations is called with the unknown id 9, and each must throw a
		// RuntimeException whose message names that id.
		for (Executable call : List.<Executable>of(() -> addItem("9", "1"), () -> rename("9"), () -> renameItem("9", "1", "a"), () -> changeItemOrder("9"))) {
			assertEquals("DataType【@id=9】不存在", assertThrows(RuntimeException.class, call).getMessage());
		}
	}
}
