package dravedor.designer.services.impl;

import dravedor.designer.compare.entity.IEntity;
import dravedor.designer.compare.result.EntityResult;
import dravedor.designer.services.GOTService;
import dravedor.erp.gotmodel.core.EntityType;

import java.util.List;
import java.util.Map;

/**
 * PLACEHOLDER (issue 6).
 */
public class GOTServiceImpl implements GOTService {
	public String updateEntityAlone(String xml) { throw new UnsupportedOperationException("issue 6"); }
	public String deleteEntity(String xml) { throw new UnsupportedOperationException("issue 6"); }
	public String revertEntity(String xml) { throw new UnsupportedOperationException("issue 6"); }
	public String getNodeExtends(String type, String id, String code) { throw new UnsupportedOperationException("issue 6"); }
	public String getNodeRef(String type, String id, String code) { throw new UnsupportedOperationException("issue 6"); }
	public String getEntity(String xml) { throw new UnsupportedOperationException("issue 6"); }
	public Map<EntityType, Map<String,String>> getGOTEnttiys(String fullName, String layer) { throw new UnsupportedOperationException("issue 6"); }
	public String getEntityId(EntityType type) { throw new UnsupportedOperationException("issue 6"); }
	public String saveEntity(String xml) { throw new UnsupportedOperationException("issue 6"); }
	public void saveMenuOrder(List<String> order) { throw new UnsupportedOperationException("issue 6"); }
	public List<String> getMenuOrder() { throw new UnsupportedOperationException("issue 6"); }
	public String promoteEntity(String code) { throw new UnsupportedOperationException("issue 6"); }
	public String syncGOT() { throw new UnsupportedOperationException("issue 6"); }
	public String syncDataDictionary() { throw new UnsupportedOperationException("issue 6"); }
	public String syncEntity(String id) { throw new UnsupportedOperationException("issue 6"); }
	public String syncEntitys(EntityType type) { throw new UnsupportedOperationException("issue 6"); }
	public String printRefGOT() { throw new UnsupportedOperationException("issue 6"); }
	public EntityResult compareEntity(IEntity left, IEntity right) { throw new UnsupportedOperationException("issue 6"); }
	public boolean isSafeMode() { throw new UnsupportedOperationException("issue 6"); }
	public Object getErrors() { throw new UnsupportedOperationException("issue 6"); }
	public void setDesignDoc(String moduleName, String type, String value, String layer) { throw new UnsupportedOperationException("issue 6"); }
	public String getDesignDoc(String moduleName, String type) { throw new UnsupportedOperationException("issue 6"); }
	public String validateDeleteTableField(String tableName, String columnName) { throw new UnsupportedOperationException("issue 6"); }
	public void exportModule(String codes) { throw new UnsupportedOperationException("issue 6"); }
	public void importModule(String code) { throw new UnsupportedOperationException("issue 6"); }
	public void deleteModule(String code) { throw new UnsupportedOperationException("issue 6"); }
	public void exportDataTransferScript(String moduleName, String fldNames) { throw new UnsupportedOperationException("issue 6"); }
	public byte[] synchronizeColumnOrder(String folder) { throw new UnsupportedOperationException("issue 6"); }
	public void reloadGOT() { throw new UnsupportedOperationException("issue 6"); }
	public List<String> getEditUsers(String nodeType,String nodeId) { throw new UnsupportedOperationException("issue 6"); }
}
