package dravedor.designer.utils;

import org.dom4j.Element;

/**
 * PLACEHOLDER (issue 3): keeps a Table entity's database table in step with its fields.
 */
public final class DatabaseHelper {
	private DatabaseHelper() {
	}

	public static void synchronizeTable(Element table) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static String getTableName(String entityName) {
		throw new UnsupportedOperationException("issue 3");
	}
}
