package dravedor.designer.utils;

import dravedor.erp.framework.core.ObjectContainer;

import info.dravedor.got.database.Database;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Keeps a Table entity's database table in step with its fields.
 */
public final class DatabaseHelper {
	private DatabaseHelper() {
	}

	/**
	 * Creates the table, or adds the columns it misses. A Component field gives one column
	 * "&lt;field&gt;_&lt;item&gt;" per DataTypeArrayItem, typed by the item's RefDataType; a field of a
	 * type with no column type gets no column.
	 */
	@SuppressWarnings("unchecked")
	public static void synchronizeTable(Element table) {
		Database database = ObjectContainer.getInstance(Database.class);
		String tableName = getTableName(table.attributeValue("name"));
		if (database.isIgnored(tableName)) {
			return;
		}
		List<String> names = new ArrayList<String>();
		List<String> columns = new ArrayList<String>();
		for (Element field : (List<Element>) table.selectNodes("TableFields/TableField")) {
			if ("Component".equals(field.attributeValue("type"))) {
				String componentId = GOTHelper.getProperty(field, "Extends").attributeValue("refentityid");
				for (Element item : GOTHelper.getComponentArrayItems(componentId)) {
					Element dataType = GOTHelper.getDataType(GOTHelper.getProperty(item, "RefDataType").attributeValue("refentityid"));
					addColumn(names, columns, field.attributeValue("name") + "_" + item.attributeValue("name"), dataType);
				}
			} else {
				addColumn(names, columns, field.attributeValue("name"), field);
			}
		}
		if (!database.tableExists(tableName)) {
			database.execute("CREATE TABLE `" + tableName + "` (" + String.join(", ", columns) + ")");
			return;
		}
		List<String> existing = database.getColumnNames(tableName);
		for (int i = 0; i < names.size(); i++) {
			if (!existing.contains(names.get(i))) {
				database.execute("ALTER TABLE `" + tableName + "` ADD COLUMN " + columns.get(i));
			}
		}
	}

	/**
	 * Column type and NOT NULL default of a field or DataType, as ComponentDataTypeAdjust maps them.
	 */
	private static void addColumn(List<String> names, List<String> columns, String name, Element typed) {
		String type = typed.attributeValue("type"), dbType, value = "0";
		if ("String".equals(type)) {
			dbType = "varchar(" + GOTHelper.getPropertyValue(typed, "StringSize") + ")";
			value = "";
		} else if ("Boolean".equals(type)) {
			dbType = "tinyint(1)";
		} else if ("Long".equals(type)) {
			dbType = "bigint(20)";
		} else if ("Date".equals(type)) {
			dbType = "date";
			value = "1970-01-01";
		} else if ("Time".equals(type)) {
			dbType = "time";
			value = "00:00:00";
		} else if ("Decimal".equals(type)) {
			int decimals = Integer.parseInt(GOTHelper.getPropertyValue(typed, "NumOfDecimals"));
			dbType = "decimal(26," + decimals + ")";
			value = decimals == 0 ? "0" : "0." + "0".repeat(decimals);
		} else if ("Enum".equals(type)) {
			dbType = "int(11)";
		} else {
			return;
		}
		names.add(name);
		columns.add("`" + name + "` " + dbType + " NOT NULL DEFAULT '" + value + "'");
	}

	/**
	 * The columns of a TableField: its name, or for a Component field "&lt;field&gt;_&lt;item&gt;" for each item.
	 */
	public static List<String> getColumnNames(Element field) {
		List<String> names = new ArrayList<String>();
		if (!"Component".equals(field.attributeValue("type"))) {
			names.add(field.attributeValue("name"));
			return names;
		}
		for (Element item : GOTHelper.getComponentArrayItems(GOTHelper.getProperty(field, "Extends").attributeValue("refentityid"))) {
			names.add(field.attributeValue("name") + "_" + item.attributeValue("name"));
		}
		return names;
	}

	/**
	 * The database table of a Table entity: its name, a solution name's dots turned to "_".
	 */
	public static String getTableName(String entityName) {
		return entityName.replace('.', '_');
	}
}
