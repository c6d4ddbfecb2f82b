/*
 * Implements DatabaseService and declares no members of its own.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.DatabaseService;

public class DatabaseServiceImpl implements DatabaseService {
}
