/*
 * Declares a service contract whose entity operations mostly pass and return plain strings (XML,
 * ids or codes): saving, deleting, reverting, syncing, comparing and promoting entities, alongside
 * menu order, design documents and module import or export.
 */
package dravedor.designer.services;

import dravedor.designer.compare.entity.IEntity;
import dravedor.designer.compare.result.EntityResult;
import dravedor.erp.gotmodel.core.EntityType;

import java.util.List;
import java.util.Map;

public interface GOTService {
	
	String updateEntityAlone(String xml);
	String deleteEntity(String xml);
	String revertEntity(String xml);
	
	String getNodeExtends(String type, String id, String code);
	
	String getNodeRef(String type, String id, String code);
	
	String getEntity(String xml);

	/**
	 * Returns entities grouped by EntityType, each mapped to a string-to-string map, for a full
	 * name within the given layer.
	 */
	Map<EntityType, Map<String,String>> getGOTEnttiys(String fullName, String layer);
	
	String getEntityId(EntityType type);

	String saveEntity(String xml);
	
	/**
	 * The menu order round-trips as a list of strings between saveMenuOrder and getMenuOrder.
	 */
	void saveMenuOrder(List<String> order);
	
	List<String> getMenuOrder();

	String promoteEntity(String code);

	String syncGOT();
	
	String syncDataDictionary();

	String syncEntity(String id);

	String syncEntitys(EntityType type);

	String printRefGOT();

	/**
	 * Unlike most members here, this works on IEntity objects rather than strings and returns a
	 * structured EntityResult.
	 */
	EntityResult compareEntity(IEntity left, IEntity right);
	
	boolean isSafeMode();
	
	Object getErrors();
	
	/**
	 * setDesignDoc takes a layer, while getDesignDoc reads by module name and type only.
	 */
	void setDesignDoc(String moduleName, String type, String value, String layer);
	
	String getDesignDoc(String moduleName, String type);
	
	String validateDeleteTableField(String tableName, String columnName);
	
    void exportModule(String codes);
    
    void importModule(String code);
    
    void deleteModule(String code);
    
    void exportDataTransferScript(String moduleName, String fldNames);
    //动态更改DDT表字段位置
    byte[] synchronizeColumnOrder(String folder);
    
    //导回到上次儿的工具修改节点定义的画面，没保存的工作都会丢失
    void reloadGOT();
    
    // 查找用户正在进行修改的内容
    List<String> getEditUsers(String nodeType,String nodeId);
}
