/*
 * Declares layer management: reading the current and available layers, creating, recycling and
 * merging layers, and switching the working layer, solution and extension in one call.
 */
package dravedor.designer.services;

import java.util.List;

/**
 * recycleLayer alone returns a result, typed only as Object.
 */
public interface LayerService  {
	/**
	 * 获取当前操作层
	 */
	String getCurrentLayer();
	
	/**
	 * 获取可用层列表
	 */
	List<String> getLayers();
	
	/**
	 * 创建一个新层
	 */
	void createLayer(String layerId, boolean copyFromCurrent);
	
	/**
	 * 回收一个层
	 */
	Object recycleLayer(String layerId);
	
	/**
	 * 将layerId层合并到targetId层，并回收layerId
	 */
	void packLayer(String layerId, String targetId, boolean isTest);
	
	/**
	 * 获取可编辑的层
	 */
	List<String> getCanEditLayerList();
	
	/**
	 * 获取可编辑的方案级别
	 */
	List<String> getCanEditSolutionList();
	
	/**
	 * 获取可编辑的扩展模块
	 */
	List<String> getCanEditExtensionList();
	
	/**
	 * 改变工作层，方案和模块
	 */
	void switchEditScope(String layer, String solution, String extension);
}
