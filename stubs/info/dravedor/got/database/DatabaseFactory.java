/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package info.dravedor.got.database;

public final class DatabaseFactory {
    private DatabaseFactory() {
    }

    public static Database createDatabase(String url, String username, String password, String[] ignoreRegexs) {
        return new Database(url, username, password, ignoreRegexs);
    }
}
