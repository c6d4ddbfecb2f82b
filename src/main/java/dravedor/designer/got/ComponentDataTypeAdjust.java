/*
 * Pushes changes in a component DataType's DataTypeArray into the entity XML files and database
 * table that use it: an added item, a renamed DataType, a renamed item or a new item order. Each
 * public static entry point makes a fresh instance, loads the DataType through GOTManager and
 * walks the references RefGOT records for it. TableField references lead on to the
 * FormDataSourceFields and FieldGroup FormItems that reference that table field, while FieldGroups
 * that reference the DataType directly are edited in place. Each changed entity is cloned and
 * written back to the file GOTEntityLocator gives for its id, and GOTManager.initialize runs only
 * after the whole revision returns.
 */
package dravedor.designer.got;

import dravedor.designer.compare.entity.Attribute;
import dravedor.designer.compare.entity.EntityUtil;
import dravedor.designer.compare.entity.IEntity;
import dravedor.designer.compare.entity.Node;
import dravedor.designer.compare.entity.Property;
import dravedor.designer.compare.entity.XMLParser;
import dravedor.designer.core.GOTEntityLocator;
import dravedor.designer.got.ref.RefEntity;
import dravedor.designer.got.ref.RefGOT;
import dravedor.designer.got.ref.RefInner;
import dravedor.designer.utils.DatabaseHelper;
import dravedor.designer.utils.GOTHelper;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.tools.io.FileIOXML;

import info.dravedor.got.database.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * ComponentDataTypeAdjust类：修正组件类型DataType的DataTypeArray变更（添加、重命名、调整顺序）对引用实体的影响
 * 
 * 说明：
 * 
 * 影响范围包括引用DataType的表字段及数据表列、引用该表字段的FormDataSourceField和FormItem，以及直接引用DataType的FieldGroup中的FormItem。
 * 
 */
public class ComponentDataTypeAdjust {
	/**
	 * Only the static entry points create instances. Each operation gets a fresh instance and with
	 * it its own XMLParser, so no parsed state carries over from one operation to the next.
	 */
	private ComponentDataTypeAdjust() {
	}

	/**
	 * Runs the add revision and then initialize on the shared GOTManager. If the revision throws,
	 * initialize is never reached, and entity files already saved for earlier references stay as
	 * written.
	 */
	public static void addItem(String dataTypeId, String dataTypeArrayItemId) {
		new ComponentDataTypeAdjust().reviseAddItem(dataTypeId, dataTypeArrayItemId);
		ObjectContainer.getInstance(GOTManager.class).initialize();
	}

	/**
	 * Finds the DataType element through GOTManager and the new item's node by id inside the
	 * parsed entity. An unknown DataType id raises a RuntimeException before any file is touched.
	 */
	private void reviseAddItem(String dataTypeId, String dataTypeArrayItemId) {
		GOTManager gotManager = ObjectContainer.getInstance(GOTManager.class);
		Element dataTypeElement = gotManager.getEntity(dataTypeId);
		if (dataTypeElement != null) {
			IEntity dataType = this.parserEntity(dataTypeElement);
			Node dataTypeArrayItemNode = EntityUtil.findNodeById(dataTypeArrayItemId, dataType);
			reviseAddItem(dataType, dataTypeArrayItemNode);
		} else {
			throw new RuntimeException("DataType【@id=" + dataTypeId + "】不存在");
		}
	}

