/*
 * Builds reference records for a list of entity XML elements in parallel with fork/join. A list
 * larger than the threshold is halved and both halves are forked. Each small batch passes every
 * Property carrying a refentityid attribute to RefGOT.addRef. Every subtask writes into the one
 * map handed down from the caller.
 */
package dravedor.designer.got.ref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RecursiveAction;

import org.dom4j.Element;

class CalculateEntityRefTask extends RecursiveAction {

	int threshold;
	List<Element> entityXmls = new ArrayList<Element>();

	final RefEntityLoader outer;
	private final Map refEntities;

	CalculateEntityRefTask(RefEntityLoader outer, List entityXmls, int threshold, Map refEntities) {
		this.outer = outer;
		this.refEntities = refEntities;
		// Copying gives each task a list of its own instead of a subList view of the parent's
		// list.
		this.entityXmls = new ArrayList<Element>(entityXmls);
		this.threshold = threshold;
	}

	@Override
	protected void compute() {
		// For example, 120 elements with threshold 50 split into 60 and 60, then each into 30 and
		// 30, giving four leaf batches.
		if (entityXmls.size() <= this.threshold) {

			for (Element entityElement : entityXmls) {
				List<Element> list = entityElement.selectNodes(".//Property[@refentityid]");

				for (Element property : list) {
					RefGOT.addRef(property, true, refEntities);
				}
			}

		} else {
			CalculateEntityRefTask leftTask = new CalculateEntityRefTask(outer, entityXmls.subList(0, entityXmls.size() / 2), threshold, refEntities);
			leftTask.fork();
			CalculateEntityRefTask rightTask = new CalculateEntityRefTask(outer, entityXmls.subList(entityXmls.size() / 2, entityXmls.size()), threshold, refEntities);
			rightTask.fork();
			leftTask.join();
			rightTask.join();
		}
	}
}
