/*
 * A static helper whose one method compiles an XSLT stylesheet with Saxon, sets each map entry as
 * a stylesheet parameter, and writes the transformed XML to a file.
 */
package dravedor.designer.utils;

import dravedor.erp.framework.exception.ERPException;

import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Runs an XSLT stylesheet (Saxon) over an XML document, with parameters, into a file.
 */
public final class XMLHelper {
	private XMLHelper() {
	}

	public static void transform(URL xslt, URL xml, String outFile, Map<String, Object> params) {
		File out = new File(outFile);
		// getAbsoluteFile gives a bare name like "out.xml" a parent folder, so creating missing
		// folders never meets a null parent.
		out.getAbsoluteFile().getParentFile().mkdirs();
		try {
			// Saxon is requested by class name, so a classpath without it fails here instead of
			// falling back to another processor.
			Transformer transformer = TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl", null)
					.newTransformer(new StreamSource(xslt.toString()));
			for (Map.Entry<String, Object> param : params.entrySet()) {
				transformer.setParameter(param.getKey(), param.getValue());
			}
			transformer.transform(new StreamSource(xml.toString()), new StreamResult(out));
		} catch (TransformerException e) {
			// Compile and transform errors both surface as an ERPException that names the
			// stylesheet URL and keeps the cause.
			throw new ERPException(String.format("XSLT转换失败：%s", xslt), e);
		}
	}
}