	@SuppressWarnings("unchecked")
	private void reviseAddItem(IEntity dataTypeEntity, Node dataTypeArrayItem) {
		dataTypeEntity.findRootNode();
		/**
		 * 按顺序读取DataType实体的DataTypeArray
		 */
		List<Node> arrayItems = new ArrayList<Node>();
		// This order, from GOTHelper.getComponentArrayItems, is used only to pick the existing
		// neighbour next to which the new item's FormDataSourceField is placed.
		for (Element element : GOTHelper.getComponentArrayItems(dataTypeEntity.getId())) {
			arrayItems.add(this.parserNode(element));
		}
		// Resolved once, from the item's RefDataType reference. Only the direct FieldGroup branch
		// uses it, as the target of the new FormItem's Extends property.
		IEntity dataTypeArrayItemMappingDataType = getDataTypeArrayItemMappingDataType(dataTypeArrayItem);
		/**
		 * 维护Property@name=Extends，以及FormDataSourceFields、FormDataSourceField
		 */
		RefEntity dataTypeRefEntity = RefGOT.getRefEntity(dataTypeEntity.getId());
		for (Element element : dataTypeRefEntity.getRefElements()) {
			Element refEntityElement = GOTHelper.getEntityElement(element);
			Node refEntityNode = this.parserEntity(refEntityElement).findRootNode();// Node(Table、Class)

			// Two levels up from the reference element is the node that holds it. Per the inline
			// note, this is a TableField, FormItem or FormDataSourceField.
			Element refNodeElement = element.getParent().getParent();
			Node refNode = this.parserNode(refNodeElement);// Node(TableField、FormItem、FormDataSourceField)
			// The table field itself is left alone here. The work falls on the entities that
			// reference this table field, found by asking RefGOT for the table entity and then for
			// the table field's inner id.
			if ("TableField".equals(refNode.getNodeType())) {
				/**
				 * 表字段引用DataType：维护引用该表字段的FormDataSourceField和FieldGroup
				 */
				RefEntity tableRefEntity = RefGOT.getRefEntity(refEntityNode.getId());
				if (tableRefEntity != null) {
					RefInner tableFieldRefInner = tableRefEntity.getRefInner(refNode.getId());
					if (tableFieldRefInner != null) {
						List<Element> refElements = tableFieldRefInner.getRefElements();
						for (Element refTableFieldElement : refElements) {
							Element refTableFieldEntityElement = GOTHelper.getEntityElement(refTableFieldElement);
							Node refTableFieldEntityNode = this.parserEntity(refTableFieldEntityElement).findRootNode();
							Element refTableFieldNodeElement = refTableFieldElement.getParent().getParent();
							Node refTableFieldNode = this.parserNode(refTableFieldNodeElement);
							// The current layer name is stamped into createdLayer and
							// modifiedLayer on every element created below.
							String currentLayer = ObjectContainer.getInstance(LayerDefinationManager.class).getCurrentLayer().getLayerName();
							// Only a FormDataSourceField of type Component starts a new per-item
							// field. The per-item fields built here have type String, so they
							// never match this test themselves.
							if ("FormDataSourceField".equals(refTableFieldNode.getNodeType()) && "Component".equals(refTableFieldNode.findAttributeValueByKey("type"))) {
								/**
								 * 在FormDataSourceFields中添加对应新DataTypeArrayItem的FormDataSourceField
								 */
								Element formDataSourceField = createElement("FormDataSourceField", new Attribute("name", refNode.getName() + "." + dataTypeArrayItem.getName()), new Attribute("id", refTableFieldEntityNode.findAttributeValueByKey("nextInnerId")),
										new Attribute("createdLayer", currentLayer), new Attribute("modifiedLayer", currentLayer), new Attribute("type", "String"));
								Element PropertiesElement = formDataSourceField.addElement("Properties");
								this.addProperty(PropertiesElement, new Property("Label"), new Property("HelpText"), new Property("DisplayLength"), new Property("AllowEdit"), new Property("NotNull"), new Property("Visible"), new Property("Regular"),
										new Property("Field", refNode.getName() + "." + dataTypeArrayItem.getName(), new Attribute("refentityid", refEntityNode.getId()), new Attribute("refinnerid", refNode.getId())));
								// The new field took the current nextInnerId as its id, and the
								// stored counter is bumped afterwards: with 17 the field gets id
								// 17 and 18 is stored. dom4j addAttribute overwrites the existing
								// value. A non-numeric counter throws NumberFormatException.
								refTableFieldEntityElement.addAttribute("nextInnerId", String.valueOf(Integer.parseInt(refTableFieldEntityNode.findAttributeValueByKey("nextInnerId")) + 1));
								
								// 添加至FormDataSourceFields/FormDataSourceField
								int index = getDataTypeArrayItemIndex(dataTypeEntity, dataTypeArrayItem.getId());
								// The form must have a FormDataSource whose Table property
								// references this table, or the chained getParent calls fail on a
								// null result. Three getParent calls climb from Name through
								// Property and Properties to the FormDataSource.
								Element formDataSourceElement = refTableFieldEntityElement.selectSingleNode(String.format("FormDataSources/FormDataSource/Properties/Property[@refentityid='%s']/Name[text()='Table']", refEntityNode.getId())).getParent().getParent().getParent();
								// Looks for a field already bound to this item: its Field property
								// must carry this table's refentityid and the table field's
								// refinnerid, with the value "<tableField>.<item>".
								String xpath = String.format("./FormDataSourceFields/FormDataSourceField/Properties/Property[@refentityid='%s' and @refinnerid='%s']/Name[text()='%s']/../Value[text()='%s']", refEntityNode.getId(), refNode.getId(), "Field", refNode.getName() + "." + dataTypeArrayItem.getName());
								List<Element> result = formDataSourceElement.selectNodes(xpath);
								// The field is inserted only when none exists, so repeating the
								// add for the same item does not create a second copy.
								if (result.isEmpty()) {
									// 插入到相邻DataTypeArrayItem对应的FormDataSourceField旁边
									List<Element> formDataSourceFields = formDataSourceElement.element("FormDataSourceFields").elements();
									for (int i = 0; i < formDataSourceFields.size(); i++) {
										Element formDataSourceFieldElement = formDataSourceFields.get(i);
										Node formDataSourceFieldNode = this.parserNode(formDataSourceFieldElement);
										Property FieldProperty = formDataSourceFieldNode.findPropertyByName("Field");// DataTypeArrayItem
										if (refEntityNode.getId().equals(FieldProperty.findAttributeValueByKey("refentityid")) && refNode.getId().equals(FieldProperty.findAttributeValueByKey("refinnerid"))) {
											// The anchor is the field of the item before the new
											// one, and the new field goes right after it. A new
											// first item anchors on the second item and goes
											// before it. With items [a, b, c] and b new, the
											// anchor is "addr.a" at i, and b goes to i+1.
											if ((refNode.getName() + "." + arrayItems.get(index == 0 ? 1 : index - 1).getName()).equals(FieldProperty.getValue())) {
												formDataSourceFields.add(index == 0 ? i : i + 1, formDataSourceField);
												// The entity element still belongs to its loaded
												// document. dom4j will not set an element that has a
												// parent as the root of another document, so a clone
												// is saved instead.
												Element entityElement = (Element) refTableFieldEntityElement.clone();
												Document document = DocumentHelper.createDocument(entityElement);
												File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refTableFieldEntityNode.findAttributeValueByKey("id"));
												FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
												// Stops after the first anchor. If no anchor field
												// is found, the new field is never attached and this
												// entity's file is not rewritten.
												break;
											}
										}
									}
								}
							} else if ("FormItem".equals(refTableFieldNode.getNodeType()) && "FieldGroup".equals(refTableFieldNode.findAttributeValueByKey("type"))) {
								/**
								 * 在FieldGroup中添加对应新DataTypeArrayItem的FormItem
								 */
								// 找到引用该表的FormDataSource
								Element formDataSourceElement = refTableFieldEntityElement.selectSingleNode(String.format("FormDataSources/FormDataSource/Properties/Property[@refentityid='%s']//Name[text()='Table']", refEntityNode.getId())).getParent().getParent().getParent();

								// 建立FieldGroup内的新字段
								String name = refTableFieldNode.getName() + "_" + dataTypeArrayItem.getName();
								// An existing FormItem with this name means the item was already
								// added. The reference is skipped, and nextInnerId stays
								// untouched.
								if (refTableFieldEntityNode.existItem(name)) {
									continue;
								}
								String nextInnerId = refTableFieldEntityNode.findAttributeValueByKey("nextInnerId");
								Element formItemElement = createElement("FormItem", new Attribute("name", name), new Attribute("id", nextInnerId), new Attribute("createdLayer", currentLayer), new Attribute("modifiedLayer", currentLayer), new Attribute("type", "StringEditor"));
								Element PropertiesElement = formItemElement.addElement("Properties");

								// DataSource points at the form's data source by name and innerid.
								// Extends binds to "<tableField>.<item>" on the table through
								// refentityid and refinnerid, the same binding the rename and
								// reorder code later matches on.
								this.addProperty(PropertiesElement, new Property("Width"), new Property("Height"), new Property("Label"), new Property("AllowEdit"), new Property("Visible"), new Property("HideInvisible", "true"), new Property("SkipTab", "false"), new Property("HelpText"), new Property("DisplayLength"), new Property("DisplayHeight", "1"), new Property("Alignment"),
										new Property("NotNull"), new Property("Regular"), new Property("Default"), new Property("ShowLabel", "true"), new Property("LabelAlignment", "Left"), new Property("DataSource", formDataSourceElement.attributeValue("name"), new Attribute("innerid", formDataSourceElement.attributeValue("id"))), new Property("Extends", refNode.getName() + "." + dataTypeArrayItem.getName(),
												new Attribute("refentityid", refEntityNode.getId()), new Attribute("refinnerid", refNode.getId())), new Property("DataMethod"), new Property("QuerySource"), new Property("QueryField"), new Property("QueryFilter"), new Property("StringSize"), new Property("SearchMode", "AfterInput"), new Property("FormLookup"), new Property("ValidateLookup", "true"),
										new Property("ReturnLookup", "Replace"));

								refTableFieldEntityElement.addAttribute("nextInnerId", String.valueOf(Integer.parseInt(refTableFieldEntityNode.findAttributeValueByKey("nextInnerId")) + 1));
								// 添加至FormItems/FormItem
								int index = getDataTypeArrayItemIndex(dataTypeEntity, dataTypeArrayItem.getId());
								// The +1 skips one child that comes before the FormItem children,
								// the same offset the reorder code removes again. For example, an
								// item at index 0 is inserted at child position 1.
								refTableFieldNodeElement.elements().add(index + 1, formItemElement);
								File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refTableFieldEntityNode.findAttributeValueByKey("id"));
								// Each FieldGroup reference saves its entity separately, so one
								// form with several references is written once per reference.
								Document document = DocumentHelper.createDocument((Element) refTableFieldEntityElement.clone());
								FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
							}
						}
					}
				}
			} else if ("FormItem".equals(refNode.getNodeType()) && "FieldGroup".equals(refNode.findAttributeValueByKey("type"))) {
				/**
				 * 直接引用DataType的FieldGroup：在其中添加对应新DataTypeArrayItem的FormItem
				 */
				// 建立FieldGroup内的新字段
				String currentLayer = ObjectContainer.getInstance(LayerDefinationManager.class).getCurrentLayer().getLayerName();
				// The name is "<FieldGroup>_<item>", with the item name read from its name
				// attribute.
				String name = refNode.getName() + "_" + dataTypeArrayItem.findAttributeValueByKey("name");
				if(refEntityNode.existItem(name)){
					continue;
				}
				String nextInnerId = refEntityNode.findAttributeValueByKey("nextInnerId");
				Element formItemElement = createElement("FormItem", new Attribute("name", name), new Attribute("id", nextInnerId), new Attribute("createdLayer", currentLayer), new Attribute("modifiedLayer", currentLayer), new Attribute("type", "StringEditor"));
				Element PropertiesElement = formItemElement.addElement("Properties");

				// With no table field in between, Extends binds straight to the item's mapped
				// DataType, using its entity name and id and no refinnerid. DataSource is left
				// empty, which is what marks a direct group for the rename-item code.
				this.addProperty(PropertiesElement, new Property("Width"), new Property("Height"), new Property("Label"), new Property("AllowEdit", "true"), new Property("Visible", "true"), new Property("HideInvisible", "true"), new Property("SkipTab", "false"), new Property("HelpText"), new Property("DisplayLength"), new Property("DisplayHeight", "1"), new Property("Alignment"),
						new Property("NotNull", "false"), new Property("Regular"), new Property("Default"), new Property("ShowLabel", "true"), new Property("LabelAlignment", "Left"), new Property("DataSource"), new Property("Extends", dataTypeArrayItemMappingDataType.getEntityName(), new Attribute("refentityid", dataTypeArrayItemMappingDataType.getId())), new Property("DataMethod"), new Property("QuerySource"), new Property("QueryField"),
						new Property("QueryFilter"), new Property("StringSize"), new Property("SearchMode", "AfterInput"), new Property("FormLookup"), new Property("ValidateLookup", "true"), new Property("ReturnLookup", "Replace"));

				refEntityElement.addAttribute("nextInnerId", String.valueOf(Integer.parseInt(refEntityNode.findAttributeValueByKey("nextInnerId")) + 1));
				// 添加至FormItems/FormItem
				int index = getDataTypeArrayItemIndex(dataTypeEntity, dataTypeArrayItem.getId());
				// Same +1 offset past the leading child as in the table-field case.
				refNodeElement.elements().add(index + 1, formItemElement);
				File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refEntityNode.findAttributeValueByKey("id"));
				Document document = DocumentHelper.createDocument((Element) refEntityElement.clone());
				FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);

			}
		}
	}

	/**
	 * Runs the DataType rename revision and then initialize on the shared GOTManager. Initialize
	 * is skipped if the revision throws.
	 */
	public static void rename(String dataTypeId) {
		new ComponentDataTypeAdjust().reviseRename(dataTypeId);
		ObjectContainer.getInstance(GOTManager.class).initialize();
	}

	private void reviseRename(String dataTypeEntityId) {
		GOTManager gotManager = ObjectContainer.getInstance(GOTManager.class);
		Element dataTypeElement = gotManager.getEntity(dataTypeEntityId);
		if (dataTypeElement != null) {
			IEntity dataType = this.parserEntity(dataTypeElement);
			reviseRename(dataType);
		} else {
			throw new RuntimeException("DataType【@id=" + dataTypeEntityId + "】不存在");
		}
	}

	@SuppressWarnings({ "unchecked" })
	private void reviseRename(IEntity dataTypeEntity) {
		/**
		 * 维护引用DataType的FieldGroup的Component属性值
		 */
		RefEntity dataTypeRefEntity = RefGOT.getRefEntity(dataTypeEntity.getId());
		// Only FieldGroup references change. A group's Component property is rewritten only when
		// its refentityid is this DataType's id.
		for (Element element : dataTypeRefEntity.getRefElements()) {
			Element refEntityElement = GOTHelper.getEntityElement(element);
			Node refEntityNode = this.parserEntity(refEntityElement).findRootNode();// Node(Table、Class)

			Element refNodeElement = element.getParent().getParent();
			Node refNode = this.parserNode(refNodeElement);// Node(TableField、FormItem、FormDataSourceField)
			if ("FormItem".equals(refNode.getNodeType()) && "FieldGroup".equals(refNode.findAttributeValueByKey("type"))) {
				Property Component = refNode.findPropertyByName("Component");
				if (Component != null && dataTypeEntity.getId().equals(Component.findAttributeValueByKey("refentityid"))) {
					// Climbs from the matching Name element to its Property and sets that
					// property's Value text to the DataType root node's current name.
					Element Value = refNodeElement.selectSingleNode(String.format("Properties/Property[@refentityid='%s']/Name[text()='%s']", dataTypeEntity.getId(), "Component")).getParent().element("Value");
					Value.setText(dataTypeEntity.findRootNode().getName());
					File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refEntityNode.findAttributeValueByKey("id"));
					Document document = DocumentHelper.createDocument((Element) refEntityElement.clone());
					FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
				}
			}
		}
	}

	/**
	 * The original item name is required because references store item names as text. Only the old
	 * text can find the fields, index items and columns to rewrite.
	 */
	public static void renameItem(String dataTypeId, String dataTypeArrayItemId, String dataTypeArrayItemOrigName) {
		new ComponentDataTypeAdjust().reviseRenameItem(dataTypeId, dataTypeArrayItemId, dataTypeArrayItemOrigName);
		ObjectContainer.getInstance(GOTManager.class).initialize();
	}

	private void reviseRenameItem(String dataTypeId, String dataTypeArrayItemId, String dataTypeArrayItemOrigName) {
		GOTManager gotManager = ObjectContainer.getInstance(GOTManager.class);
		Element dataTypeElement = gotManager.getEntity(dataTypeId);
		if (dataTypeElement != null) {
			IEntity dataType = this.parserEntity(dataTypeElement);
			Node dataTypeArrayItemNode = EntityUtil.findNodeById(dataTypeArrayItemId, dataType);
			reviseRenameItem(dataType, dataTypeArrayItemNode, dataTypeArrayItemOrigName);
		} else {
			throw new RuntimeException("DataType【@id=" + dataTypeId + "】不存在");
		}
	}

	@SuppressWarnings("unchecked")
	private void reviseRenameItem(IEntity dataTypeEntity, Node dataTypeArrayItem, String dataTypeArrayItemOrigName) {
		// The root node's id is used later to check the Component property of directly referencing
		// FieldGroups.
		Node dataTypeNode = dataTypeEntity.findRootNode();
		RefEntity dataTypeRefEntity = RefGOT.getRefEntity(dataTypeEntity.getId());
		for (Element element : dataTypeRefEntity.getRefElements()) {
			Element refEntityElement = GOTHelper.getEntityElement(element);
			Node refEntityNode = this.parserEntity(refEntityElement).findRootNode();// Node(Table、Class)

			Element refNodeElement = element.getParent().getParent();
			Node refNode = this.parserNode(refNodeElement);// Node(TableField、FormItem、FormDataSourceField)
			// For a TableField reference the work runs in four steps: form fields, then index
			// items, then the column drop. Form and table files are saved before the database is
			// touched.
			if ("TableField".equals(refNode.getNodeType())) {
				/**
				 * (1)维护引用该表字段的FormDataSourceField：修改名称和Field属性值
				 * (2)维护引用该表字段的StringEditor类型FormItem：修改Extends、QueryField属性值，必要时修改FieldGroup内FormItem的名称
				 */
				RefEntity tableRefEntity = RefGOT.getRefEntity(refEntityNode.getId());
				if (tableRefEntity != null) {
					RefInner tableFieldRefInner = tableRefEntity.getRefInner(refNode.getId());
					if (tableFieldRefInner != null) {
						List<Element> refElements = tableFieldRefInner.getRefElements();
						for (Element refTableFieldElement : refElements) {
							Element refTableFieldEntityElement = GOTHelper.getEntityElement(refTableFieldElement);
							Node refTableFieldEntityNode = this.parserEntity(refTableFieldEntityElement).findRootNode();
							Element refTableFieldNodeElement = refTableFieldElement.getParent().getParent();
							Node refTableFieldNode = this.parserNode(refTableFieldNodeElement);
							if ("FormDataSourceField".equals(refTableFieldNode.getNodeType())) {
								Property fieldProperty = refTableFieldNode.findPropertyByName("Field");
								if (refEntityNode.getId().equals(fieldProperty.findAttributeValueByKey("refentityid")) && refNode.getId().equals(fieldProperty.findAttributeValueByKey("refinnerid"))) {
									// A field matches when it is bound to this table and table
									// field and its Field value is "<tableField>.<oldItem>".
									if ((refNode.getName() + "." + dataTypeArrayItemOrigName).equals(fieldProperty.getValue())) {
										// 更改实体文件
										refTableFieldNodeElement.addAttribute("name", refNode.getName() + "." + dataTypeArrayItem.getName());
										refTableFieldNodeElement.element("Properties").selectSingleNode("Property/Name[text()='Field']").getParent().element("Value").setText(refNode.getName() + "." + dataTypeArrayItem.getName());
										File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refTableFieldEntityNode.findAttributeValueByKey("id"));
										Document document = DocumentHelper.createDocument((Element) refTableFieldEntityElement.clone());
										FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
									}
								}
							} else if ("FormItem".equals(refTableFieldNode.getNodeType()) && "StringEditor".equals(refTableFieldNode.findAttributeValueByKey("type"))) {
								// Extends and QueryField are checked independently. Each one that
								// matches saves the whole entity on its own.
								Property ExtendsProperty = refTableFieldNode.findPropertyByName("Extends");
								if (refEntityNode.getId().equals(ExtendsProperty.findAttributeValueByKey("refentityid")) && refNode.getId().equals(ExtendsProperty.findAttributeValueByKey("refinnerid"))) {
									if ((refNode.getName() + "." + dataTypeArrayItemOrigName).equals(ExtendsProperty.getValue())) {
										refTableFieldNodeElement.element("Properties").selectSingleNode("Property/Name[text()='Extends']").getParent().element("Value").setText(refNode.getName() + "." + dataTypeArrayItem.getName());
										// 修改FormItem，还可能存在更改FieldGroup的FormItem名称
										Element parent = refTableFieldNodeElement.getParent();
										Node parentNode = this.parserNode(parent);
										Property dataSourceProperty = parentNode.findPropertyByName("DataSource");
										// Only a parent FieldGroup with a non-empty DataSource,
										// whose Component points at this same table and table
										// field, has its child renamed to "<group>_<newItem>".
										if ("FieldGroup".equals(parentNode.findAttributeValueByKey("type")) && dataSourceProperty.getValue() != null && !"".equals(dataSourceProperty.getValue())) {
											Property componentProperty = parentNode.findPropertyByName("Component");
											if ((componentProperty.getValue() != null) && (refEntityNode.getId().equals(componentProperty.findAttributeValueByKey("refentityid")) && refNode.getId().equals(componentProperty.findAttributeValueByKey("refinnerid")))) {
												String name = parentNode.getName() + "_" + dataTypeArrayItem.getName();
												if (refTableFieldEntityNode.existItem(name)) {
													// This throws before the current entity is saved, so
													// the Extends change to it is lost. Files saved for
													// earlier references remain written.
													throw new RuntimeException(refTableFieldEntityNode.getName() + "存在重复的FormItem【" + name + "】");
												}
												refTableFieldNodeElement.addAttribute("name", name);
											}
										}
										File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refTableFieldEntityNode.findAttributeValueByKey("id"));
										Document document = DocumentHelper.createDocument((Element) refTableFieldEntityElement.clone());
										FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
									}
								}
								// QueryField is matched by the same rule as Extends: this table,
								// this table field, and the value "<tableField>.<oldItem>".
								Property QueryFieldProperty = refTableFieldNode.findPropertyByName("QueryField");
								if (refEntityNode.getId().equals(QueryFieldProperty.findAttributeValueByKey("refentityid")) && refNode.getId().equals(QueryFieldProperty.findAttributeValueByKey("refinnerid"))) {
									if ((refNode.getName() + "." + dataTypeArrayItemOrigName).equals(QueryFieldProperty.getValue())) {
										// 更改实体文件
										refTableFieldNodeElement.element("Properties").selectSingleNode("Property/Name[text()='QueryField']").getParent().element("Value").setText(refNode.getName() + "." + dataTypeArrayItem.getName());
										File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refTableFieldEntityNode.findAttributeValueByKey("id"));
										Document document = DocumentHelper.createDocument((Element) refTableFieldEntityElement.clone());
										FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
									}
								}
							}
						}
					}
				}
				/**
				 * (3)维护TableIndex的TableIndexItem：引用该表字段且ArrayItem为原名称的，修改ArrayItem属性值
				 */
				List<Element> tableIndexItemElements = refEntityElement.selectNodes(String.format("TableIndexes/TableIndex/TableIndexItem/Properties/Property[@innerid='%s']/Name[text()='Field']/../../Property/Name[text()='ArrayItem']/../Value[text()='%s']/../../..", refNodeElement.attributeValue("id"), dataTypeArrayItemOrigName));
				for (Element tableIndexItemElement : tableIndexItemElements) {
					Element arrayItemPropertyValue = (Element) tableIndexItemElement.selectSingleNode("Properties/Property/Name[text()='ArrayItem']/../Value");
					arrayItemPropertyValue.setText(dataTypeArrayItem.getName());
				}
				// The table file is saved and synchronizeTable runs only when at least one index
				// item was renamed.
				if (!tableIndexItemElements.isEmpty()) {
					File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refEntityNode.findAttributeValueByKey("id"));
					Document document = DocumentHelper.createDocument((Element) refEntityElement.clone());
					FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
					DatabaseHelper.synchronizeTable(refEntityElement);
				}
				/**
				 * (4)删除原名称对应的数据表字段
				 */
				try {
					// Drops the column named "<tableField>_<oldItem>", for example "addr_city".
					// Any failure is rethrown as a RuntimeException, after the files above are
					// already saved.
					ObjectContainer.getInstance(Database.class).dropColumn(DatabaseHelper.getTableName(refEntityNode.getName()), refNode.getName() + "_" + dataTypeArrayItemOrigName);
				} catch (Exception e) {
					throw new RuntimeException("更新数据库失败", e);
				}
			} else if ("FormItem".equals(refNode.getNodeType()) && "FieldGroup".equals(refNode.findAttributeValueByKey("type"))) {
				/**
				 * 【FormItem】的【type=FieldGroup】且【Properties/Property@refentityid=dataTypeEntity.getId()】的【Properties/Property@name=DataSource】为空,修改其中FormItem[@type=StringEditor]的名称
				 */
				Property dataSourceProperty = refNode.findPropertyByName("DataSource");
				Property componentProperty = refNode.findPropertyByName("Component");
				// Only groups whose DataSource value is exactly the empty string qualify, so a
				// null value does not match. The group's Component must also reference this
				// DataType.
				if ("".equals(dataSourceProperty.getValue()) && dataTypeNode.getId().equals(componentProperty.findAttributeValueByKey("refentityid"))) {
					List<Element> FormItems = refNodeElement.elements("FormItem");
					for (Element formItem : FormItems) {
						Node formItemNode = this.parserNode(formItem);
						if ("StringEditor".equals(formItemNode.findAttributeValueByKey("type"))) {
							Property ExtendsProperty = formItemNode.findPropertyByName("Extends");

							// The item's RefDataType is resolved again for each StringEditor. A
							// group can hold several such FormItems.
							Element dataTypeArrayItemRefDataType = ObjectContainer.getInstance(GOTManager.class).getEntity(dataTypeArrayItem.findPropertyByName("RefDataType").findAttributeValueByKey("refentityid"));
							Node dataTypeArrayItemRefDataTypeRootNode = this.parserEntity(dataTypeArrayItemRefDataType).findRootNode();
							// A StringEditor counts as the renamed item's FormItem when its
							// Extends points at the DataType the item maps to and its name is
							// "<FieldGroup>_<original item name>".
							if (dataTypeArrayItemRefDataTypeRootNode.getId().equals(ExtendsProperty.findAttributeValueByKey("refentityid")) && (refNode.getName() + "_" + dataTypeArrayItemOrigName).equals(formItemNode.getName())) {
								String name = refNode.getName() + "_" + dataTypeArrayItem.getName();
								if (refEntityNode.existItem(name)) {
									throw new RuntimeException(refEntityNode.getName() + "存在重复的FormItem【" + name + "】");
								}
								formItem.addAttribute("name", name);
								File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refEntityNode.findAttributeValueByKey("id"));
								Document document = DocumentHelper.createDocument((Element) refEntityElement.clone());
								FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * <pre>
	 * changeItemOrder（修改顺序）
	 * 1、遍历引用DataType的TableField；按DataTypeArray顺序调整数据表列顺序，并维护关联的FormDataSourceField和FieldGroup内FormItem的顺序
	 * 2、遍历直接引用DataType的FieldGroup；维护其中FormItem的顺序
	 * </pre>
	 * 
	 * @param dataTypeId
	 */
	public static void changeItemOrder(String dataTypeId) {
		new ComponentDataTypeAdjust().reviseItemOrderChange(dataTypeId);
		ObjectContainer.getInstance(GOTManager.class).initialize();
	}

	private void reviseItemOrderChange(String dataTypeId) {
		GOTManager gotManager = ObjectContainer.getInstance(GOTManager.class);
		Element dataTypeElement = gotManager.getEntity(dataTypeId);
		if (dataTypeElement != null) {
			IEntity dataType = this.parserEntity(dataTypeElement);
			reviseItemOrderChange(dataType);
		} else {
			throw new RuntimeException("DataType【@id=" + dataTypeId + "】不存在");
		}
	}

	@SuppressWarnings("unchecked")
	private void reviseItemOrderChange(IEntity dataTypeEntity) {
		// The target order is read the same way as in the add path, and here every position is
		// used.
		dataTypeEntity.findRootNode();
		/**
		 * 按顺序读取DataType实体的DataTypeArray
		 */
		List<Node> arrayItems = new ArrayList<Node>();
		for (Element element : GOTHelper.getComponentArrayItems(dataTypeEntity.getId())) {
			arrayItems.add(this.parserNode(element));
		}
		RefEntity dataTypeRefEntity = RefGOT.getRefEntity(dataTypeEntity.getId());
		for (Element element : dataTypeRefEntity.getRefElements()) {
			Element refEntityElement = GOTHelper.getEntityElement(element);
			Node refEntityNode = this.parserEntity(refEntityElement).findRootNode();// Node(Table、Class)

			Element refNodeElement = element.getParent().getParent();
			Node refNode = this.parserNode(refNodeElement);// Node(TableField、FormItem、FormDataSourceField)
			if ("TableField".equals(refNode.getNodeType())) {
				// The TableField siblings are taken in document order. The field before this one
				// decides where the first item column goes.
				List<Element> TableFieldsElement = refEntityElement.element("TableFields").elements("TableField");
				// 按DataTypeArray顺序生成ALTER TABLE语句，调整数据表列的顺序
				// 第一列紧跟前一个表字段；前一个表字段是Component类型时，紧跟其最后一个DataTypeArrayItem对应的列
				StringBuilder sqlBuilder = new StringBuilder("ALTER TABLE " + DatabaseHelper.getTableName(refEntityNode.getName()) + " ");
				int TableFieldIndex = TableFieldsElement.indexOf(refNodeElement);
				if (TableFieldIndex == 0) {
					// Example: field addr at index 0 with items [city String size 50, zip Long]
					// gives "MODIFY COLUMN addr_city varchar(50) NOT NULL DEFAULT '' FIRST, MODIFY
					// COLUMN addr_zip bigint(20) NOT NULL DEFAULT '0' AFTER addr_city".
					for (int i = 0; i < arrayItems.size(); i++) {
						Node mapDataType = getDataTypeArrayItemMappingDataType(arrayItems.get(i)).findRootNode();
						sqlBuilder.append(" MODIFY COLUMN " + refNode.getName() + "_" + arrayItems.get(i).getName() + " " + convertDBDataType(mapDataType) + " NOT NULL ");
						// Item columns keep their DEFAULT whatever the table's IdGenerator: the
						// identity column is not among them.
						sqlBuilder.append(" DEFAULT '" + getTableFieldDefaultValue(mapDataType) + "' ");
						if (i == 0) {
							sqlBuilder.append(" FIRST");
						} else {
							sqlBuilder.append(" AFTER " + refNode.getName() + "_" + arrayItems.get(i - 1).getName());
						}
						if (i < arrayItems.size() - 1) {
							sqlBuilder.append(",");
						}
					}
				} else {
					for (int i = 0; i < arrayItems.size(); i++) {
						// The previous field is parsed on every pass but used only for the first
						// item's AFTER clause.
						Node previousTableField = this.parserNode(TableFieldsElement.get(TableFieldIndex - 1));
						Node mapDataType = getDataTypeArrayItemMappingDataType(arrayItems.get(i)).findRootNode();
						sqlBuilder.append(" MODIFY COLUMN " + refNode.getName() + "_" + arrayItems.get(i).getName() + " " + convertDBDataType(mapDataType) + " NOT NULL ");
						sqlBuilder.append(" DEFAULT '" + getTableFieldDefaultValue(mapDataType) + "' ");
						if (i == 0) {
							// After a Component field, the anchor is the column of that field's
							// last DataTypeArrayItem in XML order. For example, a previous pos
							// with items [x, y] gives "AFTER pos_y". Otherwise the anchor is the
							// previous field's own column.
							if ("Component".equals(previousTableField.getElement().attributeValue("type"))) {
								Element previousDataType = ObjectContainer.getInstance(GOTManager.class).getEntity(previousTableField.findPropertyByName("Extends").findAttributeValueByKey("refentityid"));
								List<Element> previousArrayItems = previousDataType.selectNodes("./DataTypeArray/DataTypeArrayItem");
								sqlBuilder.append(" AFTER " + previousTableField.getName() + "_" + previousArrayItems.get(previousArrayItems.size() - 1).attributeValue("name"));
							} else {
								sqlBuilder.append(" AFTER " + previousTableField.getName());
							}
						} else {
							sqlBuilder.append(" AFTER " + refNode.getName() + "_" + arrayItems.get(i - 1).getName());
						}
						if (i < arrayItems.size() - 1) {
							sqlBuilder.append(",");
						}
					}
				}
				// All columns move in one statement, which runs before any form file changes. A
				// database failure therefore leaves the forms as they were.
				executeUpdate(sqlBuilder.toString());

				/**
				 * (1)维护引用该表字段的FormDataSourceField的顺序
				 * (2)维护引用该表字段的FieldGroup内FormItem的顺序
				 */
				RefEntity tableRefEntity = RefGOT.getRefEntity(refEntityNode.getId());
				if (tableRefEntity != null) {
					RefInner tableFieldRefInner = tableRefEntity.getRefInner(refNode.getId());
					if (tableFieldRefInner != null) {
						List<Element> refElements = tableFieldRefInner.getRefElements();
						for (Element refTableFieldElement : refElements) {
							Element refTableFieldEntityElement = GOTHelper.getEntityElement(refTableFieldElement);
							Node refTableFieldEntityNode = this.parserEntity(refTableFieldEntityElement).findRootNode();
							Element refTableFieldNodeElement = refTableFieldElement.getParent().getParent();
							Node refTableFieldNode = this.parserNode(refTableFieldNodeElement);
							// Only the per-item FormDataSourceFields are reordered. The
							// Component-typed field for the whole table field keeps its place.
							if ("FormDataSourceField".equals(refTableFieldNode.getNodeType()) && !"Component".equals(refTableFieldNode.findAttributeValueByKey("type"))) {
								Property fieldProperty = refTableFieldNode.findPropertyByName("Field");
								// The target is the position in arrayItems of the item whose
								// "<tableField>.<item>" equals the Field value. It stays -1 when
								// no item name matches.
								int arrayItemIndex = -1;
								for (int i = 0; i < arrayItems.size(); i++) {
									if (refEntityNode.getId().equals(fieldProperty.findAttributeValueByKey("refentityid")) && refNode.getId().equals(fieldProperty.findAttributeValueByKey("refinnerid"))) {
										if ((refNode.getName() + "." + arrayItems.get(i).getName()).equals(fieldProperty.getValue())) {
											arrayItemIndex = i;
											break;
										}
									}
								}
								// 获取当前元素原index
								int arrayItemOrigIndex = -1;
								// The current rank is this field's position among its siblings
								// bound to the same table field. For example, siblings addr.a,
								// addr.b, addr.c with this one addr.c give 2.
								List<Element> FormDataSourceFields = refTableFieldNodeElement.getParent().elements("FormDataSourceField");
								for (Element formDataSourceFieldElement : FormDataSourceFields) {
									Node node = this.parserNode(formDataSourceFieldElement);
									Property FieldProperty = node.findPropertyByName("Field");
									if (!"Component".equals(node.findAttributeValueByKey("type")) && refEntityNode.getId().equals(FieldProperty.findAttributeValueByKey("refentityid")) && refNode.getId().equals(FieldProperty.findAttributeValueByKey("refinnerid"))) {
										arrayItemOrigIndex++;
										if (refTableFieldNode.findPropertyValueByName("Field").equals(FieldProperty.getValue())) {
											break;
										}
									}
								}
								// 找到引用该表的FormDataSource
								Element formDataSourceElement = refTableFieldEntityElement.selectSingleNode(String.format("FormDataSources/FormDataSource/Properties/Property[@refentityid='%s']/Name[text()='Table']", refEntityNode.getId())).getParent().getParent().getParent();
								// 按DataTypeArray顺序维护FormDataSourceField的位置
								// 维护顺序的方法：与目标位置的元素交换
								List<Element> formDataSourceFields = formDataSourceElement.element("FormDataSourceFields").elements();
								int formDataSourceFieldIndex = formDataSourceFields.indexOf(refTableFieldNodeElement);
								// Moving by step in the FormDataSourceFields list relies on one
								// table field's per-item fields sitting next to each other, so
								// rank and list offset differ by a constant.
								int step = arrayItemIndex - arrayItemOrigIndex;
								// This swaps the field with the one at its target slot. For
								// example, field E at 5 with step 2: O at 7 is removed, then E,
								// leaving X at 5. O goes to 5 and E to 7, giving O, X, E. Adding
								// in ascending index order keeps the positions valid.
								if( step != 0 ){
									Element obj = formDataSourceFields.get(formDataSourceFieldIndex + step);
									formDataSourceFields.remove(obj);
									formDataSourceFields.remove(refTableFieldNodeElement);
									if(step > 0 )
									{
										formDataSourceFields.add(formDataSourceFieldIndex, obj);
										formDataSourceFields.add(formDataSourceFieldIndex + step, refTableFieldNodeElement);	
									}
									else{
										formDataSourceFields.add(formDataSourceFieldIndex + step, refTableFieldNodeElement);
										formDataSourceFields.add(formDataSourceFieldIndex, obj);
									}
									File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refTableFieldEntityNode.findAttributeValueByKey("id"));
									Document document = DocumentHelper.createDocument((Element) refTableFieldEntityElement.clone());
									FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
								}
							}
							else if ("FormItem".equals(refTableFieldNode.getNodeType()) && "FieldGroup".equals(refTableFieldNode.findAttributeValueByKey("type"))) {
								List<Element> FormItems = refTableFieldNodeElement.elements("FormItem");
								for (Element formItemElement : FormItems) {
									Node FormItemNode = this.parserNode(formItemElement);
									Property ExtendsProperty = FormItemNode.findPropertyByName("Extends");
									int arrayItemIndex = -1;
									for (int i = 0; i < arrayItems.size(); i++) {
										if (refEntityNode.getId().equals(ExtendsProperty.findAttributeValueByKey("refentityid")) && refNode.getId().equals(ExtendsProperty.findAttributeValueByKey("refinnerid"))) {
											if ((refNode.getName() + "." + arrayItems.get(i).getName()).equals(ExtendsProperty.getValue())) {
												arrayItemIndex = i;
												break;
											}
										}
									}
									List elements = refTableFieldNodeElement.elements(); 
									// Subtracting one skips the child that comes before the
									// FormItems, the same one the add path skips with +1. The
									// element at child position arrayItemIndex+1 is the one
									// swapped with.
									int arrayItemOrigIndex = elements.indexOf(formItemElement) - 1;
									// 按DataTypeArray顺序维护FormItem的位置
									// 维护顺序的方法：与目标位置的元素交换
									int step = arrayItemIndex - arrayItemOrigIndex;
									if(step != 0){
										Element obj = (Element) elements.get(arrayItemOrigIndex + step + 1);
										elements.remove(obj);
										elements.remove(formItemElement);
										if(step > 0 )
										{
										
											elements.add(arrayItemOrigIndex + 1, obj);
											elements.add(arrayItemOrigIndex + step + 1, formItemElement);	
										}
										else{
											elements.add(arrayItemOrigIndex + step + 1, formItemElement);
											elements.add(arrayItemOrigIndex + 1, obj);
										}
									}
								}
								// The entity is saved once per FieldGroup reference, whether or
								// not any FormItem moved.
								File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refTableFieldEntityNode.findAttributeValueByKey("id"));
								Document document = DocumentHelper.createDocument((Element) refTableFieldEntityElement.clone());
								FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
							}
						}
					}
				}
			} else if ("FormItem".equals(refNode.getNodeType()) && "FieldGroup".equals(refNode.findAttributeValueByKey("type"))) {
				/**
				 * 直接引用DataType的FieldGroup：按DataTypeArray顺序维护其中FormItem的位置
				 */
				List<Element> FormItems = refNodeElement.elements("FormItem");
				for (Element formItemElement : FormItems) {
					Node FormItemNode = this.parserNode(formItemElement);
					Property ExtendsProperty = FormItemNode.findPropertyByName("Extends");
					int arrayItemIndex = -1;
					for (int i = 0; i < arrayItems.size(); i++) {
						IEntity mapDataType = getDataTypeArrayItemMappingDataType(arrayItems.get(i));
						// In a direct group, a FormItem belongs to an item when its Extends names
						// the item's mapped DataType, by id and root name, and its own name is
						// "<group>_<item>".
						if (mapDataType.getId().equals(ExtendsProperty.findAttributeValueByKey("refentityid")) && mapDataType.findRootNode().getName().equals(ExtendsProperty.getValue()) && (refNode.getName() + "_" + arrayItems.get(i).getName()).equals(FormItemNode.getName())) {
							arrayItemIndex = i;
							break;
						}
					}
					List elements = refNodeElement.elements(); 
					int arrayItemOrigIndex = elements.indexOf(formItemElement) - 1;
					// 按DataTypeArray顺序维护FormItem的位置
					// 维护顺序的方法：与目标位置的元素交换
					int step = arrayItemIndex - arrayItemOrigIndex;
					if(step != 0){
						// This is the same swap as above. The target child position is the target
						// index plus one, to skip the leading child.
						Element obj = (Element) elements.get(arrayItemOrigIndex + step + 1);
						elements.remove(obj);
						elements.remove(formItemElement);
						if(step > 0 )
						{
						
							elements.add(arrayItemOrigIndex + 1, obj);
							elements.add(arrayItemOrigIndex + step + 1, formItemElement);	
						}
						else{
							elements.add(arrayItemOrigIndex + step + 1, formItemElement);
							elements.add(arrayItemOrigIndex + 1, obj);
						}
					}
				}
				// The referencing entity is written even when its group was already in order.
				File entityFile = ObjectContainer.getInstance(GOTEntityLocator.class).getEntityXml(refEntityNode.findAttributeValueByKey("id"));
				Document document = DocumentHelper.createDocument((Element) refEntityElement.clone());
				FileIOXML.saveDocument(entityFile.getAbsolutePath(), document);
			}
		}
	}

	/**
	 * 获取DataTypeArrayItem序号
	 * 
	 * @param entity
	 * @param dataTypeArrayItemId
	 * @return 序号，不存在时为-1
	 */
	@SuppressWarnings("unchecked")
	private int getDataTypeArrayItemIndex(IEntity entity, String dataTypeArrayItemId) {
		// Reads the order from the entity's own DataTypeArray element. For example, with items [a,
		// b, c], the id of c returns 2, and an unknown id returns -1.
		int index = -1;
		List<Element> elements = entity.findRootNode().getElement().element("DataTypeArray").elements("DataTypeArrayItem");
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i).attributeValue("id").equals(dataTypeArrayItemId)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 获取DataTypeArrayItem映射实体
	 * 
	 * @param dataTypeArrayItem
	 * @return
	 */
	private IEntity getDataTypeArrayItemMappingDataType(Node dataTypeArrayItem) {
		// Any exception while reading the RefDataType reference or loading its DataType is
		// rethrown as a RuntimeException carrying the item's name.
		try {
			String dataTypeId = dataTypeArrayItem.findPropertyByName("RefDataType").findAttributeValueByKey("refentityid");
			return this.parserEntity(GOTHelper.getDataType(dataTypeId));
		} catch (Exception e) {
			throw new RuntimeException("DataTypeArrayItem映射DataType错误：" + dataTypeArrayItem.getName(), e);
		}
	}

	/**
	 * 转换数据库字段类型，未支持的类型返回空串
	 */
	private String convertDBDataType(Node tableField) {
		// The argument is a mapped DataType root node, and its type attribute picks a MySQL-style
		// column type. For example, String with StringSize 50 gives "varchar(50)", and Decimal
		// with NumOfDecimals 2 gives "decimal(26,2)".
		String dataType = "";
		if ("String".equals(tableField.findAttributeValueByKey("type"))) {
			dataType = "varchar(" + tableField.findPropertyValueByName("StringSize") + ")";
		} else if ("Boolean".equals(tableField.findAttributeValueByKey("type"))) {
			dataType = "tinyint(1)";
		} else if ("Long".equals(tableField.findAttributeValueByKey("type"))) {
			dataType = "bigint(20)";
		} else if ("Date".equals(tableField.findAttributeValueByKey("type"))) {
			dataType = "date";
		} else if ("Time".equals(tableField.findAttributeValueByKey("type"))) {
			dataType = "time";
		} else if ("Decimal".equals(tableField.findAttributeValueByKey("type"))) {
			dataType = "decimal(26," + tableField.findPropertyValueByName("NumOfDecimals") + ")";
		} else if ("Enum".equals(tableField.findAttributeValueByKey("type"))) {
			dataType = "int(11)";
		}
		return dataType;
	}

	/**
	 * 获取表字段默认值
	 * 
	 * @param tableField
	 * @return
	 */
	private String getTableFieldDefaultValue(Node tableField) {
		// The result is placed inside quotes after DEFAULT. String gives DEFAULT '', Decimal with
		// 3 decimals gives '0.000', Decimal with 0 decimals gives '0', and an unknown type gives
		// ''.
		String value = "";
		if ("String".equals(tableField.findAttributeValueByKey("type"))) {
			value = "";
		} else if ("Boolean".equals(tableField.findAttributeValueByKey("type"))) {
			value = "0";
		} else if ("Long".equals(tableField.findAttributeValueByKey("type"))) {
			value = "0";
		} else if ("Date".equals(tableField.findAttributeValueByKey("type"))) {
			value = "1970-01-01";
		} else if ("Time".equals(tableField.findAttributeValueByKey("type"))) {
			value = "00:00:00";
		} else if ("Decimal".equals(tableField.findAttributeValueByKey("type"))) {
			int NumOfDecimals = Integer.parseInt(tableField.findPropertyValueByName("NumOfDecimals"));
			if (NumOfDecimals != 0) {
				value = "0.";
				for (int i = 0; i < NumOfDecimals; i++) {
					value += "0";
				}
			} else {
				value = "0";
			}
		} else if ("Enum".equals(tableField.findAttributeValueByKey("type"))) {
			value = "0";
		}
		return value;
	}

	/**
	 * One parser serves every parse call made during a single operation on this instance.
	 */
	private XMLParser parser = new XMLParser();

	/**
	 * 指定格式工具
	 */
	// =========================create/parser element=========================//
	protected IEntity parserEntity(Element entityRoot) {
		return parser.parserEntity(entityRoot);
	}

	protected Node parserNode(Element nodeElement) {
		return parser.parserNode(nodeElement);
	}

	/**
	 * Builds a detached element with the attributes added in the order given. The caller attaches
	 * it to the tree.
	 */
	protected Element createElement(String elementName, Attribute... attributes) {
		Element element = new DefaultElement(elementName);
		this.addAttribute(element, Arrays.asList(attributes));
		return element;
	}

	// -----------------------------------------------------------------------------------------//

	/**
	 * addProperty
	 * 
	 * @param Properties
	 * @param propertys
	 */
	protected void addProperty(Element Properties, Property... propertys) {
		for (Property property : propertys) {
			addProperty(Properties, property);
		}
	}

	/**
	 * addProperty
	 * 
	 * @param Properties
	 * @param property
	 */
	protected void addProperty(Element Properties, Property property) {
		// Every Property gets a Name and a Value child, and a null value leaves Value empty.
		// Attributes land on the Property element itself, which is why the XPaths here test
		// Property[@refentityid].
		Element PropertyElement = Properties.addElement("Property");

		PropertyElement.addElement("Name").setText(property.getName());
		if (property.getValue() != null) {
			PropertyElement.addElement("Value").setText(property.getValue());
		} else {
			PropertyElement.addElement("Value");
		}
		addAttribute(PropertyElement, property.getAttributes());
	}

	/**
	 * Returns the same element so calls can be chained. A repeated key overwrites the earlier
	 * value.
	 */
	protected Element addAttribute(Element element, List<Attribute> attributeList) {
		for (Attribute attribute : attributeList) {
			element.addAttribute(attribute.getKey(), attribute.getValue());
		}
		return element;
	}

	// =========================database modify/query element=========================//
	/**
	 * 执行UPDATE数据库语句，ALTER TABLE INSERT INTO DELETE FROM等数据库更新语句
	 * 
	 * @param sql
	 */
	protected void executeUpdate(String sql) {
		// Runs the statement through the shared Database instance. Exceptions are not caught, so
		// they reach the public entry point and skip its initialize call.
		Database database = ObjectContainer.getInstance(Database.class);
		database.execute(sql);
	}

}
