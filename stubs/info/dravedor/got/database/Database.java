/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package info.dravedor.got.database;

import dravedor.erp.framework.exception.ERPException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** The designer's database over JDBC; tables matching an ignore pattern are left alone. */
public class Database {
    private final String url, username, password;
    private final String[] ignoreRegexs;

    Database(String url, String username, String password, String[] ignoreRegexs) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.ignoreRegexs = ignoreRegexs == null ? new String[0] : ignoreRegexs;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, username, password);
    }

    public boolean isIgnored(String tableName) {
        for (String regex : ignoreRegexs) {
            if (tableName.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    public void execute(String sql) {
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new ERPException("执行SQL失败：" + sql, e);
        }
    }

    public boolean tableExists(String tableName) {
        try (Connection connection = getConnection();
             ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), null, tableName, new String[] { "TABLE" })) {
            return tables.next();
        } catch (SQLException e) {
            throw new ERPException("读取数据库表失败：" + tableName, e);
        }
    }

    /** The table's column names in their order. */
    public List<String> getColumnNames(String tableName) {
        List<String> names = new ArrayList<>();
        try (Connection connection = getConnection();
             ResultSet columns = connection.getMetaData().getColumns(connection.getCatalog(), null, tableName, null)) {
            while (columns.next()) {
                names.add(columns.getString("COLUMN_NAME"));
            }
        } catch (SQLException e) {
            throw new ERPException("读取数据库列失败：" + tableName, e);
        }
        return names;
    }

    public void dropColumn(String tableName, String columnName) {
        if (!isIgnored(tableName) && getColumnNames(tableName).contains(columnName)) {
            execute("ALTER TABLE `" + tableName + "` DROP COLUMN `" + columnName + "`");
        }
    }
}
