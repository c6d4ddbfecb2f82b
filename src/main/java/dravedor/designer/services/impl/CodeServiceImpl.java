/*
 * Forwards designer code-editing requests to a remote CodeOperation service found over RMI. Each
 * public method first looks up the remote object, then turns a designer class id into the fully
 * qualified name of a generated class and passes the call on. Parameter type lists travel as one
 * '@'-separated string: the two query methods build it, and the edit methods split it back into an
 * array. When the lookup yields nothing, the methods do no work and return true or an empty list.
 * Failures in name resolution or in the remote call are rethrown wrapped in ERPException.
 */
package dravedor.designer.services.impl;

import dravedor.designer.rmi.CodeOperation;
import dravedor.designer.services.CodeService;
import dravedor.designer.utils.GOTHelper;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.tools.StringHelper;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManager;

import info.dravedor.cfg.Configuration;

import java.lang.reflect.Modifier;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * 代码操作服务实现类
 *
 */
public class CodeServiceImpl implements CodeService {
	private static Logger log = Logger.getLogger(CodeServiceImpl.class);

	/**
	 *
	 * 增加重写方法并打开到编辑器中
	 *
	 * @param classId
	 *            类唯一标识，如：表、表单、数据源的id
	 *
	 */
	@Override
	public boolean addMethod(String classId) {
		// A null operation means every lookup attempt failed; the method then skips the remote
		// call and still returns true.
		CodeOperation operation = getCodeOperation();
		if (operation != null) {
			try {
				// Only the class name resolved from classId identifies the target here; method
				// name and parameter types are sent as null.
				operation.openMethodInEditor(getEntityFullyQualifiedName(classId), null, null);
			} catch (Throwable e) {
				// Throwable is caught, so errors as well as exceptions from lookup of the entity
				// or the remote call come back as ERPException.
				throw new ERPException("获取未实现方法异常", e);
			}
		}

		return true;
	}

	/**
	 *
	 * 删除方法
	 *
	 * @param classId
	 *            类唯一标识，如：表、表单、数据源的id
	 *            @param methodName 方法名称
	 * 			  @param  parameterTypes 方法参数
	 */
	@Override
	public boolean deleteMethod(String classId, String methodName, String parameterTypes) {
		CodeOperation operation = getCodeOperation();
		if (operation != null) {
			try {
				// Blank input keeps the empty array, meaning a method without parameters.
				// "String@int" splits into ["String","int"], a value without '@' becomes a
				// one-element array, and split drops trailing empty parts, so "String@" gives
				// ["String"].
				String[] methodParameterTypes = new String[0];
				if (StringHelper.isNotBlank(parameterTypes)
						&& parameterTypes.length() > 0) {
					if (parameterTypes.indexOf('@') == -1)
						methodParameterTypes = new String[] { parameterTypes };
					else
						methodParameterTypes = parameterTypes.split("@");
				}
				// Resolution happens inside the try, so a missing table, form or data source
				// surfaces as ERPException rather than a raw runtime exception.
				String fullyQualifiedName = getEntityFullyQualifiedName(classId);
				operation.deleteMethod(fullyQualifiedName, methodName, methodParameterTypes);
			} catch (Exception e) {
				throw new ERPException("获取未实现方法异常", e);
			}
		}

		return true;
	}

	/**
	 *
	 * 编辑方法并打开到编辑器中
	 *
	 * @param classId
	 *            类唯一标识，如：表、表单、数据源的id
	 *            @param methodName 方法名称
	 * 			  @param  parameterTypes 方法参数
	 */
	@Override
	public boolean editMethod(String classId, String methodName, String parameterTypes) {
		CodeOperation operation = getCodeOperation();
		if (operation != null) {
			try {
				String[] methodParameterTypes = new String[0];
				if (StringHelper.isNotBlank(parameterTypes)
						&& parameterTypes.length() > 0) {
					if (parameterTypes.indexOf('@') == -1)
						methodParameterTypes = new String[] { parameterTypes };
					else
						methodParameterTypes = parameterTypes.split("@");
				}
				String fullyQualifiedName = getEntityFullyQualifiedName(classId);
				// Unlike addMethod, a concrete method name and parameter array are sent, parsed
				// exactly as in deleteMethod.
				operation.openMethodInEditor(fullyQualifiedName, methodName, methodParameterTypes);
			} catch (Exception e) {
				throw new ERPException("获取未实现方法异常", e);
			}
		}

		return true;
	}

