/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.gotmodel.core;

/** The GOT's entity types; an entity file's root element carries the name. */
public enum EntityType {
    Enum, DataType, Table, Map, Query, Class, Form, MenuItem, Menu, Report
}
