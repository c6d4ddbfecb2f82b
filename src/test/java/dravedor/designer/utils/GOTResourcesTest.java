/*
 * Checks the shared XML resources of GOTBaseXML and the GOTTemplate element factories. Templates
 * must carry the current edit layer in their created and modified layer attributes. Schema
 * validators must accept only their own root element. Stylesheets must turn entity XML, taken from
 * fixtures or inline text, into source skeletons whose package follows the entity's solution and
 * layer.
 */
package dravedor.designer.utils;

import dravedor.designer.TestGOT;
import dravedor.designer.core.DesignerContextSwitcher;

import java.io.*;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.transform.*;
import javax.xml.transform.stream.*;
import javax.xml.validation.Validator;

import org.apache.commons.io.FileUtils;
import org.dom4j.Element;
import org.junit.jupiter.api.*;
import org.xml.sax.SAXException;

import static dravedor.designer.utils.GOTBaseXML.*;
import static dravedor.erp.framework.core.ObjectContainer.getInstance;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class GOTResourcesTest {
    /**
     * Prefix for the usr layer's packages; for example, U + "tables;" is "package
     * dravedor.erp.layers.usr.tables;".
     */
    static final String U = "package dravedor.erp.layers.usr.";

    @BeforeEach
    void start() throws Exception {
        TestGOT.start();
    }

    static Source xml(String text) {
        return new StreamSource(new StringReader(text));
    }

    /**
     * The path is relative to the working directory, so the tests expect to run from the project
     * root.
     */
    static Source fixture(String path) {
        return new StreamSource(new File("src/test/resources/got/usr/" + path));
    }

    /**
     * Each part is checked as a plain substring of the whole output and names itself in the
     * failure message.
     */
    static void check(Transformer transformer, Source entity, String... parts) throws Exception {
        StringWriter out = new StringWriter();
        transformer.transform(entity, new StreamResult(out));
        for (String part : parts) {
            assertTrue(out.toString().contains(part), part);
        }
    }

    @Test
    void templatesCarryTheEditLayer() {
        // After this switch, every template below is expected to stamp sys as both its created and
        // its modified layer.
        getInstance(DesignerContextSwitcher.class).switchEditLayer("sys", "test");
        // The key is the expected type attribute of the element that the supplier builds.
        Map<String, Supplier<Element>> templates = Map.of(
                "null", GOTTemplate::getFormDataSourceFieldTemplate,
                "String", GOTTemplate::getStringFormDataSourceFieldTemplate,
                "Component", GOTTemplate::getFormDataSourceFieldGroupTemplate,
                "StringEditor", GOTTemplate::getStringFormItemTemplate,
                "LongEditor", GOTTemplate::getLongFormItemTemplate,
                "DecimalEditor", GOTTemplate::getDecimalFormItemTemplate,
                "DateEditor", GOTTemplate::getDateFormItemTemplate,
                "TimeEditor", GOTTemplate::getTimeFormItemTemplate,
                "BooleanEditor", GOTTemplate::getBooleanFormItemTemplate,
                "EnumEditor", GOTTemplate::getEnumFormItemTemplate);
        templates.forEach((expected, template) -> {
            Element node = template.get();
            // String.valueOf turns a missing attribute into "null", so the plain field template
            // must have no type at all.
            assertEquals(expected, String.valueOf(node.attributeValue("type")));
            assertEquals("sys sys", node.attributeValue("createdLayer") + " " + node.attributeValue("modifiedLayer"));
        });
    }

    @Test
    void validatorsCheckTheRoot() throws Exception {
        for (String type : "GOT Enum DataType Table Map Query Form MenuItem Menu Report Command".split(" ")) {
            // Reads the public static field validator_<type>, for example validator_Form, by
            // reflection.
            Validator validator = (Validator) GOTBaseXML.class.getField("validator_" + type).get(null);
            // A minimal root with id, name and an empty Properties element must pass, while an
            // unrelated root must raise SAXException.
            validator.validate(xml("<" + type + " id=\"1\" name=\"N\"><Properties/></" + type + ">"));
            assertThrows(SAXException.class, () -> validator.validate(xml("<Other/>")), type);
        }
    }

    @Test
    void stylesheetsWriteSkeletons() throws Exception {
        Source table = fixture("datadictionary/tables/Customer.xml");
        check(transformer_Table_Java, table, U + "tables;", "public class Customer extends");
        // A dotted name moves the prefix into the package: "crm.Order" in layer ext yields package
        // crm.layers.ext.tables and class Order.
        check(transformer_Table_Java, xml("<Table id=\"crm.5\" name=\"crm.Order\" modifiedLayer=\"ext\"/>"), "package crm.layers.ext.tables;", "class Order ");
        check(transformer_Table_JavaBase, table, U + "tables.base;", "class CustomerBase ");
        check(transformer_Table_Mapping, table, "\"dravedor.erp.layers.usr.tables.Customer\"", "\"Addr\"");
        Source form = fixture("forms/CustomerForm.xml");
        // Form classes get their own sub-package named after the form, and a Form_ prefix.
        check(transformer_Form_Java, form, U + "forms.CustomerForm;", "class Form_CustomerForm ");
        check(transformer_Form_JavaBase, form, U + "forms.CustomerForm.base;", "class Form_CustomerFormBase ");
        check(transformer_Form_Mxml, form, "\"Form_CustomerForm\"", "\"AddrGroup_City\"");
        check(transformer_DataType, fixture("datadictionary/datatypes/Name.xml"), U + "datatypes;", "class Name ");
        // Enum items are joined with ", " on one line indented by four spaces.
        check(transformer_Enum, xml("<Enum id=\"9\" name=\"Color\" modifiedLayer=\"usr\"><EnumItem name=\"Red\"/><EnumItem name=\"Blue\"/></Enum>"),
                U + "enums;", "enum Color {\n    Red, Blue\n}");
        String map = "<Map id=\"8\" name=\"Link\" modifiedLayer=\"usr\"/>";
        check(transformer_Map_Java, xml(map), U + "maps;", "class Link extends");
        check(transformer_Map_JavaBase, xml(map), U + "maps.base;", "class LinkBase ");
        File extension = new File(TestGOT.DIR, "src/crm/core/Extension.java");
        // Transforms the empty template with the extension stylesheet, passing Layer and Solution
        // as parameters, and writes the result to the given path, whose whole content is then
        // compared.
        XMLHelper.transform(getClass().getResource("/Xslt/Solution/SolutionExtension.xslt"), getClass().getResource("/Template/EMPTY.xml"),
                extension.getPath(), Map.<String, Object>of("Layer", "ext", "Solution", "crm"));
        assertEquals("package crm.layers.ext.core;\n\npublic class Extension {\n}\n", FileUtils.readFileToString(extension, UTF_8));
    }
}
