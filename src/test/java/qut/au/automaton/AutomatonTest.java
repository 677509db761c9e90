/*
 * Builds automata from two small logs before each test, then checks the state count, that every
 * transition adds exactly one set bit to the configuration, that no two transitions join the same
 * pair of states, the number of paths from root to a final state, and the sizes of
 * backward-reachable sub-automata. One test builds from a large log and only prints its state
 * count.
 */
package qut.au.automaton;

import java.util.BitSet;
import java.util.HashSet;
import java.util.List;

import org.deckfour.xes.model.XLog;
import org.jgrapht.GraphPath;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import qut.au.automaton.factory.state.MultisetFPFactory;
import qut.au.log.reader.XLogReader;

public class AutomatonTest {

	Automaton automaton0 = null;
	Automaton automaton1 = null;

	@Before
	public void constructAutomata() {
		try {
			XLog log = XLogReader.openLog("logs/model0.bpmn.mxml");
			automaton0 = new Automaton(log, new MultisetFPFactory(), null);
			assert automaton0 != null;
			
			log = XLogReader.openLog("logs/model1.pnml_log.xes");
			automaton1 = new Automaton(log, new MultisetFPFactory(), null);
			assert automaton1 != null;
			
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void automataStateSet() {
		// test the set of states is the one expected
		
		System.out.println(automaton0.toDot());
		
		Assert.assertEquals(automaton0.vertexSet().size(), 11);

	}

	@Test
	public void automataStateSubset() {
		for (Transition t : automaton0.edgeSet()) {
			// The target's configuration is cloned because andNot works in place; e.g. source {0}
			// and target {0,3} leave {3}, one bit.
			BitSet bs = (BitSet) t.getTarget().getConfiguration().clone();
			bs.andNot(t.getSource().getConfiguration());
			Assert.assertEquals(1, bs.cardinality());
		}
	}

	@Test
	public void automataStateTransitions() {
		// test that no two distinct transitions share the same source and target
		int counter = 0;
		for (Transition t1 : automaton0.edgeSet()) {
			for (Transition t2 : automaton0.edgeSet()) {
				if (t1 == t2)
					continue;
				// Compares states by identity, matching how Automaton reuses state objects.
				if (t1.getSource() == t2.getSource() && t1.getTarget() == t2.getTarget())
					counter++;
			}
		}
		Assert.assertTrue(counter == 0);
	}

	@Test
	public void constructAutomataRealLog() {
		try {
			XLog log = XLogReader.openLog("logs/financial_log.xes.gz");
			Automaton largeAt = new Automaton(log, new MultisetFPFactory(), null);
			assert largeAt != null;
			System.out.println(largeAt.vertexSet().size());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void computeAllPaths() {
		List<GraphPath<State, Transition>> allPaths = automaton0.getPaths(
				automaton0.root, automaton0.getFinalStates().iterator().next());
				
		Assert.assertEquals(4, allPaths.size());
	}

	@Test
	public void constructSubAutomata(){
		Assert.assertTrue(automaton1.containsVertex(automaton1.getFinalStates().iterator().next()));
		Assert.assertEquals(2, automaton1.getFinalStates().size());
		HashSet<State> subautomaton = null;
		for(State finalState : automaton1.getFinalStates()){
			// Collects the final state and every state that can reach it.
			subautomaton = automaton1.getSubAutomatonTo(finalState);
			Assert.assertTrue(subautomaton.size() == 8 || subautomaton.size() ==6);
			System.out.println(subautomaton);
		}
	}

}