	/**
	 *
	 * 获取可以由子类重写的方法
	 *
	 * @param classId
	 *            类唯一标识，如：表、表单、数据源的id
	 */
	@Override
	public Object getMethodsCanbeOverride(String classId, String nodeName) {
		List<Map<String, Object>> methods = new ArrayList<Map<String, Object>>();
		CodeOperation operation = getCodeOperation();
		if (operation != null) {
			try {
				String fullyQualifiedName = getEntityFullyQualifiedName(classId);
				// Each returned map is expected to hold "modifier" as an Integer and
				// "parameterTypes" as a String array; both entries are rewritten in place below.
				methods = operation.getTypeUnImplementMethods(fullyQualifiedName,
						nodeName);

				for (Map<String, Object> method : methods) {
					// The cast requires an Integer value; modifiers that are neither public nor
					// protected are left as the original number.
					int modifier = (Integer) method.get("modifier");
					if (Modifier.isPublic(modifier)) {
						method.put("modifier", "public");
					} else if (Modifier.isProtected(modifier)) {
						method.put("modifier", "protected");
					}

					String[] parameterTypes = (String[]) method.get("parameterTypes");
					// Builds the same '@' format the edit methods parse. For ["String","int"] the
					// buffer becomes "@String@int@" and substring(1, length-1) yields
					// "String@int"; an empty array leaves just "@", length 1, so "" is stored.
					StringBuffer buff = new StringBuffer("@");
					for (String parameterType : parameterTypes) {
						buff.append(parameterType + "@");
					}

					method.put("parameterTypes", (buff.length() > 1) ? buff
							.substring(1, buff.length() - 1) : "");
				}
			} catch (Exception e) {
				throw new ERPException("获取未实现方法异常", e);
			}
		}

		return methods;
	}

	/**
	 *
	 * 获取已实现的方法
	 *
	 * @param classId
	 *            类唯一标识，如：表、表单、数据源的id
	 */
	@Override
	public Object getMethodsImplemented(String classId, String nodeName) {
		List<Map<String, Object>> methods = new ArrayList<Map<String, Object>>();
		CodeOperation operation = getCodeOperation();
		if (operation != null) {
			try {
				String fullyQualifiedName = getEntityFullyQualifiedName(classId);
				// Same conversion as getMethodsCanbeOverride, but over the methods the remote side
				// reports as already implemented, and Throwable rather than Exception is wrapped.
				methods = operation.getTypeImplementMethods(fullyQualifiedName,
						nodeName);

				for (Map<String, Object> method : methods) {
					int modifier = (Integer) method.get("modifier");
					if (Modifier.isPublic(modifier)) {
						method.put("modifier", "public");
					} else if (Modifier.isProtected(modifier)) {
						method.put("modifier", "protected");
					}

					String[] parameterTypes = (String[]) method.get("parameterTypes");
					StringBuffer buff = new StringBuffer("@");
					for (String parameterType : parameterTypes) {
						buff.append(parameterType + "@");
					}

					method.put("parameterTypes", (buff.length() > 1) ? buff
							.substring(1, buff.length() - 1) : "");
				}
			} catch (Throwable e) {
				throw new ERPException("获取未实现方法异常", e);
			}
		}

		return methods;
	}

	/**
	 *
	 * 增加重写方法并打开到编辑器中
	 *
	 * @param classId
	 *            类唯一标识，如：表、表单、数据源的id
	 * @param methodName
	 *            方法名
	 * @param nodeName
	 *            节点名
	 * @param parameterTypes
	 *            参数类型数组,以 @ 间隔
	 */
	@Override
	public boolean overrideMethod(String classId, String methodName, String nodeName, String parameterTypes) {
		CodeOperation operation = getCodeOperation();
		if (operation != null) {
			try {
				String[] methodParameterTypes = new String[0];
				if (StringHelper.isNotBlank(parameterTypes)
						&& parameterTypes.length() > 0) {
					if (parameterTypes.indexOf('@') == -1)
						methodParameterTypes = new String[] { parameterTypes };
					else
						methodParameterTypes = parameterTypes.split("@");
				}
				String fullyQualifiedName = getEntityFullyQualifiedName(classId);
				// The remote call takes nodeName before methodName, the reverse of this method's
				// own parameter order.
				operation.overrideMethod(fullyQualifiedName, nodeName,
						methodName, methodParameterTypes);
			} catch (Throwable e) {
				throw new ERPException("覆盖方法异常", e);
			}
		}

		return true;
	}

	/**
	 * 获取远程代码操作对象
	 */
	private CodeOperation getCodeOperation() {
		CodeOperation operation = null;

		int errorCount = 0;
		// Up to three lookup attempts are made, with no pause between them; if all three fail the
		// last failure is logged and the method returns null.
		while (operation == null && errorCount < 3) {
			try {
				String baseURI = new StringBuilder("rmi://").append(Configuration.getRMIHost()).append(":").append(Configuration.getRMIPort()).toString();
				operation = (CodeOperation) Naming.lookup(baseURI + "/code");
			} catch (Exception e) {
				// Only the third failure is logged; the first two are dropped silently.
				if (++errorCount == 3)
					log.error(new StringBuilder("获取远程绑定对象【").append(CodeOperation.class.getName()).append("】异常").toString(), e);
			}
		}

		return operation;
	}

