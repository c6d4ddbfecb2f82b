/*
 * Resolves three absolute directory paths, each ending in a slash, once at class initialization:
 * the server project under the Dravedor directory, the GOT directory of the current layer, and
 * dravedor/erp/ under the layers' source root. SERVER_PATH_XML keeps whichever layer was current
 * at that moment.
 */
package dravedor.designer.utils;

import dravedor.erp.framework.core.FrameworkEnvironment;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;

public final class TargetProject {

	public static final String SERVER_PATH;
	public static final String SERVER_PATH_XML;
	public static final String SERVER_PATH_JAVA;

	static {
		SERVER_PATH = new File(FrameworkEnvironment.getDravedorDir(), "Project/Server/DravedorERP/").getAbsolutePath() + "/";
		SERVER_PATH_XML = ObjectContainer.getInstance(LayerLocator.class)
				.getLayerGOTDir(ObjectContainer.getInstance(LayerDefinationManager.class).getCurrentLayer().getLayerName())
				.getAbsolutePath() + "/";
		SERVER_PATH_JAVA = ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot().getAbsolutePath() + "/dravedor/erp/";
	}
}
