/*
 * Implements SVNService and declares no members of its own.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.SVNService;

public class SVNServiceImpl implements SVNService {
}
