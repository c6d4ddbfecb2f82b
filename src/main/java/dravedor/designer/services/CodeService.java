/*
 * Operations on the methods of a generated class: add, delete, edit and override methods, and list
 * those a node can override or has implemented; delete, edit and override take a method name and
 * its parameter types.
 */
package dravedor.designer.services;

/**
 * 代码操作服务：classId is "entityId", "entityId-Form" or "entityId-FormDataSource-dataSourceId".
 */
public interface CodeService {
	boolean addMethod(String classId);

	boolean deleteMethod(String classId, String methodName, String parameterTypes);

	boolean editMethod(String classId, String methodName, String parameterTypes);

	Object getMethodsCanbeOverride(String classId, String nodeName);

	Object getMethodsImplemented(String classId, String nodeName);

	boolean overrideMethod(String classId, String methodName, String nodeName, String parameterTypes);
}
