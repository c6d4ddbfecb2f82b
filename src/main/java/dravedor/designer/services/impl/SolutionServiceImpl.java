/*
 * Implements SolutionService and declares no members of its own.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.SolutionService;

public class SolutionServiceImpl implements SolutionService {
}
