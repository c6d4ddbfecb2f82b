package dravedor.designer.utils;

import java.net.URL;
import java.util.Map;

/**
 * PLACEHOLDER (issue 4).
 */
public final class XMLHelper {
	private XMLHelper() {
	}

	public static void transform(URL xslt, URL xml, String outFile, Map<String, Object> params) {
		throw new UnsupportedOperationException("issue 4");
	}
}
