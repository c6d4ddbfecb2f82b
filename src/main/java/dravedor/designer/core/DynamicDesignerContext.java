/*
 * Holds the designer's current edit target (layer, optional solution and user id) in mutable
 * fields, which change only through three switch methods. Each switch validates against the layer,
 * solution and extension definition managers fetched from ObjectContainer. Every check runs before
 * any field is written, so a failed check throws ERPException and leaves the previous target
 * intact. The app and ext layers can be reached only through the solution and extension switches,
 * which set the layer themselves.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDeploymentMode;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionDeploymentMode;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;
import dravedor.erp.framework.exception.ERPException;

import static dravedor.erp.framework.core.ObjectContainer.getInstance;
import static java.util.Objects.requireNonNull;

class DynamicDesignerContext implements DesignerContext, DesignerContextSwitcher {
    /**
     * All three stay null until a switch succeeds. After any switch, editSolution is non-null only
     * when editLayer is app or ext; userId is stored as given, without a null check.
     */
    private String editLayer, editSolution, editUserId;

    @Override
    public String getEditLayer() {
        return editLayer;
    }

    @Override
    public String getEditSolution() {
        return editSolution;
    }

    @Override
    public String getEditUserId() {
        return editUserId;
    }

    @Override
    public void switchEditLayer(String layerName, String userId) {
        requireNonNull(layerName, "编辑层不允许为空");
        LayerDefinationManager definationManager = getInstance(LayerDefinationManager.class);
        if (!definationManager.layerExists(layerName)) {
            throw new ERPException(String.format("层链中不存在%s层", layerName));
        }
        if (definationManager.getLayer(layerName).getDeploymentMode() != LayerDeploymentMode.Source) {
            throw new ERPException(String.format("层链中中%s层不是源码形式部署，不允许设置为编辑层", layerName));
        }
        // These two checks run after the existence and deployment checks, so an app layer that is
        // not deployed as source fails with the deployment message first.
        if ("app".equals(layerName)) {
            throw new ERPException("不允许主动切换到方案层，必须通过切换方案进行操作");
        }
        if ("ext".equals(layerName)) {
            throw new ERPException("不允许主动切换到扩展层，必须通过切换扩展进行操作");
        }
        this.editLayer = layerName;
        // Clears the solution so that a plain layer never keeps a solution left over from an
        // earlier solution or extension switch.
        this.editSolution = null;
        this.editUserId = userId;
    }

    @Override
    public void switchEditSolution(String solutionName, String userId) {
        requireNonNull(solutionName, "编辑方案不允许为空");
        LayerDefinationManager definationManager = getInstance(LayerDefinationManager.class);
        if (!definationManager.layerExists("app")) {
            throw new ERPException("当前环境层链中不存在方案层");
        }
        SolutionDefinitionManager solutionDefinitionManager = getInstance(SolutionDefinitionManager.class);
        if (!solutionDefinitionManager.solutionExists(solutionName)) {
            throw new ERPException(String.format("当前环境层链中不存在%s方案", solutionName));
        }
        if (solutionDefinitionManager.getSolution(solutionName).getDeploymentMode() != SolutionDeploymentMode.Source) {
            throw new ERPException(String.format("%s方案不是源码形式部署，不允许编辑", solutionName));
        }
        // The extension is looked up by the solution's own name. A solution named S that has an
        // extension S cannot be edited here and must be opened through switchEditExtension
        // instead.
        if (definationManager.layerExists("ext") && getInstance(SolutionExtensionDefinitionManager.class).solutionExtensionExists(solutionName)) {
            throw new ERPException(String.format("%s方案存在扩展，不允许编辑", solutionName));
        }
        this.editLayer = "app";
        this.editSolution = solutionName;
        this.editUserId = userId;
    }

    @Override
    public void switchEditExtension(String solutionName, String userId) {
        requireNonNull(solutionName, "编辑扩展不允许为空");
        LayerDefinationManager definationManager = getInstance(LayerDefinationManager.class);
        // Only the ext layer and the extension are checked; the solution of the same name is not
        // looked up here.
        if (!definationManager.layerExists("ext")) {
            throw new ERPException("当前环境层链中不存在方案扩展层");
        }
        SolutionExtensionDefinitionManager solutionExtensionDefinitionManager = getInstance(SolutionExtensionDefinitionManager.class);
        if (!solutionExtensionDefinitionManager.solutionExtensionExists(solutionName)) {
            throw new ERPException(String.format("当前环境层链中不存在%s方案扩展", solutionName));
        }
        SolutionExtensionDefinition solutionExtensionDefinition = solutionExtensionDefinitionManager.getSolutionExtension(solutionName);
        if (solutionExtensionDefinition.getDeploymentMode() != SolutionExtensionDeploymentMode.Source) {
            throw new ERPException(String.format("%s方案不是源码形式部署，不允许编辑", solutionName));
        }
        this.editLayer = "ext";
        this.editSolution = solutionName;
        this.editUserId = userId;
    }
}
