/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package info.dravedor.got.datadictionary;

/** Registered by the designer; no member is called. */
public interface Datadictionary {
}
