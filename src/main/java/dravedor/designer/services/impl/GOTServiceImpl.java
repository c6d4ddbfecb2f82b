/*
 * Serves the designer's entity operations over the shared GOTManager index and the RefGOT
 * reference index. A write goes save, then store, then syncEntity: the request is stamped with
 * layers, checked against its type's XML schema and for a clashing name, put into both indexes
 * with rollback when RefGOT refuses it, written to its file, and then turned into Java, mapping
 * and mxml sources through the shared XSLT transformers. Reference queries read RefGOT, and module
 * export, import and delete work on a Menu together with every entity it reaches. String answers
 * report failures as an Error element, while the void and byte[] methods throw ERPException.
 */
package dravedor.designer.services.impl;

import dravedor.designer.compare.entity.Attribute;
import dravedor.designer.compare.entity.IEntity;
import dravedor.designer.compare.entity.Node;
import dravedor.designer.compare.entity.Property;
import dravedor.designer.compare.result.EntityResult;
import dravedor.designer.core.DesignerContext;
import dravedor.designer.core.GOTEntityLocator;
import dravedor.designer.core.GOTEntityAuthorizationManager;
import dravedor.designer.core.GOTEntityManager;
import dravedor.designer.core.GOTIdGenerator;
import dravedor.designer.core.SolutionExtensionGOTIdGenerator;
import dravedor.designer.core.SolutionGOTIdGenerator;
import dravedor.designer.got.Entity;
import dravedor.designer.got.EntityOperation;
import dravedor.designer.got.GOTManager;
import dravedor.designer.got.ref.RefElements;
import dravedor.designer.got.ref.RefEntity;
import dravedor.designer.got.ref.RefGOT;
import dravedor.designer.got.ref.RefInner;
import dravedor.designer.services.GOTService;
import dravedor.designer.utils.DatabaseHelper;
import dravedor.designer.utils.GOTBaseXML;
import dravedor.designer.utils.GOTHelper;
import dravedor.designer.utils.TargetProject;
import dravedor.erp.framework.cache.CacheHelper;
import dravedor.erp.framework.core.FrameworkEnvironment;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDefinition;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.solution.SolutionLocator;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.tools.StringHelper;
import dravedor.erp.framework.tools.io.FileIOXML;
import dravedor.erp.gotmodel.core.EntityType;

import info.dravedor.got.database.Database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;

/**
 * The designer's entity service. Write methods answer "true" or &lt;Error&gt;message&lt;/Error&gt;.
 */
public class GOTServiceImpl implements GOTService {
	private static final String TRUE = "true";
	/**
	 * Read from the highest layer that has it, written only into the edit layer's folder.
	 */
	private static final String MENU_ORDER = "MenuOrder.xml";

	/** "type:id" → the users that opened the entity with getEntity and have not saved, reverted or deleted it since. */
	private final Map<String, Set<String>> editUsers = new ConcurrentHashMap<String, Set<String>>();

	private static GOTManager gm() {
		return getInstance(GOTManager.class);
	}

	private static DesignerContext context() {
		return getInstance(DesignerContext.class);
	}

	/**
	 * Building the element through dom4j escapes markup in the message, so a less-than sign
	 * reaches the caller as an entity reference and the answer stays well-formed XML.
	 */
	private static String error(String message) {
		Element error = DocumentHelper.createElement("Error");
		error.setText(message);
		return error.asXML();
	}

	/**
	 * An exception without a message, such as a bare NullPointerException, is reported by its
	 * toString, which names its class.
	 */
	private static String error(Exception e) {
		return error(e.getMessage() == null ? e.toString() : e.getMessage());
	}

	/**
	 * Only the current user leaves the set; the key must be built as getEntity builds it, type
	 * name, colon, id.
	 */
	private void editDone(String type, String id) {
		Set<String> users = editUsers.get(type + ":" + id);
		if (users != null) {
			users.remove(context().getEditUserId());
		}
	}

	// ---- read

	public String getEntity(String xml) {
		try {
			// Only the root's id attribute is read from the request; its element name is not used.
			String id = DocumentHelper.parseText(xml).getRootElement().attributeValue("id");
			Element entity = gm().getEntity(id);
			if (entity == null) {
				return error("实体不存在：" + id);
			}
			// A concurrent key set per entity lets users who open the same entity at the same
			// moment all be recorded.
			editUsers.computeIfAbsent(entity.getName() + ":" + id, k -> ConcurrentHashMap.newKeySet()).add(context().getEditUserId());
			return entity.asXML();
		} catch (Exception e) {
			return error(e);
		}
	}

	public List<String> getEditUsers(String nodeType, String nodeId) {
		// Returns a copy, empty for an entity nobody holds open.
		return new ArrayList<String>(editUsers.getOrDefault(nodeType + ":" + nodeId, Collections.<String>emptySet()));
	}