	/**
	 * 获取实体完全限定名
	 */
	private String getEntityFullyQualifiedName(String classId) {
		String entityFullyQualifiedName = null;

		// classId holds the entity id first, then for forms a kind and optionally a data source
		// id, separated by '-', for example "<entityId>-FormDataSource-<dataSourceId>".
		String[] classIdArray=classId.split("-");
		String entityId=classIdArray[0];
		LayeredGOTEntityManager entityManager=ObjectContainer.getInstance(LayeredGOTEntityManager.class);
		EntityType entityType = entityManager.getEntityType(entityId);
		// Entity types other than Table and Form fall through and leave the result null.
		if (entityType == EntityType.Table) {
			Element tableElement = GOTHelper.getTable(entityId);
			String tableName = tableElement.attributeValue("name");
			String hostingLayer = tableElement.attributeValue("modifiedLayer");

			if(entityManager.isSolutionEntityId(entityId)){
				// The solution name is everything before the last '.', so entity id "s1.Cust" with
				// layer "usr" and table name "s1.Cust" gives "s1.layers.usr.tables.Cust".
				String solutionName=entityId.substring(0,entityId.lastIndexOf("."));
				entityFullyQualifiedName =String.format("%s.layers.%s.tables.%s",
						solutionName,hostingLayer, tableName.substring(tableName.lastIndexOf(".")+1));
			}else{
				// For example, layer "usr" and table "Cust" give
				// "dravedor.erp.layers.usr.tables.Cust".
				entityFullyQualifiedName = String.format("dravedor.erp.layers.%s.tables.%s", hostingLayer, tableName);
			}
		} else if (entityType == EntityType.Form) {
			Element formElement = GOTHelper.getForm(entityId);
			String formName = formElement.attributeValue("name");
			String hostingLayer = formElement.attributeValue("modifiedLayer");
			// A form classId must carry a second '-' part; without it the index fails and the
			// calling method wraps the exception.
			if ("Form".equals(classIdArray[1])) {
				if(entityManager.isSolutionEntityId(entityId)){
					String solutionName=entityId.substring(0,entityId.lastIndexOf("."));
					String formSimpleName =formName.substring(formName.lastIndexOf(".")+1);
					entityFullyQualifiedName =String.format("%s.layers.%s.forms.%s.Form_%s",
							solutionName,hostingLayer, formSimpleName,formSimpleName);
				}else{
					// For layer "usr" and form "Order" this yields
					// "dravedor.erp.layers.usr.forms.Order.Form_Order", the form name appearing
					// both as package and in the class name.
					entityFullyQualifiedName = String.format("dravedor.erp.layers.%s.forms.%s.Form_%s", hostingLayer, formName, formName);
				}

			} else if ("FormDataSource".equals(classIdArray[1])) {

				// The third classId part is the data source id, matched against the id attribute
				// under FormDataSources; no match leaves a null element.
				Element formDataSourceElement = (Element) formElement.selectSingleNode(String.format("FormDataSources/FormDataSource[@id='%s']", classIdArray[2]));

				if(entityManager.isSolutionEntityId(entityId)){
					String solutionName=entityId.substring(0,entityId.lastIndexOf("."));
					String formSimpleName =formName.substring(formName.lastIndexOf(".")+1);
					String formDataSourceSimpleName=formDataSourceElement.attributeValue("name");
					// Data source names may be qualified, so only the part after the last '.' goes
					// into the class name.
					if(formDataSourceSimpleName.contains(".")){
						formDataSourceSimpleName=formDataSourceSimpleName.substring(formDataSourceSimpleName.lastIndexOf(".")+1);
					}
					entityFullyQualifiedName =String.format("%s.layers.%s.forms.%s.datasource.Form_%s_DataSource_%s",
							solutionName,hostingLayer, formSimpleName,formSimpleName, formDataSourceSimpleName);
				}else{
					entityFullyQualifiedName = String.format("dravedor.erp.layers.%s.forms.%s.datasource.Form_%s_DataSource_%s", hostingLayer, formName, formName, formDataSourceElement.attributeValue("name"));
				}
			}
		}

		// Also null for a form whose second classId part is neither "Form" nor "FormDataSource";
		// callers pass the value on to the remote side unchecked.
		return entityFullyQualifiedName;
	}
}
