/*
 * Builds and tears down a solution extension package on disk. createSolutionExtension validates
 * the name and then deletes and recreates the model tree. It writes GOT.xml from a fixed classpath
 * template, Ids.xml and core/Extension.java by XSLT over an empty template, and the definition via
 * SolutionExtensionDefiner, then recreates the binary and source trees. recycleSolutionExtension
 * reverses this: after a permission check it deletes every table entity listed under
 * got/datadictionary/tables, then removes the binary, model, source and compiled-class
 * directories. Paths come from SolutionExtensionLocator and collaborators from ObjectContainer, so
 * calls share no state; failures surface as ERPException.
 */
package dravedor.designer.core;

import dravedor.designer.got.Entity;
import dravedor.designer.got.EntityOperation;
import dravedor.designer.utils.XMLHelper;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionLocator;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.logging.Logger;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SolutionExtensionFactoryImpl implements SolutionExtensionFactory {
	
	/**
	 * Static logger shared by all instances; it is the class's only field.
	 */
	private static Logger log = Logger.getLogger(SolutionExtensionFactoryImpl.class);

	@Override
	public void createSolutionExtension(SolutionExtensionDefinition solutionExtension) {
		log.info(String.format("开始创建方案扩展包：%s", solutionExtension.getSolutionDefinition().getSolutionName()));
		log.info("检查方案扩展包的合法性");
		// Validation runs before any directory is removed, so a rejected name leaves existing
		// files on disk untouched.
		checkSolutionExtensionForCreate(solutionExtension.getSolutionDefinition().getSolutionName());
		log.info("在项目的solutionExtensions目录下创建新方案扩展包的目录及子目录");
		// createModelDirs deletes any existing model tree for this name, so it must run before
		// GOT.xml, Ids.xml and the definition are written into that tree, or they would be wiped.
		createModelDirs(solutionExtension.getSolutionDefinition().getSolutionName());
		log.info("在新创建方案扩展包的got子目录下生成GOT.xml文件");
		createGOTDefination(solutionExtension.getSolutionDefinition().getSolutionName());
		log.info("在新创建方案扩展包的got子目录下生成Ids.xml文件");
		createIdDefination(solutionExtension.getSolutionDefinition().getSolutionName());
		log.info(String.format("在新创建方案扩展包的根目录下生成方案扩展包定义文件%s", "Extension.xml"));
		// Unlike the other steps, this one receives the whole definition rather than just the
		// solution name.
		createSolutionExtensionDefination(solutionExtension);		
		log.info("在lib目录下创建方案扩展包的目录及子目录");
		createBinaryDirs(solutionExtension.getSolutionDefinition().getSolutionName());
		log.info("在src目录下创建方案扩展包的目录及子目录");
		createSourceDirs(solutionExtension.getSolutionDefinition().getSolutionName());
		log.info("在源代码目录下生成方案扩展包的实现类");
		// Runs after createSourceDirs because the generated class is written into the core folder
		// that step creates.
		createSolutionExtensionClass(solutionExtension.getSolutionDefinition().getSolutionName());
		log.info(String.format("成功创建方案扩展包：%s", solutionExtension.getSolutionDefinition().getSolutionName()));
	}
	
	/**
	 * Deleting first means a repeated create starts from an empty tree instead of merging with
	 * leftover files.
	 */
	private void createModelDirs(String solutionName) {
		SolutionExtensionLocator solutionExtensionLocator = ObjectContainer.getInstance(SolutionExtensionLocator.class);
		removeModelDirs(solutionName);
		
		/*创建方案扩展包的模型根目录*/
		File solutionExtensionDir = solutionExtensionLocator.getSolutionExtensionModelDir(solutionName);
		solutionExtensionDir.mkdirs();

		/*创建方案扩展包的got目录*/
		File gotDir = solutionExtensionLocator.getSolutionExtensionGOTDir(solutionName);
		gotDir.mkdirs();
		
		/*创建datadictionary文件夹*/
		File datadictionaryDir = new File(gotDir, "datadictionary");
		datadictionaryDir.mkdirs();
		
		File dataTypesDir = new File(datadictionaryDir, "datatypes");
		dataTypesDir.mkdirs();
		
		File enumsDir = new File(datadictionaryDir, "enums");
		enumsDir.mkdirs();
		
		File mapsDir = new File(datadictionaryDir, "maps");
		mapsDir.mkdirs();
		
		// This tables folder is the one rollbackTables later scans for table XML files during
		// recycling.
		File tablesDir = new File(datadictionaryDir, "tables");
		tablesDir.mkdirs();
		
		/*创建classes目录*/
		File classesDir = new File(gotDir, "classes");
		classesDir.mkdirs();
		
		/*创建forms目录*/
		File formsDir = new File(gotDir, "forms");
		formsDir.mkdirs();
		
		/*创建menuitems目录*/
		File menuitemsDir = new File(gotDir, "menuitems");
		menuitemsDir.mkdirs();
		
		/*创建menus目录*/
		File menusDir = new File(gotDir, "menus");
		menusDir.mkdirs();
		
		/*创建queries目录*/
		File queriesDir = new File(gotDir, "queries");
		queriesDir.mkdirs();
		
		/*创建reports目录*/
		File reportsDir = new File(gotDir, "reports");
		reportsDir.mkdirs();

		/*创建资源文件目录*/
		File resourceDir = solutionExtensionLocator.getSolutionExtensionResourceDir(solutionName);
		resourceDir.mkdirs();
	}
	
	/**
	 * Copies the template byte for byte, so every extension gets identical GOT.xml content
	 * regardless of its name.
	 */
	private void createGOTDefination(String solutionName) {	
		/*该配置文件为固定模板*/
		URL gotSrcUrl = SolutionExtensionFactory.class.getResource("/Template/GOT.xml");
		
		SolutionExtensionLocator solutionExtensionLocator = ObjectContainer.getInstance(SolutionExtensionLocator.class);
		File gotDestFile = new File(solutionExtensionLocator.getSolutionExtensionGOTDir(solutionName), 
				                    "GOT.xml");
		
		// try-with-resources closes the template stream; an IOException from reading or writing is
		// rethrown as ERPException with the cause kept.
		try(InputStream input = gotSrcUrl.openStream()){
			 byte[] bytes = IOUtils.toByteArray(input);
			 FileUtils.writeByteArrayToFile(gotDestFile, bytes);
		} catch (IOException e) {
			throw new ERPException("为方案创建GOT.xml文件时出现错误！", e);
		}		
	}
	
	/**
	 * Ids.xml is produced by transforming EMPTY.xml with Ids.xslt; only Layer "ext" and LayerLevel
	 * 6 are passed, so the solution name does not reach the stylesheet.
	 */
	private void createIdDefination(String solutionName) {		
		SolutionExtensionLocator solutionExtensionLocator = ObjectContainer.getInstance(SolutionExtensionLocator.class);
		String file = new File(solutionExtensionLocator.getSolutionExtensionGOTDir(solutionName), "Ids.xml").getAbsolutePath();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Layer", "ext");
		params.put("LayerLevel", 6);
		XMLHelper.transform(
				SolutionExtensionFactory.class.getResource("/Xslt/Solution/Ids.xslt"),
				SolutionExtensionFactory.class.getResource("/Template/EMPTY.xml"), file, params);
	}
	
	/**
	 * Passes the absolute path of the model root as the target location and leaves the file format
	 * to the definer.
	 */
	private void createSolutionExtensionDefination(SolutionExtensionDefinition solutionExtension) {		
		SolutionExtensionDefiner solutionExtensionDefiner = ObjectContainer.getInstance(SolutionExtensionDefiner.class);
		solutionExtensionDefiner.defineSolutionExtension(ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionModelDir(
				solutionExtension.getSolutionDefinition().getSolutionName()).getAbsolutePath(), solutionExtension);
	}
	
	private void createBinaryDirs(String solutionName) {
		// Clearing first gives a fresh binary tree; the binary, classes and lib directories are
		// each resolved by a separate locator call.
		removeBinaryDirs(solutionName);
	
		ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionBinaryDir(solutionName).mkdirs();		
		ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionClassesDir(solutionName).mkdirs();		
		ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionLibDir(solutionName).mkdirs();
	}
	
	/**
	 * Same wipe-then-create pattern as the model tree; nested paths such as "classes/base" use
	 * "/", which java.io.File accepts on every platform.
	 */
	private void createSourceDirs(String solutionName) {
		removeSourceDirs(solutionName);
		
		/*
		 * 创建方案扩展包源代码根目录
		 */
		File sourceDir = ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionSourceDir(solutionName);
		sourceDir.mkdirs();
		
		/*
		 * 创建方案扩展包class目录
		 */
		File classDir = new File(sourceDir, "classes");
		classDir.mkdirs();
		
		/*
		 * 创建方案扩展包classes/base目录
		 */
		File classBaseDir = new File(sourceDir, "classes/base");
		classBaseDir.mkdirs();
		
		/*
		 * 创建方案扩展包core目录
		 */
		File coreDir = new File(sourceDir, "core");
		coreDir.mkdirs();
		
		/*
		 * 创建方案扩展包datatypes目录
		 */
		File dataTypesDir = new File(sourceDir, "datatypes");
		dataTypesDir.mkdirs();
		
		/*
		 * 创建方案扩展包enums目录
		 */
		File enumsDir = new File(sourceDir, "enums");
		enumsDir.mkdirs();
		
		/*
		 * 创建方案扩展包forms目录
		 */
		File formsDir = new File(sourceDir, "forms");
		formsDir.mkdirs();
		
		/*
		 * 创建方案扩展包jobs目录
		 */
		File jobsDir = new File(sourceDir, "jobs");
		jobsDir.mkdirs();
		
		/*
		 * 创建方案扩展包maps目录
		 */
		File mapsDir = new File(sourceDir, "maps");
		mapsDir.mkdirs();
		
		/*
		 * 创建方案扩展包maps/base目录
		 */
		File mapsBaseDir = new File(sourceDir, "maps/base");
		mapsBaseDir.mkdirs();
		
		/*
		 * 创建方案扩展包queries目录
		 */
		File queriesDir = new File(sourceDir, "queries");
		queriesDir.mkdirs();
		
		/*
		 * 创建方案扩展包reports目录
		 */
		File reportsDir = new File(sourceDir, "reports");
		reportsDir.mkdirs();
		
		/*
		 * 创建方案扩展包services目录
		 */
		File servicesDir = new File(sourceDir, "services");
		servicesDir.mkdirs();
		
		/*
		 * 创建方案扩展包tables目录
		 */
		File tablesDir = new File(sourceDir, "tables");
		tablesDir.mkdirs();
		
		/*
		 * 创建方案扩展包tables/base目录
		 */
		File tablesBaseDir = new File(sourceDir, "tables/base");
		tablesBaseDir.mkdirs();
		
		/*
		 * 创建方案扩展包utils目录
		 */
		File utilDir = new File(sourceDir, "utils");
		utilDir.mkdirs();
		
		/*
		 * 创建方案扩展包imports目录
		 */
		File importsDir = new File(sourceDir, "imports");
		importsDir.mkdirs();
		
		/*
		 * 创建方案扩展包menuitems目录
		 */
		File menuitemsDir = new File(sourceDir, "menuitems");
		menuitemsDir.mkdirs();
	}	
	
	/**
	 * Generates the extension's implementation class by running SolutionExtension.xslt over
	 * EMPTY.xml with the layer and solution name as parameters.
	 */
	private void createSolutionExtensionClass(String solutionName) {		
		/*
		 * 方案扩展包名为solutionName的实现类存放在%solutionName%/core/Extension.java
		 */
		String solutionExtensionClassPath = new File(ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionSourceDir(solutionName), "core/Extension.java").getAbsolutePath();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Layer", "ext");
		params.put("Solution", solutionName);
		XMLHelper.transform(
				SolutionExtensionFactory.class.getResource("/Xslt/Solution/SolutionExtension.xslt"),
				SolutionExtensionFactory.class.getResource("/Template/EMPTY.xml"), solutionExtensionClassPath, params);
	}
	
	/**
	 * Checks run in this order: permission for the name, then non-blank name, then no existing
	 * extension with that name, then the base solution must be deployed as Package. Example: an
	 * allowed name of "   " passes the permission check and then fails with a WARN exception.
	 */
	private void checkSolutionExtensionForCreate(String solution) {
		if (!ObjectContainer.getInstance(SolutionExtensionAuthorizationManager.class).canCreate(solution)) {
			throw new ERPException(String.format("当前层为%s，无法创建名为%s的方案扩展包！", ObjectContainer.getInstance(LayerDefinationManager.class).getCurrentLayer().getLayerName(), solution));
		}

		if (solution != null && !solution.trim().equals("")) {
			SolutionExtensionDefinitionManager solutionExtensionManager = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class);
			if (solutionExtensionManager.solutionExtensionExists(solution)) {
				throw new ERPException(String.format("方案名冲突，系统中已存在名为%s的方案扩展包！", solution));
			}
			
			SolutionDefinitionManager solutionDefinitionManager = ObjectContainer.getInstance(SolutionDefinitionManager.class);
			
			// The extension takes the same name as the solution it extends, so the base solution
			// is looked up by that name.
			SolutionDefinition solutionDefinition = solutionDefinitionManager.getSolution(solution);
			if (solutionDefinition.getDeploymentMode() != SolutionDeploymentMode.Package) {
				throw new ERPException(String.format("方案%s非二进制形式部署，无法创建扩展包", solution));
			}
		} else {
			throw new ERPException(ERPExceptionType.WARN, "方案名不能为空字符串！");
		}		
	}
	
	/**
	 * Here the blank-name check comes before the permission check, the reverse of the order used
	 * for create.
	 */
	private void checkSolutionExtensionForRecycle(String solution) {
		if (solution != null && !solution.trim().equals("")) {
			if (!ObjectContainer.getInstance(SolutionExtensionAuthorizationManager.class).canRecycle(solution)) {
				throw new ERPException(String.format("不允许回收%s方案扩展包！", solution));
			}
		} else {
			throw new ERPException(ERPExceptionType.WARN, "方案名不能为空字符串！");
		}		
	}
	
	/**
	 * FileUtils.deleteDirectory returns quietly when the directory does not exist, so this also
	 * works for a first-time create.
	 */
	private void removeModelDirs(String solutionName) {
		SolutionExtensionLocator solutionExtensionLocator = ObjectContainer.getInstance(SolutionExtensionLocator.class);
		File solutionDir = solutionExtensionLocator.getSolutionExtensionModelDir(solutionName);
		try {
			FileUtils.deleteDirectory(solutionDir);
		} catch (IOException e) {
			throw new ERPException(String.format("未能删除%s方案扩展包的GOT模型根目录！", solutionName), e);
		}
	}
	
	private void removeBinaryDirs(String solutionName) {
		File binaryDir = ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionBinaryDir(solutionName);
		try {
			FileUtils.deleteDirectory(binaryDir);
		} catch (IOException e) {
			throw new ERPException(String.format("未能删除%s方案扩展包的Binary根目录！", solutionName), e);
		}
	}
	
	private void removeSourceDirs(String solutionName) {
		File sourceDir = ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionSourceDir(solutionName);
		try {
			FileUtils.deleteDirectory(sourceDir);
		} catch (IOException e) {
			throw new ERPException(String.format("未能删除%s方案扩展包的Java源代码根目录！", solutionName), e);
		}
	}
	
	private void removeClassDirs(String solutionName) {
		File classDir = ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionClassesDir(solutionName);
		try {
			FileUtils.deleteDirectory(classDir);
		} catch (IOException e) {
			throw new ERPException(String.format("未能删除%s方案扩展包的class根目录！", solutionName), e);
		}
	}
	
	/**
	 * Rolls back each table defined in the extension: it maps the file name to a table id, fetches
	 * the entity for deletion, deletes it, and checks the returned result text.
	 */
	private void rollbackTables(String solutionName) {
		File solutionExtensionDir = ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionModelDir(solutionName);
		
		File tablesDir = new File(solutionExtensionDir, "got/datadictionary/tables");
		File[] tables = tablesDir.listFiles();
		// An extension without a tables folder has no table to roll back.
		if (tables == null) {
			tables = new File[0];
		}
		log.info(String.format("方案扩展包中有%s张Table需要进行回滚操作", tables.length));
		for(File table : tables) {
			// Non-XML files are logged and skipped rather than failing the whole rollback.
			if(table.getName().endsWith(".xml") == false) {
				log.warn(String.format("%s不是合法的Table文件，跳过处理", table.getName()));
				continue;
			}
			
			// The name is cut at the first ".xml": "Orders.xml" gives "Orders", and "a.xml.xml"
			// gives "a".
			String tableName = table.getName().substring(0, table.getName().indexOf(".xml"));
			String tableId = ObjectContainer.getInstance(GOTEntityManager.class).getEntityId(EntityType.Table, tableName);
			
			Entity tableEntity = ObjectContainer.getInstance(GOTEntityManager.class).getEntity(EntityOperation.Delete, EntityType.Table, tableId);
			
			log.info(String.format("对%s表进行回滚操作", tableName));
			
			// The true argument is passed to the entity's delete; the returned string is treated
			// as an XML fragment reporting the outcome.
			String result = tableEntity.delete(true);
			try {
				// Wrapping in a Result element lets text mixed with sibling elements parse as one
				// document. "false..." or any Error child counts as failure, so "true" passes
				// while "<Error>x</Error>" throws.
				Document resultDoc = DocumentHelper.parseText("<Result>" + result + "</Result>");
				Element resultEle = resultDoc.getRootElement();
				if(resultEle.getTextTrim().startsWith("false") || resultEle.elements("Error").size() > 0) {
					// This ERPException is not a DocumentException, so it passes through the catch
					// below unchanged.
					throw new ERPException(ERPExceptionType.ERROR, String.format("对%s表进行回滚操作时出现错误：%s", tableName, result));
				}
			} catch (DocumentException e) {
				throw new ERPException(ERPExceptionType.ERROR, String.format("对%s表进行回滚操作时出现错误：%s", tableName, e.getMessage()), e);
			}	
			
		}
	}

	@Override
	public void recycleSolutionExtension(String solutionName) {
		log.info(String.format("开始销毁（回收）方案扩展包：%s", solutionName));
		log.info("检查待回收方案扩展包的合法性");
		// An empty name or refused permission stops recycling before anything is deleted.
		checkSolutionExtensionForRecycle(solutionName);		
		log.info("处理Table，对方案扩展包中的所有Table进行回滚操作");
		// Tables are rolled back first because the rollback reads the table files from the model
		// tree, which is deleted later.
		rollbackTables(solutionName);
		log.info("删除lib下该方案扩展包依赖的第三方Jar包");
		removeBinaryDirs(solutionName);
		log.info("删除项目的solutionExtensions目录下的方案目录及子目录");
		removeModelDirs(solutionName);	
		log.info("删除项目src目录下的方案扩展包目录及子目录");
		removeSourceDirs(solutionName);
		log.info("删除方案扩展包已编译出来的classes");
		// Compiled classes are removed in a separate step because the classes directory is
		// resolved on its own and may lie outside the binary tree.
		removeClassDirs(solutionName);
		log.info(String.format("成功销毁（回收）方案扩展包：%s", solutionName));
	}

}
