/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.gotmodel.core;

/** Registered by the designer; no member is called. */
public interface GOTLocator {
}
