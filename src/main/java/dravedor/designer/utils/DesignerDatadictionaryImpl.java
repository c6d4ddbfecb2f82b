/*
 * Implements Datadictionary and declares no members of its own.
 */
package dravedor.designer.utils;

import info.dravedor.got.datadictionary.Datadictionary;

public class DesignerDatadictionaryImpl implements Datadictionary {
}
