/*
 * Implements KettleService and declares no members of its own.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.KettleService;

public class KettleServiceImpl implements KettleService {
}
