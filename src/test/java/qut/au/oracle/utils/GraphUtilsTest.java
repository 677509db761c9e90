/*
 * Builds model1's automaton and cuts it down to the sub-automaton ending at the final state of a b
 * c d and a c b d. It then checks that sub-automaton's dominator and post-dominator trees, finding
 * each node by the label multiset of its configuration.
 */
package qut.au.oracle.utils;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.google.common.collect.HashMultiset;

import qut.au.automaton.Automaton;
import qut.au.automaton.State;
import qut.au.automaton.factory.state.MultisetFPFactory;
import qut.au.log.reader.XLogReader;
import qut.au.tree.Node;
import qut.au.tree.Tree;

public class GraphUtilsTest {

	private Automaton automaton;
	private Automaton subautomaton;

	/**
	 * The sub-automaton of model1 up to the final state of a b c d and a c b d.
	 */
	@Before
	public void buildSubAutomaton() throws Exception {
		automaton = new Automaton(XLogReader.openLog("logs/model1.pnml_log.xes"), new MultisetFPFactory(), null);
		for (State finalState : automaton.getFinalStates()) {
			// Of model1's final states, only that one holds b; the one for a e f has none.
			if (automaton.getLabels(finalState.getConfiguration()).contains("b")) {
				subautomaton = automaton.buildSubAutomaton(automaton.getSubAutomatonTo(finalState));
			}
		}
	}

	@Test
	public void dominatorTree() {
		Tree tree = GraphUtils.getDominatorTree(subautomaton);
		Assert.assertSame(subautomaton.getRoot(), tree.getRoot().getState());
		Assert.assertTrue(tree.getRoot().getPreSet().isEmpty());
		// {_0_, a, b, c} is reached through both {_0_, a, b} and {_0_, a, c}, so its immediate
		// dominator is {_0_, a}, where they split.
		Assert.assertSame(node(tree, "_0_", "a"), parent(tree, "_0_", "a", "b", "c"));
		Assert.assertSame(node(tree, "_0_", "a"), parent(tree, "_0_", "a", "b"));
		Assert.assertSame(node(tree, "_0_", "a", "b", "c", "d"), parent(tree, "_0_", "a", "b", "c", "d", "_1_"));
		assertOwnStates(tree);
	}

	@Test
	public void postDominatorTree() {
		Tree tree = GraphUtils.getPostDominatorTree(subautomaton);
		Assert.assertSame(node(tree, "_0_", "a", "b", "c", "d", "_1_"), tree.getRoot());
		Assert.assertTrue(tree.getRoot().getPreSet().isEmpty());
		// Both branches from {_0_, a} meet again at {_0_, a, b, c}, its immediate post-dominator.
		Assert.assertSame(node(tree, "_0_", "a", "b", "c"), parent(tree, "_0_", "a"));
		Assert.assertSame(node(tree, "_0_", "a", "b", "c"), parent(tree, "_0_", "a", "c"));
		// The state with no labels is post-dominated by {_0_}, its only successor.
		Assert.assertSame(node(tree, "_0_"), parent(tree));
		assertOwnStates(tree);
	}

	private void assertOwnStates(Tree tree) {
		Assert.assertEquals(subautomaton.getListStates().size(), tree.getNodes().size());
		for (Node node : tree.getNodes()) {
			// Nodes must hold the sub-automaton's own states, not those of its inverse.
			Assert.assertTrue(subautomaton.getListStates().contains(node.getState()));
			if (node != tree.getRoot()) {
				Assert.assertTrue(node.getPreSet().getFirst().getPostSet().contains(node));
			}
		}
	}

	private Node parent(Tree tree, String... labels) {
		// node gives null when no state has the labels, and this line then throws.
		return node(tree, labels).getPreSet().getFirst();
	}

	private Node node(Tree tree, String... labels) {
		for (Node node : tree.getNodes()) {
			if (automaton.getLabels(node.getConfiguration()).equals(HashMultiset.create(Arrays.asList(labels)))) {
				return node;
			}
		}
		return null;
	}
}
