/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.util;

import dravedor.erp.framework.exception.ERPException;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public final class FileUtils {
    private FileUtils() {
    }

    public static Document readFileToDocument(File file) {
        try {
            return new SAXReader().read(file);
        } catch (DocumentException e) {
            throw new ERPException("读取XML文件失败：" + file, e);
        }
    }
}