	public Map<EntityType, Map<String, String>> getGOTEnttiys(String fullName, String layer) {
		GOTEntityManager entityManager = getInstance(GOTEntityManager.class);
		Map<EntityType, Map<String, String>> result = new LinkedHashMap<EntityType, Map<String, String>>();
		for (EntityType type : EntityType.values()) {
			Map<String, String> entitys = new LinkedHashMap<String, String>();
			for (Element entity : gm().getEntitys(type).values()) {
				String id = entity.attributeValue("id");
				// Keeps an entity last modified in the given layer; with a blank fullName every
				// such entity, otherwise only solution entities hosted by that solution.
				if (layer.equals(entity.attributeValue("modifiedLayer")) && (!StringHelper.isNotBlank(fullName)
						|| entityManager.isSolutionEntityId(id) && fullName.equals(entityManager.getEntityHostingSolution(id)))) {
					entitys.put(id, entity.attributeValue("name"));
				}
			}
			result.put(type, entitys);
		}
		return result;
	}

	public String getEntityId(EntityType type) {
		DesignerContext context = context();
		// The id comes from the solution-extension generator under ext, the solution generator
		// under app, and the layer's own generator otherwise.
		if ("ext".equals(context.getEditLayer())) {
			return getInstance(SolutionExtensionGOTIdGenerator.class).getId(context.getEditSolution(), type);
		}
		if ("app".equals(context.getEditLayer())) {
			return getInstance(SolutionGOTIdGenerator.class).getId(context.getEditSolution(), type);
		}
		return getInstance(GOTIdGenerator.class).getId(context.getEditLayer(), type);
	}

	// ---- write

	public String saveEntity(String xml) {
		// Saves and then regenerates the entity's sources; updateEntityAlone skips the
		// regeneration.
		return save(xml, true, false);
	}

	public String updateEntityAlone(String xml) {
		return save(xml, false, false);
	}

	/**
	 * An imported entity already stands in the GOT, put there by importModule, and is saved as new.
	 */
	private String save(String xml, boolean sync, boolean imported) {
		try {
			Document dom = DocumentHelper.parseText(xml);
			Element root = dom.getRootElement();
			String id = root.attributeValue("id");
			// An imported entity is already in the GOT, so looking it up would make it an update;
			// it is treated as a create instead.
			Element orig = imported ? null : gm().getEntity(id);
			// A stored entity keeps its type and created layer.
			EntityType type = EntityType.valueOf(orig == null ? root.getName() : orig.getName());
			String layer = context().getEditLayer();
			// Both layer attributes are set before validation, so the schema sees them: a new
			// entity gets the edit layer as created and modified layer, a stored one keeps its
			// createdLayer.
			root.addAttribute("modifiedLayer", layer);
			root.addAttribute("createdLayer", orig == null ? layer : orig.attributeValue("createdLayer"));
			Validator validator = validator(type);
			if (validator != null) {
				// The validators are shared statics and a javax Validator must not be used by two
				// threads at once, hence the lock on each validator.
				synchronized (validator) {
					validator.validate(new StreamSource(new StringReader(dom.asXML())));
				}
			}
			getInstance(GOTEntityManager.class).getEntity(orig == null ? EntityOperation.Create : EntityOperation.Update, type, dom);
			Element same = gm().getEntityByName(type, root.attributeValue("name"));
			// Finding this same id under the name is the entity itself; another id means a name
			// clash, reported before anything is stored.
			if (same != null && !id.equals(same.attributeValue("id"))) {
				return error(String.format("%s【%s】已存在", type, root.attributeValue("name")));
			}
			// Read before store, whose putEntity replaces the id's file entry.
			File old = gm().getEntityFile(id);
			File file = store(dom, orig);
			// A renamed entity leaves no file under its old name in the same folder.
			if (old != null && !old.equals(file) && old.getParentFile().equals(file.getParentFile())) {
				old.delete();
			}
			// The user is released from the entity only after a successful store.
			editDone(type.name(), id);
			return sync ? syncEntity(id) : TRUE;
		} catch (Exception e) {
			return error(e);
		}
	}

	/**
	 * A type without a case gets null and is saved without schema validation.
	 */
	private static Validator validator(EntityType type) {
		switch (type) {
		case Enum:
			return GOTBaseXML.validator_Enum;
		case DataType:
			return GOTBaseXML.validator_DataType;
		case Table:
			return GOTBaseXML.validator_Table;
		case Map:
			return GOTBaseXML.validator_Map;
		case Query:
			return GOTBaseXML.validator_Query;
		case Form:
			return GOTBaseXML.validator_Form;
		case MenuItem:
			return GOTBaseXML.validator_MenuItem;
		case Menu:
			return GOTBaseXML.validator_Menu;
		case Report:
			return GOTBaseXML.validator_Report;
		default:
			return null;
		}
	}

