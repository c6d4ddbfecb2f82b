/*
 * Declares operations, callable remotely through Java RMI, that list, override, open and delete
 * methods of a named type found in a given Java source file.
 */
package dravedor.designer.rmi;

import java.rmi.Remote;
import java.util.List;
import java.util.Map;

/**
 * Every method declares Exception, which covers the RemoteException that RMI requires of each
 * remote interface method.
 */
public interface CodeOperation  extends Remote {

	List<Map<String, Object>> getTypeImplementMethods(String javaFile, String typeName) throws Exception;

	List<Map<String, Object>> getTypeUnImplementMethods(String javaFile, String typeName) throws Exception;

	boolean overrideMethod(String javaFile, String typeName, String methodName, String[] params) throws Exception;

	boolean openMethodInEditor(String javaFile, String typeName, String[] params) throws Exception;

	boolean deleteMethod(String javaFile, String typeName, String[] params) throws Exception;
}
