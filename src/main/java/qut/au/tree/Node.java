package qut.au.tree;

import java.util.BitSet;
import java.util.LinkedList;

import qut.au.automaton.State;

/**
 * A node of a {@link Tree} over the states of an automaton: its pre-set holds its parent, its
 * post-set its children.
 */
public class Node {

	State state;
	/**
	 * Holds at most one node in a dominator tree, and none for the root.
	 */
	LinkedList<Node> preSet = new LinkedList<Node>();
	LinkedList<Node> postSet = new LinkedList<Node>();

	public Node(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}

	/**
	 * Used to match nodes to states across an automaton and its inverse.
	 */
	public BitSet getConfiguration() {
		return state.getConfiguration();
	}

	public LinkedList<Node> getPreSet() {
		return preSet;
	}

	public LinkedList<Node> getPostSet() {
		return postSet;
	}
}
