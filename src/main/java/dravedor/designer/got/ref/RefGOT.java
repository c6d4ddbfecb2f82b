/*
 * Keeps a global index of which Property elements refer to which entity, and to which inner
 * element of that entity, in the designer's model. init runs RefEntityLoader in the background and
 * stores its Future in the global cache, and the query methods read that cache entry. addEntity,
 * updateEntity, removeEntity and removeNotExistInner keep the index in step as entities change,
 * and each of them returns at once in safe mode. addRef and removeRef do the work for a single
 * property, and print dumps the index to an XML file.
 */
package dravedor.designer.got.ref;

import dravedor.designer.got.GOTManager;
import dravedor.designer.utils.GOTHelper;
import dravedor.erp.framework.cache.CacheHelper;
import dravedor.erp.framework.core.FrameworkEnvironment;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.tools.io.FileIOXML;
import dravedor.erp.framework.util.ExecutorServiceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class RefGOT {

	static Logger log = Logger.getLogger(RefGOT.class);
	/**
	 * addRef fills this list during the startup scan, each init replaces it with a new list, and
	 * RefEntityLoader reads it after its tasks finish.
	 */
	public static List<RefErrorNode> refErrorNodes = new ArrayList<RefErrorNode>();

	public static Collection<RefEntity> getRefEntities() {
		return Collections.unmodifiableCollection(getRefEntitysMap().values());
	}

	public static RefEntity getRefEntity(String entityId) {
		return getRefEntitysMap().get(entityId);
	}

	/**
	 * Reads the global cache entry that init stores under this class's name as both region and
	 * key, and casts it to the index map.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, RefEntity> getRefEntitysMap() {

		return (Map<String, RefEntity>) CacheHelper.getGlobalCache(RefGOT.class.getName(),
				RefGOT.class.getName());
	}

	/**
	 * Submits the loader and returns without waiting; the value put in the cache is the loader's
	 * Future.
	 */
	public static void init() {
		refErrorNodes = new ArrayList<RefErrorNode>();
		Future<Map<String, RefEntity>> relationFuture = ExecutorServiceUtils.submit(new RefEntityLoader());
		CacheHelper.putGlobalCache(RefGOT.class.getName(), RefGOT.class.getName(), relationFuture);
	}

	/**
	 * In init mode a bad reference is logged and kept for the final report, so the scan goes on
	 * over the rest. Otherwise the error is thrown as a RuntimeException, which stops the caller's
	 * loop.
	 */
	private static void recordError(boolean isInit, Element property, String errorInfo) {
		if (isInit) {
			log.error(errorInfo);
			refErrorNodes.add(new RefErrorNode(property, errorInfo));
		} else {
			throw new RuntimeException(errorInfo);
		}
	}

	/**
	 * Registers one referencing property. It goes on the RefEntity for its refentityid or, when
	 * the property also has refinnerid, on that entity's RefInner, and each RefEntity or RefInner
	 * is created on its first reference. isInit chooses between collecting the error and throwing
	 * it in recordError.
	 */
	static void addRef(Element property, boolean isInit, Map<String, RefEntity> refEntities) {
		// <Property type="Collection" name="MenuItemList" elementType="MenuItem" refentityid="457480836" id="834589534"
		// />
		// 校验关系绝对准确性
		{
			Attribute att = property.attribute("refentityid");
			if (att == null) {
				String errorInfo =new StringBuilder("addRef error property miss refentityid")
						.append(property.asXML()).toString();
				recordError(isInit, property, errorInfo);
			}
		}

		String refentityid = property.attributeValue("refentityid");
		RefEntity refEntity = refEntities.get(refentityid);
		// The first reference to an id creates its RefEntity and puts it in the map; later
		// references reuse it.
		if (refEntity == null) {
			refEntity = new RefEntity(refentityid);
			refEntities.put(refentityid, refEntity);
		}

		// 如果被引用的Entity找不到Element则报错
		if (refEntity.getElement() == null) {
			// The message names the object element two levels above the property, that element's
			// name attribute and the referenced id.
			String errorInfo =new StringBuilder("addRef error: ")
					.append(property.getParent().getParent().getName())
					.append(",")
					.append(property.getParent().getParent().attributeValue("name"))
					.append(",").append(refentityid).toString();

			recordError(isInit, property, errorInfo);

			// The RefEntity created above stays in the map, but no property is attached to it.
			return;
		}

		if (property.attribute("refinnerid") != null) {
			String refinnerid = property.attributeValue("refinnerid");
			RefInner refInner = refEntity.getRefInner(refinnerid);

			if (refInner == null) {
				refInner = new RefInner(refEntity, refinnerid);
				// In init mode an unresolved inner is still stored under its id after the error is
				// recorded, and removeNotExistInner drops it when run on that entity.
				if (refInner.getElement() == null) {
					String errorInfo = new StringBuilder("addRef Inner error: ")
							.append(property.getParent().getParent().getName())
							.append(",")
							.append(property.getParent().getParent().attributeValue("name"))
							.append(",")
							.append(refentityid)
							.append(",")
							.append(refinnerid)
							.toString();

					recordError(isInit, property, errorInfo);
				}

				refEntity.putRefInner(refinnerid, refInner);
			}

			// Adding the same property twice is an error, and the list is left unchanged.
			if (refInner.containsRefElement(property)) {
				String errorInfo = String.format("addRef Inner error property duplicate：%s", GOTHelper.getPropertyPath(property));
				recordError(isInit, property, errorInfo);

			} else {
				refInner.addRefElement(property);
			}
		} else {
			if (refEntity.containsRefElement(property)) {

				Element entityElement = GOTHelper.getEntityElement(property);
				String errorInfo = String.format("addRef error property duplicate: %s  %s  %s ", entityElement.getName(), entityElement.attributeValue("id"),
						GOTHelper.getPropertyPath(property));

				recordError(isInit, property, errorInfo);

			} else {
				refEntity.addRefElement(property);
			}
		}
	}

	/**
	 * Reverses addRef for one property, working on the index from the cache. An unknown entity
	 * only logs a warning, an inner reference that is not found is skipped silently, and an
	 * entity-level reference that is not found throws.
	 */
	private static void removeRef(Element property) {
		// <Property type="Collection" name="MenuItemList" elementType="MenuItem" refentityid="457480836" id="834589534"
		// />
		// 校验关系绝对准确性
		{
			Attribute att = property.attribute("refentityid");
			if (att == null) {
				throw new RuntimeException(new StringBuilder("addRef error property miss refentityid")
						.append(property.asXML()).toString());
			}
		}

		Map<String, RefEntity> refEntities = getRefEntitysMap();

		String refentityid = property.attributeValue("refentityid");
		RefEntity refEntity = refEntities.get(refentityid);
		if (refEntity == null) {
			log.warn(new StringBuilder("removeRef error: ")
					.append(property.getParent().getParent().getName())
					.append(",")
					.append(property.getParent().getParent().attributeValue("name"))
					.append(",").append(refentityid).toString());

			return;
		}

		if (property.attribute("refinnerid") != null) {
			String refinnerid = property.attributeValue("refinnerid");
			RefInner refInner = refEntity.getRefInner(refinnerid);

			if (refInner != null && refInner.containsRefElement(property)) {
				refInner.removeRefElement(property);

			}
		} else {
			if (refEntity.containsRefElement(property)) {
				refEntity.removeRefElement(property);

			} else {
				throw new RuntimeException(new StringBuilder("removeRef error property not in list: ")
						.append(property.getParent().getParent().getName())
						.append(",")
						.append(property.getParent().getParent().attributeValue("name"))
						.append(",").append(refentityid).toString());
			}
		}
	}

	public static void addEntity(Element entity) {
		if (ObjectContainer.getInstance(GOTManager.class).isSafeMode()) {
			return;
		}

		final String xpath = ".//Property[@refentityid]";
		List<Element> list = entity.selectNodes(xpath);

		// isInit is false here, so the first bad property throws and the properties before it stay
		// registered.
		for (Element property : list) {
			addRef(property, false, getRefEntitysMap());
		}
	}

	/**
	 * 移除RefEntity中引用了不存在的Inner节点的RefInner，以及已脱离文档的引用属性。
	 */
	public static void removeNotExistInner(Element entity) {
		if (ObjectContainer.getInstance(GOTManager.class).isSafeMode()) {
			return;
		}
		RefEntity refEntity = getRefEntity(entity.attributeValue("id"));

		if (refEntity != null && refEntity.getRefInners().size() > 0) {
			List<String> list = new ArrayList<String>();
			// Ids are gathered into list and removed only after the loop, so the inner map is not
			// changed while its key set is being iterated.
			for (Iterator<String> it = refEntity.getRefInners().keySet().iterator(); it.hasNext();) {
				String innerId = it.next();
				RefInner refInner = refEntity.getRefInner(innerId);
				if (refInner == null) {
					list.add(innerId);
				} else {
					if (refInner.getElement() == null) {
						list.add(innerId);
					} else {
						// An inner is kept only if some descendant of entity still carries its id.
						String xpath = String.format(".//*[@id='%s']", innerId);
						Node node = entity.selectSingleNode(xpath);
						if (node == null) {
							list.add(innerId);
						}
					}

					// Detached properties are pruned for every non-null RefInner, including ones
					// whose id is about to be removed.
					List<Element> refElements = refInner.getRefElements();
					if (refElements != null) {
						List<Element> pList = new ArrayList<Element>();
						for (Element property : refElements) {
							// The property sits two levels below its object element. A null
							// parent on the way up means it has been detached from the document,
							// so its reference is dropped.
							Element properties_Element = property.getParent();
							Element object_Element = properties_Element == null || properties_Element.getParent() == null ? null : properties_Element.getParent().getParent();// object
							if (object_Element == null) {
								pList.add(property);
							}
						}

						for (Element property : pList) {
							refInner.removeRefElement(property);
						}

					}
				}
			}

			for (String innerId : list) {
				refEntity.removeRefInner(innerId);
			}
		}

	}

	/**
	 * Re-indexes entity after an edit, where orig is its previous version. It removes every
	 * reference made by orig's properties, then adds the references of entity through addEntity.
	 */
	public static void updateEntity(Element entity, Element orig) {
		if (ObjectContainer.getInstance(GOTManager.class).isSafeMode()) {
			return;
		}
		// 同步RefEntity及其RefInner的id
		{
			RefEntity refEntity = getRefEntity(entity.attributeValue("id"));

			if (refEntity != null) {
				// Only the ids stored inside RefEntity and RefInner are refreshed from their
				// elements; the keys of the index map and of the inner map stay as they were.
				refEntity.setEntityId(entity.attributeValue("id"));

				if (refEntity.getRefInners().size() > 0) {

					for (Iterator<Map.Entry<String, RefInner>> iterator = refEntity.getRefInners().entrySet().iterator(); iterator.hasNext();) {
						Map.Entry<String, RefInner> entry = iterator.next();
						RefInner refInner = entry.getValue();
						Element innerElement = refInner.getElement();
						if (innerElement != null)
							refInner.setRefInnerId(innerElement.attributeValue("id"));
					}
				}
			}
		}
		// 更新之前，先删除原Entity之前存在的Ref
		final String xpath = ".//Property[@refentityid]";
		// Old references are removed first, so the index ends up holding only those of the new
		// version.
		List<Element> list = orig.selectNodes(xpath);

		for (Element property : list) {
			removeRef(property);
		}

		addEntity(entity);
	}

	/**
	 * Unregisters the references that entity makes, then drops the RefEntity recording references
	 * to it, so other entities' references to it also leave the index.
	 */
	public static void removeEntity(Element entity) {
		if (ObjectContainer.getInstance(GOTManager.class).isSafeMode()) {
			return;
		}
		final String xpath = ".//Property[@refentityid]";
		List<Element> list = entity.selectNodes(xpath);

		for (Element property : list) {
			removeRef(property);
		}

		getRefEntitysMap().remove(entity.attributeValue("id"));
	}

	/**
	 * Counts only entity-level references, so a property that points at one of the entity's inner
	 * elements gives false.
	 */
	public static boolean ifRefExists(String entityId) {
		RefEntity refEntity = getRefEntity(entityId);

		if (refEntity != null && refEntity.getRefElements().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes one refEntity element per index entry to a timestamped file and returns the path
	 * relative to the base directory's parent. Each entry lists its resolved element id (or
	 * "null"), its referencing properties and its RefInners.
	 */
	public static String print() {
		Document doc = DocumentHelper.createDocument();
		Element eRefEntities = doc.addElement("refEntities");

		for (Iterator<String> iterator = getRefEntitysMap().keySet().iterator(); iterator.hasNext();) {
			String entityId = iterator.next();
			RefEntity refEntity = getRefEntity(entityId);

			Element eRefEntity = eRefEntities.addElement("refEntity");
			eRefEntity.addAttribute("entityId", entityId);

			if (refEntity != null) {
				Element eRefEntity_element = eRefEntity.addElement("element");
				if (refEntity.getElement() == null) {
					eRefEntity_element.addAttribute("entityId", "null");
				} else {
					eRefEntity_element.addAttribute("entityId", refEntity.getElement().attributeValue("id"));
				}

				Element eRefEntity_refElement = eRefEntity.addElement("refElement");

				List<Element> refElements = refEntity.getRefElements();
				for (Element property : refElements) {

					Element eProperty = eRefEntity_refElement.addElement("property");
					eProperty.addAttribute("entityId", GOTHelper.getEntityElement(property).attributeValue("id"));
					// innerId is the id of the object element two levels above the property, the
					// same step the error messages use.
					eProperty.addAttribute("innerId", property.getParent().getParent().attributeValue("id"));
					eProperty.addAttribute("propertyName", property.elementText("Name"));
				}

				if (refEntity.getRefInners().size() > 0) {
					Element eRefInners = eRefEntity.addElement("refInners");

					for (Iterator<String> it = refEntity.getRefInners().keySet().iterator(); it.hasNext();) {
						String innerId = it.next();
						RefInner refInner = refEntity.getRefInner(innerId);

						Element eRefInner = eRefInners.addElement("refInner");
						eRefInner.addAttribute("innerId", innerId);

						Element eRefInner_element = eRefInner.addElement("element");
						if (refInner == null || refInner.getElement() == null) {
							eRefInner_element.addAttribute("id", "null");
						} else {
							eRefInner_element.addAttribute("id", refInner.getElement().attributeValue("id"));
						}

						Element eRefInner_refElement = eRefInner.addElement("refElement");

						List<Element> innerRefElements = refInner.getRefElements();
						for (Element property : innerRefElements) {
							Element eProperty = eRefInner_refElement.addElement("property");
							eProperty.addAttribute("entityId", GOTHelper.getEntityElement(property).attributeValue("id"));
							eProperty.addAttribute("innerId", property.getParent().getParent().attributeValue("id"));
							eProperty.addAttribute("propertyName", property.elementText("Name"));
						}

					}
				}
			}

		}

		// The file name carries the current time in yyyyMMdd_HHmmss form, so each call writes a
		// new file unless two calls fall in the same second.
		String path = new StringBuilder("designer/tmp/refgots/RefGOT_").append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()))
				.append(".xml").toString();

		FileIOXML.saveDocument(new StringBuilder(FrameworkEnvironment.getBaseDir().getParentFile()
				.getAbsolutePath()).append("/").append(path).toString(), doc);

		return path;
	}

}
