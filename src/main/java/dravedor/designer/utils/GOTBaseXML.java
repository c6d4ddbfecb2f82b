/*
 * Compiles the model's XML schemas and XSLT stylesheets once, when the class is initialized, and
 * shares them as public constants. The static block turns each type name into a classpath URL with
 * getSchemaResource or getXsltResource, and getValidator or getTransformer then opens and compiles
 * it. Any failure escapes the static block as an unchecked exception, so class initialization
 * fails and none of the constants can be used.
 */
package dravedor.designer.utils;

import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

public final class GOTBaseXML {

	private GOTBaseXML() {
	}

	public static final Validator validator_GOT;
	public static final Validator validator_Enum;
	public static final Validator validator_DataType;
	public static final Validator validator_Table;
	public static final Validator validator_Map;
	public static final Validator validator_Query;
	public static final Validator validator_Form;
	public static final Validator validator_MenuItem;
	public static final Validator validator_Menu;
	public static final Validator validator_Report;
	public static final Validator validator_Command;

	/**
	 * Several transformers can share one model type, as the three Table_ ones do; each is assigned
	 * exactly once in the static block.
	 */
	public static final Transformer transformer_Enum;
	public static final Transformer transformer_DataType;
	public static final Transformer transformer_Table_Java;
	public static final Transformer transformer_Table_JavaBase;
	public static final Transformer transformer_Table_Mapping;
	public static final Transformer transformer_Map_Java;
	public static final Transformer transformer_Map_JavaBase;
	public static final Transformer transformer_Form_Java;
	public static final Transformer transformer_Form_JavaBase;
	public static final Transformer transformer_Form_Mxml;

	/**
	 * Returns a new Validator for the schema at the URL, closing the stream after compiling.
	 * Unchecked exceptions pass through as they are and checked ones are wrapped in
	 * RuntimeException, so a missing resource, whose URL is null, fails with a
	 * NullPointerException from openStream.
	 */
	private static Validator getValidator(URL urlSchema) {

		try (InputStream schemaInput = urlSchema.openStream()) {

			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = schemaFactory.newSchema(new StreamSource(schemaInput));
			return schema.newValidator();

		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * For example, "Table" maps to /Schema/GOT/Table.xsd; getResource gives null when that
	 * resource is absent.
	 */
	private static URL getSchemaResource(String type) {

		return GOTBaseXML.class.getResource(String.format("/Schema/GOT/%s.xsd", type));
	}

	private static Transformer getTransformer(URL pathXslt) {

		try (InputStream xsltInput = pathXslt.openStream()) {

			Source xslt = new StreamSource(xsltInput);
			// Sets a JVM-wide property before newInstance so that this lookup, and later ones in
			// the same process, pick Saxon's factory.
			System.setProperty("javax.xml.transform.TransformerFactory", "net.sf.saxon.TransformerFactoryImpl");
			TransformerFactory transFact = TransformerFactory.newInstance();
			return transFact.newTransformer(xslt);

		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Uses the same pattern under /Xslt/GOT/, so "Form_Mxml" gives /Xslt/GOT/Form_Mxml.xsd.
	 */
	private static URL getXsltResource(String type) {

		return GOTBaseXML.class.getResource(String.format("/Xslt/GOT/%s.xsd", type));
	}

	static {
		validator_GOT = getValidator(getSchemaResource("GOT"));
		validator_Enum = getValidator(getSchemaResource("Enum"));
		validator_DataType = getValidator(getSchemaResource("DataType"));
		validator_Table = getValidator(getSchemaResource("Table"));
		validator_Map = getValidator(getSchemaResource("Map"));
		validator_Query = getValidator(getSchemaResource("Query"));
		validator_Form = getValidator(getSchemaResource("Form"));
		validator_MenuItem = getValidator(getSchemaResource("MenuItem"));
		validator_Menu = getValidator(getSchemaResource("Menu"));
		validator_Report = getValidator(getSchemaResource("Report"));
		// The command schema sits outside /Schema/GOT, so its full path is given here instead of
		// going through getSchemaResource.
		validator_Command = getValidator(GOTBaseXML.class.getResource("/Schema/Command/Command.xsd"));

		transformer_Enum = getTransformer(getXsltResource("Enum"));
		transformer_DataType = getTransformer(getXsltResource("DataType"));
		transformer_Table_Java = getTransformer(getXsltResource("Table_Java"));
		transformer_Table_JavaBase = getTransformer(getXsltResource("Table_JavaBase"));
		transformer_Table_Mapping = getTransformer(getXsltResource("Table_Mapping"));
		transformer_Map_Java = getTransformer(getXsltResource("Map_Java"));
		transformer_Map_JavaBase = getTransformer(getXsltResource("Map_JavaBase"));
		transformer_Form_Java = getTransformer(getXsltResource("Form_Java"));
		transformer_Form_JavaBase = getTransformer(getXsltResource("Form_JavaBase"));
		transformer_Form_Mxml = getTransformer(getXsltResource("Form_Mxml"));
	}
}
