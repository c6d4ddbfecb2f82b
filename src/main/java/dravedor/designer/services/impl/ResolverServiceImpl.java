/*
 * Implements ResolverService and declares no members of its own.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.ResolverService;

public class ResolverServiceImpl implements ResolverService {
}
