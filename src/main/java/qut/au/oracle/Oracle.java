package qut.au.oracle;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;

/**
 * Answers whether two events of a run can occur concurrently, with the help of a
 * {@link ConcurrencyOracle} over the traces.
 */
public abstract class Oracle {

	/**
	 * The activity-level relation that the event-level answers of subclasses can draw on.
	 */
	protected ConcurrencyOracle oracle;

	public Oracle(ConcurrencyOracle oracle) {
		this.oracle = oracle;
	}

	public abstract boolean areConcurrent(String activity1, String event1, String activity2, String event2, Multiset<String> run, Multiset<String> configuration);

	public abstract boolean areCandidateConcurrent(String activity1, String event1, String activity2, String event2, Multiset<String> run);

	/**
	 * Activity-level query that ignores events, run and configuration.
	 */
	public abstract boolean areConcurrent(String activity1, String activity2);

	public abstract boolean canBeConcurrent(String activity1, String event1, String activity2, String event2, Multiset<String> run, Multiset<String> commonConf, Multiset<String> diff);

	public abstract Multimap<String, String> getConcurrentPairs();
}