	/**
	 * Puts the entity in the GOT index and RefGOT, then writes it where the edit scope keeps it.
	 * When RefGOT refuses it, the GOT index and RefGOT get back what they held, and nothing is written.
	 */
	@SuppressWarnings("unchecked")
	private static File store(Document dom, Element orig) {
		Element root = dom.getRootElement();
		String id = root.attributeValue("id");
		// The file follows type and name, so a rename moves the entity to a new file.
		File file = getInstance(GOTEntityLocator.class).getEntityXml(EntityType.valueOf(root.getName()), root.attributeValue("name"));
		// Captured before putEntity so a rollback can restore the original file entry.
		File origFile = gm().getEntityFile(id);
		Map<String, RefEntity> index = (Map<String, RefEntity>) CacheHelper.getGlobalCache(RefGOT.class.getName(), RefGOT.class.getName());
		List<Element> properties = new ArrayList<Element>();
		// In safe mode no snapshot is taken, as initialize does not build RefGOT then.
		for (Element entity : gm().isSafeMode() ? Collections.<Element>emptyList() : Arrays.asList(root, orig)) {
			properties.addAll(entity == null ? Collections.emptyList() : entity.selectNodes(".//Property[@refentityid]"));
		}
		// What RefGOT holds for each entity that root or orig references: its references, those of
		// each inner node (the key null stands for the entity), or null when it has no entry.
		Map<String, Map<String, List<Element>>> held = new HashMap<String, Map<String, List<Element>>>();
		for (Element property : properties) {
			String entityId = property.attributeValue("refentityid");
			RefEntity refEntity = index.get(entityId);
			if (refEntity == null) {
				// A referenced entity with no entry yet is marked null, so a rollback removes
				// whatever RefGOT created for it; a new reference to X with no entry gives held X
				// mapped to null.
				held.put(entityId, null);
			} else if (!held.containsKey(entityId)) {
				Map<String, List<Element>> lists = new HashMap<String, List<Element>>();
				// The lists are copied, so RefGOT's changes to the live lists do not reach the
				// snapshot.
				lists.put(null, new ArrayList<Element>(refEntity.getRefElements()));
				for (Map.Entry<String, RefInner> inner : refEntity.getRefInners().entrySet()) {
					lists.put(inner.getKey(), new ArrayList<Element>(inner.getValue().getRefElements()));
				}
				held.put(entityId, lists);
			}
		}
		// The GOT index is updated before RefGOT so RefGOT can resolve the new entity.
		gm().putEntity(root, file);
		try {
			if (orig == null) {
				RefGOT.addEntity(root);
			} else {
				RefGOT.updateEntity(root, orig);
			}
		} catch (RuntimeException e) {
			// Only a RuntimeException is rolled back, and it is rethrown to save, which turns it
			// into an Error answer.
			for (Map.Entry<String, Map<String, List<Element>>> entry : held.entrySet()) {
				RefEntity refEntity = index.get(entry.getKey());
				if (entry.getValue() == null) {
					index.remove(entry.getKey());
					continue;
				}
				// Inner nodes RefGOT added since the snapshot are dropped, and the RefInner
				// objects that remain are refilled in place: with snapshot inners a and RefGOT
				// having added b, b goes and a gets its old list back.
				refEntity.getRefInners().keySet().retainAll(entry.getValue().keySet());
				putBack(refEntity, entry.getValue().get(null));
				for (Map.Entry<String, RefInner> inner : refEntity.getRefInners().entrySet()) {
					putBack(inner.getValue(), entry.getValue().get(inner.getKey()));
				}
			}
			// A new entity leaves the GOT; an updated one gets back its old element and file.
			if (orig == null) {
				gm().removeEntity(id);
			} else {
				gm().putEntity(orig, origFile);
			}
			throw e;
		}
		// The file is written only after both indexes accepted the entity, so a refused entity
		// leaves the disk unchanged.
		FileIOXML.saveDocument(file.getPath(), dom);
		return file;
	}

	private static void putBack(RefElements holder, List<Element> properties) {
		// Refilling in place keeps the holder objects that RefGOT's maps point to.
		holder.getRefElements().clear();
		holder.getRefElements().addAll(properties);
	}

	public String deleteEntity(String xml) {
		try {
			Element root = DocumentHelper.parseText(xml).getRootElement();
			String id = root.attributeValue("id");
			// Deletion is delegated to the Entity that GOTEntityManager returns; only the answer
			// true releases the user.
			String result = getInstance(GOTEntityManager.class).getEntity(EntityOperation.Delete, EntityType.valueOf(root.getName()), id).delete(false);
			if (TRUE.equals(result)) {
				editDone(root.getName(), id);
			}
			return result;
		} catch (Exception e) {
			return error(e);
		}
	}

