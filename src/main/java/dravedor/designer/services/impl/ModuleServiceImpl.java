/*
 * Implements ModuleService and declares no members of its own.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.ModuleService;

public class ModuleServiceImpl implements ModuleService {
}
