/*
 * Creates new model elements from XML templates stored under /Template on the classpath. Each
 * public method loads one named template and stamps it with the layer now being edited.
 * getTemplate reads and parses the file on every call, so each caller gets a separate tree it can
 * change, and addLayerInfo then adds the layer attributes to that tree's root.
 */
package dravedor.designer.utils;

import dravedor.designer.core.DesignerContext;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class GOTTemplate {

	public static Element getFormDataSourceFieldTemplate() {

		Element element = getTemplate("FormDataSourceField");
		addLayerInfo(element);
		return element;
	}

	public static Element getStringFormDataSourceFieldTemplate() {

		Element element = getTemplate("FormDataSourceField_String");
		addLayerInfo(element);
		return element;
	}

	public static Element getFormDataSourceFieldGroupTemplate() {

		Element element = getTemplate("FormDataSourceFieldGroup");
		addLayerInfo(element);
		return element;
	}

	public static Element getStringFormItemTemplate() {

		Element element = getTemplate("FormItem_String");
		addLayerInfo(element);
		return element;
	}

	public static Element getLongFormItemTemplate() {

		Element element = getTemplate("FormItem_Long");
		addLayerInfo(element);
		return element;
	}

	public static Element getDecimalFormItemTemplate() {

		Element element = getTemplate("FormItem_Decimal");
		addLayerInfo(element);
		return element;
	}

	public static Element getDateFormItemTemplate() {

		Element element = getTemplate("FormItem_Date");
		addLayerInfo(element);
		return element;
	}

	public static Element getTimeFormItemTemplate() {

		Element element = getTemplate("FormItem_Time");
		addLayerInfo(element);
		return element;
	}

	public static Element getBooleanFormItemTemplate() {

		Element element = getTemplate("FormItem_Boolean");
		addLayerInfo(element);
		return element;
	}

	public static Element getEnumFormItemTemplate() {

		Element element = getTemplate("FormItem_Enum");
		addLayerInfo(element);
		return element;
	}

	/**
	 * Sets createdLayer and modifiedLayer to the same value, the edit layer from DesignerContext,
	 * so a new element counts as both created and last changed in that layer.
	 */
	private static final void addLayerInfo(Element node) {

		String currentLayer = ObjectContainer.getInstance(DesignerContext.class).getEditLayer();
		node.add(DocumentHelper.createAttribute(node, "createdLayer", currentLayer));
		node.add(DocumentHelper.createAttribute(node, "modifiedLayer", currentLayer));
	}

	/**
	 * Maps a name to /Template/<name>.xml, so FormItem_Date gives /Template/FormItem_Date.xml,
	 * then decodes it as UTF-8 and returns the root of the parsed document.
	 */
	private static final Element getTemplate(String name) {

		String templatePath = String.format("/Template/%s.xml", name);
		try (InputStream input = GOTTemplate.class.getResourceAsStream(templatePath)) {

			// A missing resource becomes a FileNotFoundException, which the catch below turns,
			// like a read or parse error, into a RuntimeException that names the path.
			if (input == null)
				throw new FileNotFoundException(String.format("模板文件不存在：%s", templatePath));

			String templateText = IOUtils.toString(input, StandardCharsets.UTF_8);
			Document document = DocumentHelper.parseText(templateText);

			return document.getRootElement();

		} catch (IOException | DocumentException ex) {
			throw new RuntimeException(String.format("加载模板失败：%s", templatePath));
		}
	}
}