	public String revertEntity(String xml) {
		try {
			String id = DocumentHelper.parseText(xml).getRootElement().attributeValue("id");
			Element current = gm().getEntity(id);
			File file = gm().getEntityFile(id);
			// The trailing separator keeps a sibling folder with the same prefix out: with edit
			// folder got/cus, got/customer/x.xml does not count as in the edit layer.
			String editDir = getInstance(GOTEntityLocator.class).getEditGOTDir().getPath() + File.separator;
			if (current == null || !file.getPath().startsWith(editDir)) {
				return error("编辑层没有该实体：" + id);
			}
			// The path relative to the edit folder is looked up in the scopes below it.
			File below = below(file.getPath().substring(editDir.length()));
			if (below == null) {
				return error("该实体只存在于编辑层，无法回退：" + id);
			}
			// The lower version is read before the edit-layer file is deleted, so a read failure
			// deletes nothing.
			Element lower = dravedor.erp.framework.util.FileUtils.readFileToDocument(below).getRootElement();
			file.delete();
			gm().putEntity(lower, below);
			// RefGOT moves from the current version's references to those of the lower version.
			RefGOT.updateEntity(lower, current);
			editDone(current.getName(), id);
			return TRUE;
		} catch (Exception e) {
			return error(e);
		}
	}

