/*
 * Builds the local oracle of model1, with a validator that accepts or rejects every scope, and
 * checks its answers on the run _0_ a b c d _1_. It also checks that the saved file gives the same
 * answers, that loading reads multiset text, and which scopes a pair gets on a small set of
 * traces.
 */
package qut.au.oracle.local;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import qut.au.automaton.Automaton;
import qut.au.automaton.factory.state.MultisetFPFactory;
import qut.au.log.reader.XLogReader;
import qut.au.oracle.alpha.AlphaRelations;
import qut.au.oracle.local.scopes.Scope;
import qut.au.oracle.local.validation.Validator;
import qut.au.oracle.utils.Trace;

public class LocalOracleTest {

	/**
	 * The file that the oracle named testModel1 writes: oracle-, then the name, then Local.txt.
	 */
	private static final File SAVED = new File("oracle-testModel1Local.txt");

	private final Multiset<String> run = labels("_0_", "a", "b", "c", "d", "_1_");

	@After
	public void deleteSaved() {
		// Deleted after each test, because a leftover file would be read instead of computed by
		// the next named oracle.
		SAVED.delete();
	}

	@Test
	public void computeAndQuery() throws Exception {
		LocalOracle oracle = model1Oracle(true);
		assertAnswers(oracle);
		Assert.assertTrue(oracle.getConcurrentPairs().containsEntry("b", "c"));
		Assert.assertFalse(oracle.getConcurrentPairs().containsKey("a"));
	}

	@Test
	public void saveAndLoad() throws Exception {
		// Built only for the file it saves.
		model1Oracle(true);
		Assert.assertTrue(SAVED.exists());
		assertAnswers(new LocalOracle(SAVED.getPath()));
		// With the file saved, the named oracle reads it instead of asking its validator.
		assertAnswers(model1Oracle(false));
	}

	@Test
	public void loadReadsCountsAndNamesHoldingX() throws Exception {
		// In "b x 2" the x gives b's count, two, as Guava prints multisets, while the x in "Fix
		// order" is part of the name and must not be split there.
		Files.write(SAVED.toPath(), "l\nRun: [Fix order, b x 2]\n[Fix order]\t[Fix order, b x 2]\t[b0, Fix order0]\n\tFix order || b\n".getBytes("UTF-8"));
		LocalOracle oracle = new LocalOracle(SAVED.getPath());
		Multiset<String> run = labels("Fix order", "b", "b");
		Assert.assertEquals(Collections.singleton(run), oracle.getOracles().keySet());
		Scope scope = oracle.getOracles().get(run).iterator().next();
		Assert.assertEquals(run, scope.getEndMS());
		// The pair written as Fix order || b is expected under b.
		Assert.assertTrue(scope.getConcurrentPairs().containsEntry("b", "Fix order"));
	}

	@Test
	public void scopesOfAPairSpanTheirWindows() {
		// b happens again after b || c and e || f, so a scope that holds it is no scope of b || c.
		HashSet<List<String>> traces = new HashSet<List<String>>();
		traces.add(new LinkedList<String>(Arrays.asList("b", "c", "e", "f", "b")));
		traces.add(new LinkedList<String>(Arrays.asList("c", "b", "f", "e", "b")));
		LocalOracle oracle = new LocalOracle(traces, new MultisetFPFactory(), new AlphaRelations(), validator(true), null);
		HashSet<List<Multiset<String>>> scopes = new HashSet<List<Multiset<String>>>();
		for (Scope scope : oracle.getScopes()) {
			if (scope.getConcurrentPairs().containsEntry("b", "c")) {
				scopes.add(Arrays.asList(scope.getStartMS(), scope.getEndMS()));
			}
		}
		// Both traces hold the same labels, so with MultisetFPFactory they end in one state whose
		// multiset counts b twice.
		Multiset<String> end = labels("_0_", "b", "c", "e", "f", "b", "_1_");
		Assert.assertEquals(new HashSet<List<Multiset<String>>>(Arrays.asList(Arrays.asList(labels(), end), Arrays.asList(labels("_0_"), end),
				Arrays.asList(labels(), labels("_0_", "b", "c", "e", "f")))), scopes);
	}

	private void assertAnswers(LocalOracle oracle) {
		for (String[] pair : new String[][] { { "b", "c" }, { "c", "b" } }) {
			String a1 = pair[0], a2 = pair[1];
			// Events are named by activity plus an occurrence count from zero, as
			// MultisetFPFactory names them, so b0 is the first b. The configuration {_0_, a, b}
			// lies in the run, while {_0_, a, e} holds e, which the run lacks.
			Assert.assertTrue(oracle.areConcurrent(a1, a1 + "0", a2, a2 + "0", run, labels("_0_", "a", "b")));
			Assert.assertFalse(oracle.areConcurrent(a1, a1 + "0", a2, a2 + "0", run, labels("_0_", "a", "e")));
			Assert.assertTrue(oracle.areCandidateConcurrent(a1, a1 + "0", a2, a2 + "0", run));
			Assert.assertTrue(oracle.canBeConcurrent(a1, a1 + "0", a2, a2 + "0", run, labels("_0_", "a"), labels("b", "c")));
			Assert.assertFalse(oracle.canBeConcurrent(a1, a1 + "0", a2, a2 + "0", run, labels("_0_", "a", "e"), labels("b")));
		}
		// In model1, a directly precedes b but never follows it.
		Assert.assertFalse(oracle.areConcurrent("a", "a0", "b", "b0", run, labels("_0_", "a", "b")));
		Assert.assertFalse(oracle.areCandidateConcurrent("a", "a0", "b", "b0", run));
		// Neither b nor c is in this run.
		Assert.assertFalse(oracle.areCandidateConcurrent("b", "b0", "c", "c0", labels("_0_", "a", "e", "f", "_1_")));
	}

	/**
	 * The oracle of model1: a b c d, a c b d, a e f.
	 */
	private LocalOracle model1Oracle(boolean accepting) throws Exception {
		// The log path is relative to the working directory.
		return new LocalOracle("testModel1", XLogReader.openLog("logs/model1.pnml_log.xes"), new MultisetFPFactory(), new AlphaRelations(), validator(accepting), null);
	}

	/**
	 * Accepts a scope when every trace of it holds each activity once, or accepts none.
	 */
	private Validator validator(final boolean accepting) {
		return new Validator() {

			@Override
			public void setAutomaton(Automaton automaton) {
			}

			@Override
			public boolean isValid(Scope scope, String activity1, String activity2, HashSet<Trace> traces) {
				for (Trace trace : traces) {
					List<String> run = Arrays.asList(trace.getRun());
					// A failing trace gives false whatever accepting is; only scopes whose traces
					// all pass get accepting.
					if (Collections.frequency(run, activity1) != 1 || Collections.frequency(run, activity2) != 1) {
						return false;
					}
				}
				return accepting;
			}
		};
	}

	private static Multiset<String> labels(String... labels) {
		return HashMultiset.create(Arrays.asList(labels));
	}
}
