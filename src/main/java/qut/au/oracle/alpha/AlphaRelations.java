/*
 * Decides alpha concurrency: computeConcurrency collects the directly-follows pairs of every run,
 * then keeps each pair of different activities that follow each other both ways, stored in one
 * order only. areConcurrent checks both orders.
 */
package qut.au.oracle.alpha;

import java.util.HashSet;
import java.util.Map;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import qut.au.oracle.ConcurrencyOracle;
import qut.au.oracle.utils.Trace;

/**
 * Alpha relations: two different activities are concurrent when each directly follows the other
 * in some run.
 */
public class AlphaRelations implements ConcurrencyOracle {

	private HashMultimap<String, String> concurrency = HashMultimap.create();

	@Override
	public void computeConcurrency(HashSet<Trace> traces) {
		HashMultimap<String, String> follows = HashMultimap.create();
		for (Trace trace : traces) {
			String[] run = trace.getRun();
			// Runs of fewer than two labels add no pair.
			for (int i = 0; i + 1 < run.length; i++) {
				follows.put(run[i], run[i + 1]);
			}
		}
		// A new map, so a map handed out earlier keeps the earlier result.
		concurrency = HashMultimap.create();
		for (Map.Entry<String, String> pair : follows.entries()) {
			// Of b->c and c->b, only the entry met first is stored.
			if (!pair.getKey().equals(pair.getValue()) && follows.containsEntry(pair.getValue(), pair.getKey())
					&& !concurrency.containsEntry(pair.getValue(), pair.getKey())) {
				concurrency.put(pair.getKey(), pair.getValue());
			}
		}
	}

	@Override
	public Multimap<String, String> getConcurrencyRelationsAsym() {
		return concurrency;
	}

	@Override
	public boolean areConcurrent(String activity1, String activity2) {
		return concurrency.containsEntry(activity1, activity2) || concurrency.containsEntry(activity2, activity1);
	}
}
