/*
 * A public class whose save and check methods do nothing.
 */
package sol.layers.app.tables;

public class Orders {
    public void save(int count, String note) {
    }

    protected void check() {
    }
}
