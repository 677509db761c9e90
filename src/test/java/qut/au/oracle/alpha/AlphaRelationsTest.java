/*
 * Checks alpha concurrency on runs given as label strings, and that each computeConcurrency call
 * replaces the previous result.
 */
package qut.au.oracle.alpha;

import java.util.HashSet;

import org.junit.Assert;
import org.junit.Test;

import qut.au.oracle.utils.Trace;

public class AlphaRelationsTest {

	@Test
	public void concurrentWhenEachDirectlyFollowsTheOther() {
		AlphaRelations alpha = new AlphaRelations();
		// b and c follow each other both ways, a and b only one way, and d d is a self pair, which
		// is excluded.
		alpha.computeConcurrency(traces("a b c d", "a c b d", "d d"));
		Assert.assertTrue(alpha.areConcurrent("b", "c"));
		Assert.assertTrue(alpha.areConcurrent("c", "b"));
		Assert.assertFalse(alpha.areConcurrent("a", "b"));
		Assert.assertFalse(alpha.areConcurrent("d", "d"));
		// The pair is held once.
		Assert.assertEquals(1, alpha.getConcurrencyRelationsAsym().size());

		// A new call replaces the previous result.
		alpha.computeConcurrency(traces("a b c d"));
		Assert.assertFalse(alpha.areConcurrent("b", "c"));
		Assert.assertTrue(alpha.getConcurrencyRelationsAsym().isEmpty());
	}

	private HashSet<Trace> traces(String... runs) {
		HashSet<Trace> traces = new HashSet<Trace>();
		for (String run : runs) {
			// Only the run is read, so the index arrays stay empty.
			Trace trace = new Trace(new int[0], new int[0]);
			trace.setRun(run.split(" "));
			traces.add(trace);
		}
		return traces;
	}
}
