package qut.au.oracle;

import java.util.HashSet;

import com.google.common.collect.Multimap;

import qut.au.oracle.utils.Trace;

/**
 * Finds the pairs of activities that are concurrent in a set of traces.
 */
public interface ConcurrencyOracle {

	/**
	 * Computes the concurrent pairs of the traces' runs, replacing those of the previous call.
	 */
	void computeConcurrency(HashSet<Trace> traces);

	/**
	 * Each concurrent pair once, in one of its two orders.
	 */
	Multimap<String, String> getConcurrencyRelationsAsym();

	/**
	 * Must give the same answer for both orders, since pairs are held in one order only.
	 */
	boolean areConcurrent(String activity1, String activity2);
}
