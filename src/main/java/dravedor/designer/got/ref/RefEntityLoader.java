/*
 * Computes the full reference index at startup and returns a map from referenced entity id to
 * RefEntity. It gathers entity elements from GOTManager and runs three CalculateEntityRefTask
 * trees: Table entities, Form entities, and the eight other listed types combined. It waits for
 * all three, then logs the time taken and any errors that RefGOT.addRef collected. RefGOT.init
 * submits it and caches the Future.
 */
package dravedor.designer.got.ref;

import dravedor.designer.got.GOTManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.util.ExecutorServiceUtils;
import dravedor.erp.gotmodel.core.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinTask;

import org.dom4j.Element;

class RefEntityLoader implements Callable<Map<String, RefEntity>> {

	@Override
	public Map<String, RefEntity> call() throws Exception {
		// A concurrent map is used because all the forked subtasks put into it at the same time.
		Map<String, RefEntity> refEntities = new ConcurrentHashMap<String, RefEntity>();

		long timeMillis = System.currentTimeMillis();

		GOTManager modelManager = ObjectContainer.getInstance(GOTManager.class);
		List<Element> entityElements = new ArrayList<Element>();
		entityElements.addAll(modelManager.getEntitys(EntityType.Enum).values());
		entityElements.addAll(modelManager.getEntitys(EntityType.DataType).values());
		entityElements.addAll(modelManager.getEntitys(EntityType.MenuItem).values());
		entityElements.addAll(modelManager.getEntitys(EntityType.Menu).values());
		entityElements.addAll(modelManager.getEntitys(EntityType.Class).values());
		entityElements.addAll(modelManager.getEntitys(EntityType.Map).values());
		entityElements.addAll(modelManager.getEntitys(EntityType.Query).values());
		entityElements.addAll(modelManager.getEntitys(EntityType.Report).values());

		// Each of the three tasks splits its list until no batch holds more than 50 elements.
		ForkJoinTask<Void> joinTaskA = ExecutorServiceUtils.submit(new CalculateEntityRefTask(this, entityElements, 50, refEntities));
		ForkJoinTask<Void> joinTaskB = ExecutorServiceUtils.submit(new CalculateEntityRefTask(this, new ArrayList(modelManager.getEntitys(EntityType.Table).values()), 50, refEntities));
		ForkJoinTask<Void> joinTaskC = ExecutorServiceUtils.submit(new CalculateEntityRefTask(this, new ArrayList(modelManager.getEntitys(EntityType.Form).values()), 50, refEntities));
		// get blocks until that tree finishes and rethrows a failure from any subtask wrapped in
		// ExecutionException, so call fails rather than returning a partial map.
		joinTaskC.get();
		joinTaskB.get();
		joinTaskA.get();
		RefGOT.log.info(String.format("Calculate Entity Ref %sms", System.currentTimeMillis() - timeMillis));

		// Errors are only logged here; the map is returned either way.
		if (RefGOT.refErrorNodes.size() > 0) {
			RefGOT.log.info("节点关联出现异常，异常清单如下：");
			for (RefErrorNode errorNode : RefGOT.refErrorNodes) {
				RefGOT.log.info(errorNode.toString());
			}
			return refEntities;
		}

		return refEntities;
	}

}
