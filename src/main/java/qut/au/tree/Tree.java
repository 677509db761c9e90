package qut.au.tree;

import java.util.Collection;

/**
 * A tree of {@link Node}s, such as the dominator tree of an automaton.
 */
public class Tree {

	Node root;
	/**
	 * From GraphUtils this holds one node per state, including the root.
	 */
	Collection<Node> nodes;

	public Tree(Node root, Collection<Node> nodes) {
		this.root = root;
		this.nodes = nodes;
	}

	public Node getRoot() {
		return root;
	}

	public Collection<Node> getNodes() {
		return nodes;
	}
}
