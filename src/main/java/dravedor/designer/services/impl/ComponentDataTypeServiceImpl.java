/*
 * Implements ComponentDataTypeService and declares no members of its own.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.ComponentDataTypeService;

public class ComponentDataTypeServiceImpl implements ComponentDataTypeService {
}
