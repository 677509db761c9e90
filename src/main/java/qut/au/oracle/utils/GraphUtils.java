package qut.au.oracle.utils;

import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import qut.au.automaton.Automaton;
import qut.au.automaton.State;
import qut.au.tree.Node;
import qut.au.tree.Tree;

public class GraphUtils {

	/**
	 * Tree of immediate dominators, rooted at the automaton's root.
	 */
	public static Tree getDominatorTree(Automaton automaton) {
		return getDominatorTree(automaton, automaton);
	}

	/**
	 * Tree of immediate post-dominators, rooted at the automaton's final state: the dominators of
	 * its inverse.
	 */
	public static Tree getPostDominatorTree(Automaton automaton) {
		return getDominatorTree(automaton.getInverse(), automaton);
	}

	/**
	 * Dominators of graph, whose states share their configurations with those of owner; the nodes
	 * hold owner's states. The automata have no cycles, so in reverse postorder the predecessors of
	 * a state come before it and one pass gives each state its immediate dominator.
	 */
	private static Tree getDominatorTree(Automaton graph, Automaton owner) {
		// Reverse postorder puts every predecessor before its state, which both the single pass
		// and intersect rely on.
		LinkedList<State> order = graph.getRevPostOrder();
		HashMap<State, Integer> rank = new HashMap<State, Integer>();
		HashMap<State, State> dominators = new HashMap<State, State>();
		HashMap<BitSet, Node> nodes = new LinkedHashMap<BitSet, Node>();
		for (State state : order) {
			// Rank is the position in that order, so the root gets 0.
			rank.put(state, rank.size());
		}
		// Nodes are made from owner's states and matched by configuration. This way the tree of
		// the inverse still refers to the original automaton's states.
		for (State state : owner.getListStates()) {
			nodes.put(state.getConfiguration(), new Node(state));
		}
		for (State state : order) {
			State dominator = null;
			for (State pre : state.getTransitionsTo().values()) {
				// The first predecessor seeds the dominator, and each further one narrows it to
				// the nearest common dominator.
				dominator = dominator == null ? pre : intersect(dominator, pre, dominators, rank);
			}
			// Only a state without predecessors, the root, stays without a parent.
			if (dominator != null) {
				dominators.put(state, dominator);
				Node node = nodes.get(state.getConfiguration());
				Node parent = nodes.get(dominator.getConfiguration());
				node.getPreSet().add(parent);
				parent.getPostSet().add(node);
			}
		}
		return new Tree(nodes.get(graph.getRoot().getConfiguration()), nodes.values());
	}

	/**
	 * The nearest common dominator of two states.
	 */
	private static State intersect(State state1, State state2, HashMap<State, State> dominators, HashMap<State, Integer> rank) {
		while (state1 != state2) {
			// Climbs from the later state until both meet. The dominators of earlier states are
			// already set, and both chains end at the root.
			while (rank.get(state1) > rank.get(state2)) {
				state1 = dominators.get(state1);
			}
			while (rank.get(state2) > rank.get(state1)) {
				state2 = dominators.get(state2);
			}
		}
		return state1;
	}
}
