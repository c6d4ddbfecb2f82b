/*
 * Tests CodeService calls that send method queries and edits to an IDE listening on the port named
 * by the PORT system property. ide picks a free port once and starts IdeStandIn there. Each test
 * reloads the GOT with an extra app-layer table, sol.Orders, and clears the requests that
 * IdeStandIn records. One test targets the running listener and checks both the answers and the
 * recorded requests. The other targets an unused port and checks that every call still returns
 * empty lists or true and that nothing is recorded.
 */
package dravedor.designer.services;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;
import static org.junit.jupiter.api.Assertions.*;

import dravedor.designer.TestGOT;
import dravedor.designer.got.GOTManager;
import info.dravedor.ide.IdeStandIn;
import java.io.File;
import java.net.ServerSocket;
import java.util.*;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.*;

class CodeServiceTest {
	static final String PORT = "dravedor.rmi.port", FORM = "dravedor.erp.layers.usr.forms.CustomerForm.";
	static String idePort;
	CodeService code;

	/**
	 * Binding port 0 lets the system pick a free port. The socket closes when the try block ends,
	 * so the port is only likely to stay free.
	 */
	static String freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return String.valueOf(socket.getLocalPort());
		}
	}

	@BeforeAll
	static void ide() throws Exception {
		System.setProperty(PORT, idePort = freePort());
		IdeStandIn.start();
	}

	@BeforeEach
	void start() throws Exception {
		TestGOT.start();
		FileUtils.writeStringToFile(new File(TestGOT.gotDir("app"), "sol/got/sol.Orders.xml"),
				"<Table id='sol.1' name='sol.Orders' modifiedLayer='app'/>", "UTF-8");
		getInstance(GOTManager.class).initialize();
		code = getInstance(CodeService.class);
		IdeStandIn.requests.clear();
	}

	@Test
	void codeOperationsReachTheIde() throws Exception {
		// The property is reset here because nothingListening may have run first and pointed it at
		// an unused port.
		System.setProperty(PORT, idePort);
		// parameterTypes joins the parameter types with @ and is empty when there are none.
		// Comparing as sets ignores the order in which the IDE lists methods.
		assertEquals(Set.of(Map.of("name", "save", "modifier", "public", "parameterTypes", "int@String"),
				Map.of("name", "check", "modifier", "protected", "parameterTypes", "")), new HashSet<>((List<?>) code.getMethodsImplemented("sol.1", "Orders")));
		List<?> overridable = (List<?>) code.getMethodsCanbeOverride("sol.1", "Orders");
		assertTrue(overridable.contains(Map.of("name", "equals", "modifier", "public", "parameterTypes", "Object")));
		assertTrue(overridable.contains(Map.of("name", "clone", "modifier", "protected", "parameterTypes", "")));
		// Ids resolve to class names: 30000001 to the usr Customer table class, app-layer sol.1 to
		// sol.layers.app.tables.Orders, and the -Form and -FormDataSource-1 suffixes to the form
		// class and its data source class. A parameter string such as int@String becomes [int,
		// String], "" becomes [], and addMethod opens the class with no method, shown as null
		// null.
		assertTrue(code.addMethod("30000001") && code.editMethod("sol.1", "save", "int@String")
				&& code.overrideMethod("40000001-Form", "init", "Node", "int") && code.deleteMethod("40000001-FormDataSource-1", "check", ""));
		assertEquals(List.of("open dravedor.erp.layers.usr.tables.Customer null null",
				"open sol.layers.app.tables.Orders save [int, String]",
				"override " + FORM + "Form_CustomerForm Node init [int]",
				"delete " + FORM + "datasource.Form_CustomerForm_DataSource_Customer check []"), IdeStandIn.requests);
	}

	@Test
	void nothingListening() throws Exception {
		System.setProperty(PORT, freePort());
		// With nothing listening, the queries give empty lists and the edit calls still report
		// true.
		assertEquals(List.of(), code.getMethodsImplemented("sol.1", "Orders"));
		assertEquals(List.of(), code.getMethodsCanbeOverride("sol.1", "Orders"));
		assertTrue(code.addMethod("30000001") && code.editMethod("sol.1", "save", "int")
				&& code.overrideMethod("40000001-Form", "init", "Node", "") && code.deleteMethod("30000001", "m", null));
		assertTrue(IdeStandIn.requests.isEmpty());
	}
}