	/**
	 * The file at this path in the nearest GOT folder below the edit scope: the lower layers', and
	 * under "ext" the edit solution's.
	 */
	private static File below(String path) {
		DesignerContext context = context();
		LayerDefinationManager layers = getInstance(LayerDefinationManager.class);
		List<File> dirs = new ArrayList<File>();
		for (LayerDefinition layer : layers.getLayers()) {
			// Only layers strictly below the edit layer are searched.
			if (layer.getLevel() < layers.getLayer(context.getEditLayer()).getLevel()) {
				dirs.add(getInstance(LayerLocator.class).getLayerGOTDir(layer.getLayerName()));
			}
		}
		if ("ext".equals(context.getEditLayer())) {
			dirs.add(getInstance(SolutionLocator.class).getSolutionGOTDir(context.getEditSolution()));
		}
		// Searching from the last added folder means, under ext, the edit solution's folder first,
		// then the layers from the end of getLayers backwards.
		for (int i = dirs.size() - 1; i >= 0; i--) {
			File file = new File(dirs.get(i), path);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	public String promoteEntity(String code) {
		try {
			Element orig = gm().getEntity(code);
			if (orig == null) {
				return error("实体不存在：" + code);
			}
			// A copy of the stored entity, stamped with the edit layer as modifiedLayer and
			// keeping its createdLayer, goes through store, so it lands in the edit scope's file
			// and updates both indexes; it is neither validated nor synced.
			Document dom = DocumentHelper.createDocument(orig.createCopy());
			dom.getRootElement().addAttribute("modifiedLayer", context().getEditLayer());
			store(dom, orig);
			return dom.getRootElement().asXML();
		} catch (Exception e) {
			return error(e);
		}
	}

	// ---- references

	/**
	 * The Property elements that point at the entity, or at its inner node code when given.
	 */
	private static List<Element> refs(String id, String code) {
		RefEntity refEntity = RefGOT.getRefEntity(id);
		if (refEntity == null) {
			return Collections.emptyList();
		}
		// A blank code asks for the entity's own references; an unknown entity or inner node gives
		// an empty list. The lists returned are RefGOT's own.
		if (!StringHelper.isNotBlank(code)) {
			return refEntity.getRefElements();
		}
		RefInner refInner = refEntity.getRefInner(code);
		return refInner == null ? Collections.<Element>emptyList() : refInner.getRefElements();
	}

	private static String refsXml(String id, String code, boolean extendsOnly) {
		Element refs = DocumentHelper.createElement("Refs");
		for (Element property : refs(id, code)) {
			// With extendsOnly, only properties whose Name child reads Extends count; each Ref
			// names the referencing entity and the property's path.
			if (!extendsOnly || "Extends".equals(property.elementText("Name"))) {
				Element entity = GOTHelper.getEntityElement(property);
				refs.addElement("Ref").addAttribute("entityId", entity.attributeValue("id")).addAttribute("entityName", entity.attributeValue("name"))
						.addAttribute("path", GOTHelper.getPropertyPath(property));
			}
		}
		return refs.asXML();
	}

	public String getNodeRef(String type, String id, String code) {
		return refsXml(id, code, false);
	}

	public String getNodeExtends(String type, String id, String code) {
		return refsXml(id, code, true);
	}

	public String printRefGOT() {
		return RefGOT.print();
	}

	public String validateDeleteTableField(String tableName, String columnName) {
		Element table = gm().getEntityByName(EntityType.Table, tableName);
		// A missing table or field has no references and so answers true.
		Element field = table == null ? null : (Element) table.selectSingleNode(String.format("TableFields/TableField[@name='%s']", columnName));
		// A linked set lists each referencing entity once, in reference order.
		Set<String> names = new LinkedHashSet<String>();
		if (field != null) {
			for (Element property : refs(table.attributeValue("id"), field.attributeValue("id"))) {
				names.add(GOTHelper.getEntityElement(property).attributeValue("name"));
			}
		}
		return names.isEmpty() ? TRUE : error(String.format("字段%s.%s被以下实体引用：%s", tableName, columnName, String.join(",", names)));
	}

	// ---- sync

	@SuppressWarnings("unchecked")
	public String syncEntity(String id) {
		try {
			Element entity = gm().getEntity(id);
			if (entity == null) {
				return error("实体不存在：" + id);
			}
			EntityType type = EntityType.valueOf(entity.getName());
			String name = entity.attributeValue("name");
			// simple is the name after its last dot: a.b.Customer gives Customer, and a Form of
			// that name becomes Form_Customer in package part forms.Customer.
			String simple = name.substring(name.lastIndexOf('.') + 1);
			String kind;
			switch (type) {
			case Enum:
				kind = "enums";
				break;
			case DataType:
				kind = "datatypes";
				break;
			case Table:
				kind = "tables";
				break;
			case Map:
				kind = "maps";
				break;
			case Form:
				kind = "forms." + simple;
				simple = "Form_" + simple;
				break;
			default:
				// Types other than these four and Form generate nothing and answer true.
				return TRUE;
			}
			// The packages CodeServiceImpl computes: a solution's entities under the solution's own.
			String prefix = id.contains(".") ? id.substring(0, id.lastIndexOf('.')) : "dravedor.erp";
			// Example: id x.y.7, a Table named Customer last modified in layer cus, gives folder
			// x/y/layers/cus/tables/ under the grandparent of SERVER_PATH_JAVA, holding
			// Customer.java, base/CustomerBase.java and Customer.hbm.xml.
			String dir = new File(TargetProject.SERVER_PATH_JAVA).getParentFile().getParent() + "/"
					+ (prefix + ".layers." + entity.attributeValue("modifiedLayer") + "." + kind).replace('.', '/') + "/";
			String java = dir + simple + ".java", base = dir + "base/" + simple + "Base.java";
			switch (type) {
			case Enum:
				transform(GOTBaseXML.transformer_Enum, entity, java);
				break;
			case DataType:
				transform(GOTBaseXML.transformer_DataType, entity, java);
				break;
			case Table:
				transform(GOTBaseXML.transformer_Table_Java, entity, java);
				transform(GOTBaseXML.transformer_Table_JavaBase, entity, base);
				// The mapping names a Component field's columns, one Column (name, type) an item.
				Element mapped = entity.createCopy();
				for (Element field : (List<Element>) mapped.selectNodes("TableFields/TableField[@type='Component']")) {
					for (Element item : GOTHelper.getComponentArrayItems(GOTHelper.getProperty(field, "Extends").attributeValue("refentityid"))) {
						field.addElement("Column").addAttribute("name", item.attributeValue("name")).addAttribute("type",
								GOTHelper.getDataType(GOTHelper.getProperty(item, "RefDataType").attributeValue("refentityid")).attributeValue("type"));
					}
				}
				transform(GOTBaseXML.transformer_Table_Mapping, mapped, dir + simple + ".hbm.xml");
				// The database table is synchronized after its sources are written.
				DatabaseHelper.synchronizeTable(entity);
				break;
			case Map:
				transform(GOTBaseXML.transformer_Map_Java, entity, java);
				transform(GOTBaseXML.transformer_Map_JavaBase, entity, base);
				break;
			default:
				transform(GOTBaseXML.transformer_Form_Java, entity, java);
				transform(GOTBaseXML.transformer_Form_JavaBase, entity, base);
				transform(GOTBaseXML.transformer_Form_Mxml, entity, dir + simple + ".mxml");
				break;
			}
			return TRUE;
		} catch (Exception e) {
			return error(e);
		}
	}

	private static void transform(Transformer transformer, Element entity, String outFile) throws Exception {
		// Missing folders are created before the output stream is opened.
		new File(outFile).getParentFile().mkdirs();
		// A stream, not a file: the shared transformer then keeps no output location for its next caller.
		try (OutputStream out = new FileOutputStream(outFile)) {
			// The shared transformer serves one transformation at a time.
			synchronized (transformer) {
				transformer.transform(new StreamSource(new StringReader(entity.asXML())), new StreamResult(out));
			}
		}
	}

	public String syncEntitys(EntityType type) {
		return syncTypes(type);
	}

	public String syncDataDictionary() {
		return syncTypes(EntityType.Enum, EntityType.DataType, EntityType.Table, EntityType.Map);
	}

	public String syncGOT() {
		return syncTypes(EntityType.values());
	}

	private String syncTypes(EntityType... types) {
		StringBuilder errors = new StringBuilder();
		for (EntityType type : types) {
			// Ids are copied first so the loop does not walk the live map while entities are
			// processed; a failing entity does not stop the rest, and each Error answer is
			// appended.
			for (String id : new ArrayList<String>(gm().getEntitys(type).keySet())) {
				String result = syncEntity(id);
				if (!TRUE.equals(result)) {
					errors.append(result);
				}
			}
		}
		return errors.length() == 0 ? TRUE : errors.toString();
	}

	@SuppressWarnings("unchecked")
	public byte[] synchronizeColumnOrder(String folder) {
		StringBuilder sql = new StringBuilder();
		Database database = getInstance(Database.class);
		try (Connection connection = database.getConnection();
				PreparedStatement query = connection.prepareStatement("SELECT COLUMN_NAME, COLUMN_TYPE, IS_NULLABLE, COLUMN_DEFAULT FROM information_schema.COLUMNS"
						+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
			// Each .xml directly in the folder, not in its subfolders, is read as a Table entity.
			for (File file : FileUtils.listFiles(new File(folder), new String[] { "xml" }, false)) {
				Element table = dravedor.erp.framework.util.FileUtils.readFileToDocument(file).getRootElement();
				String tableName = DatabaseHelper.getTableName(table.attributeValue("name"));
				List<String> columns = new ArrayList<String>();
				Map<String, String> definitions = new HashMap<String, String>();
				// The connection's current catalog is the schema whose columns are read.
				query.setString(1, connection.getCatalog());
				query.setString(2, tableName);
				try (ResultSet rs = query.executeQuery()) {
					while (rs.next()) {
						columns.add(rs.getString(1));
						// COLUMN_DEFAULT is the default as SQL ('' quoted), or null when the column has none.
						definitions.put(rs.getString(1), rs.getString(2) + ("NO".equals(rs.getString(3)) ? " NOT NULL" : "")
								+ (rs.getString(4) == null ? "" : " DEFAULT " + rs.getString(4)));
					}
				}
				// Walks the GOT's column order, keeping the database list in step with each move.
				// Example: database a, c, b and GOT a, b, c: b sits at 2, not 1, so it moves after
				// a, giving a, b, c, and c then follows b with nothing issued. The first column is
				// never moved.
				String previous = null;
				for (Element field : (List<Element>) table.selectNodes("TableFields/TableField")) {
					for (String column : DatabaseHelper.getColumnNames(field)) {
						if (!columns.contains(column)) {
							continue;
						}
						if (previous != null && columns.indexOf(column) != columns.indexOf(previous) + 1) {
							String statement = String.format("ALTER TABLE `%s` MODIFY COLUMN `%s` %s AFTER `%s`;", tableName, column, definitions.get(column), previous);
							// Each statement runs at once, and the text of those run is returned
							// as UTF-8.
							database.execute(statement);
							sql.append(statement).append('\n');
							columns.remove(column);
							columns.add(columns.indexOf(previous) + 1, column);
						}
						previous = column;
					}
				}
			}
		} catch (SQLException e) {
			throw new ERPException("调整字段顺序失败", e);
		}
		return sql.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---- state

	public boolean isSafeMode() {
		return gm().isSafeMode();
	}

	public Object getErrors() {
		return gm().getErrors();
	}

	public void reloadGOT() {
		gm().initialize();
	}

	// ---- menu order and design documents

	private static File layerDir(String layer) {
		return getInstance(LayerLocator.class).getLayerGOTDir(layer);
	}

	/**
	 * The file at this path in the highest layer's GOT folder that has it, or null.
	 */
	private static File highest(String path) {
		List<LayerDefinition> layers = getInstance(LayerDefinationManager.class).getLayers();
		for (int i = layers.size() - 1; i >= 0; i--) {
			File file = new File(layerDir(layers.get(i).getLayerName()), path);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	public void saveMenuOrder(List<String> order) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("MenuOrder");
		for (String menu : order) {
			root.addElement("Menu").setText(menu);
		}
		// The order replaces any earlier file in the edit layer's folder.
		FileIOXML.saveDocument(new File(layerDir(context().getEditLayer()), MENU_ORDER).getPath(), doc);
	}

	@SuppressWarnings("unchecked")
	public List<String> getMenuOrder() {
		List<String> order = new ArrayList<String>();
		File file = highest(MENU_ORDER);
		if (file != null) {
			for (Element menu : (List<Element>) dravedor.erp.framework.util.FileUtils.readFileToDocument(file).getRootElement().elements("Menu")) {
				order.add(menu.getText());
			}
		}
		return order;
	}

	private static String designDocPath(String moduleName, String type) {
		// For module Sales and type spec this is designdocs/Sales/spec.txt inside a layer's GOT
		// folder; setDesignDoc writes it in the given layer, getDesignDoc reads the highest
		// layer's copy or answers null.
		return "designdocs/" + moduleName + "/" + type + ".txt";
	}

	public void setDesignDoc(String moduleName, String type, String value, String layer) {
		try {
			FileUtils.writeStringToFile(new File(layerDir(layer), designDocPath(moduleName, type)), value, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ERPException("保存设计文档失败", e);
		}
	}

	public String getDesignDoc(String moduleName, String type) {
		File file = highest(designDocPath(moduleName, type));
		try {
			return file == null ? null : FileUtils.readFileToString(file, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ERPException("读取设计文档失败", e);
		}
	}

	// ---- modules

	private static File moduleFile(String name, String extension) {
		// Module files live under designer/tmp/modules in the parent of the base directory.
		return new File(FrameworkEnvironment.getBaseDir().getParentFile(), "designer/tmp/modules/" + name + extension);
	}

	/**
	 * The Menu of this name and every entity it reaches through refentityid, each after the
	 * entities it references.
	 */
	private static List<Element> module(String name) {
		List<Element> entitys = new ArrayList<Element>();
		reach(gm().getEntityByName(EntityType.Menu, name), new HashSet<Element>(), entitys);
		return entitys;
	}

	@SuppressWarnings("unchecked")
	private static void reach(Element entity, Set<Element> seen, List<Element> entitys) {
		// seen stops cycles and repeats, and adding after the recursion puts referenced entities
		// first: Menu M with Form F on Table T gives T, F, M. A refentityid the GOT does not hold,
		// or a missing Menu, adds nothing.
		if (entity == null || !seen.add(entity)) {
			return;
		}
		for (Element property : (List<Element>) entity.selectNodes(".//Property[@refentityid]")) {
			reach(gm().getEntity(property.attributeValue("refentityid")), seen, entitys);
		}
		entitys.add(entity);
	}

	public void exportModule(String codes) {
		// Codes are comma-separated and trimmed; each gets its own file, an empty Module when no
		// Menu has that name.
		for (String code : codes.split(",")) {
			Document doc = DocumentHelper.createDocument();
			Element module = doc.addElement("Module").addAttribute("name", code.trim());
			for (Element entity : module(code.trim())) {
				module.add(entity.createCopy());
			}
			FileIOXML.saveDocument(moduleFile(code.trim(), ".xml").getPath(), doc);
		}
	}

	/**
	 * Saves the exported entities that the GOT does not hold; one it holds stays as it is. The GOT
	 * knows them all before RefGOT indexes any, so they may reference each other. When one is
	 * refused, the GOT is left as it was before the import.
	 */
	@SuppressWarnings("unchecked")
	public void importModule(String code) {
		// Waits for the reference index, so that it does not index the entities put in the GOT below.
		RefGOT.getRefEntities();
		List<Element> lacking = new ArrayList<Element>();
		for (Element entity : (List<Element>) dravedor.erp.framework.util.FileUtils.readFileToDocument(moduleFile(code, ".xml")).getRootElement().elements()) {
			// Every lacking entity is put into the GOT before any is saved, so references among
			// them resolve; they are then saved in file order, referenced entities first as
			// exported.
			if (gm().getEntity(entity.attributeValue("id")) == null) {
				lacking.add(entity);
				gm().putEntity(entity, getInstance(GOTEntityLocator.class).getEntityXml(EntityType.valueOf(entity.getName()), entity.attributeValue("name")));
			}
		}
		for (Element entity : lacking) {
			String result = save(entity.asXML(), true, true);
			if (!TRUE.equals(result)) {
				// Those saved are deleted again, referencing ones first, and the others leave the GOT.
				Collections.reverse(lacking);
				for (Element imported : lacking) {
					Element held = gm().getEntity(imported.attributeValue("id"));
					// save parses the XML into a new element, so an entity still held as the very
					// element put here was never saved and only leaves the GOT, while a saved one
					// is deleted through Entity.
					if (held == imported) {
						gm().removeEntity(imported.attributeValue("id"));
					} else if (held != null) {
						new Entity(EntityType.valueOf(held.getName()), held).delete(true);
					}
				}
				throw new ERPException(result);
			}
		}
	}

	/**
	 * Deletes the module's entities that the edit scope may delete and that no entity but the
	 * deleted ones references; the others stay.
	 */
	public void deleteModule(String code) {
		Set<Element> deleted = new LinkedHashSet<Element>();
		for (Element entity : module(code)) {
			// The candidates are the module's entities that the authorization manager lets the
			// edit scope delete.
			if (getInstance(GOTEntityAuthorizationManager.class).canDelete(new Entity(EntityType.valueOf(entity.getName()), entity))) {
				deleted.add(entity);
			}
		}
		// An entity that one staying references stays too, until none more does.
		for (boolean stays = true; stays;) {
			stays = false;
			for (Element entity : new ArrayList<Element>(deleted)) {
				for (Element property : Entity.getReferences(entity.attributeValue("id"))) {
					if (!deleted.contains(GOTHelper.getEntityElement(property))) {
						// One pass can make others stay: when Form F stays, Table T that F
						// references is now referenced from outside the set and stays on the next
						// pass; the loop ends when a pass removes nothing.
						stays |= deleted.remove(entity);
					}
				}
			}
		}
		List<Element> entitys = new ArrayList<Element>(deleted);
		// Referencing entities go first, so no reference is left to a deleted entity.
		Collections.reverse(entitys);
		for (Element entity : entitys) {
			new Entity(EntityType.valueOf(entity.getName()), entity).delete(true);
		}
	}

	public void exportDataTransferScript(String moduleName, String fldNames) {
		StringBuilder sql = new StringBuilder();
		try (Connection connection = getInstance(Database.class).getConnection()) {
			for (Element entity : module(moduleName)) {
				List<String> fields = new ArrayList<String>();
				for (String field : fldNames.split(",")) {
					// Each requested field name is trimmed and looked up in the entity; only Table
					// entities contribute columns, and an entity with none gets no statement.
					Element tableField = (Element) entity.selectSingleNode(String.format("TableFields/TableField[@name='%s']", field.trim()));
					for (String column : EntityType.Table.name().equals(entity.getName()) && tableField != null
							? DatabaseHelper.getColumnNames(tableField) : Collections.<String>emptyList()) {
						fields.add("`" + column + "`");
					}
				}
				if (!fields.isEmpty()) {
					String table = "`" + DatabaseHelper.getTableName(entity.attributeValue("name")) + "`";
					// For table t, fields a and b, and catalog old, the line copies columns a, b
					// of old.t into t, every name in backquotes; the source schema is the catalog
					// of the exporting connection.
					sql.append(String.format("INSERT INTO %1$s (%2$s) SELECT %2$s FROM `%3$s`.%1$s;\n", table, String.join(", ", fields), connection.getCatalog()));
				}
			}
			FileUtils.writeStringToFile(moduleFile(moduleName, ".sql"), sql.toString(), StandardCharsets.UTF_8);
		} catch (SQLException | IOException e) {
			throw new ERPException("导出数据迁移脚本失败", e);
		}
	}

	// ---- compare

	public EntityResult compareEntity(IEntity left, IEntity right) {
		// Nodes are matched by id, the root under the entity id; a node present on both sides with
		// different content goes to changed as the left one.
		Map<String, Node> leftNodes = nodes(left), rightNodes = nodes(right);
		EntityResult result = new EntityResult();
		for (Map.Entry<String, Node> entry : leftNodes.entrySet()) {
			Node other = rightNodes.get(entry.getKey());
			if (other == null) {
				result.getOnlyLeft().add(entry.getValue());
			} else if (!content(entry.getValue()).equals(content(other))) {
				result.getChanged().add(entry.getValue());
			}
		}
		for (Map.Entry<String, Node> entry : rightNodes.entrySet()) {
			if (!leftNodes.containsKey(entry.getKey())) {
				result.getOnlyRight().add(entry.getValue());
			}
		}
		return result;
	}

	private static Map<String, Node> nodes(IEntity entity) {
		Map<String, Node> nodes = new LinkedHashMap<String, Node>();
		nodes.put(entity.getId(), entity.findRootNode());
		for (Node node : entity.getNodes()) {
			nodes.put(node.getId(), node);
		}
		return nodes;
	}

	/**
	 * A node's own content: its type, attributes and properties.
	 */
	private static String content(Node node) {
		// Attributes go through a TreeMap, so their order does not matter: b=2, a=1 prints as
		// {a=1, b=2}; properties are appended in their own order, so reordering them counts as a
		// change.
		StringBuilder content = new StringBuilder(node.getNodeType()).append(attributes(node.getAttributes()));
		for (Property property : node.getProperties()) {
			content.append('|').append(property.getName()).append('=').append(property.getValue()).append(attributes(property.getAttributes()));
		}
		return content.toString();
	}

	private static Map<String, String> attributes(List<Attribute> attributes) {
		Map<String, String> map = new TreeMap<String, String>();
		for (Attribute attribute : attributes) {
			map.put(attribute.getKey(), attribute.getValue());
		}
		return map;
	}
}
