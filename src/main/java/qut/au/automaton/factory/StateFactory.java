package qut.au.automaton.factory;

import java.util.List;

import qut.au.automaton.Automaton;
import qut.au.automaton.State;

/**
 * Makes the states of an {@link Automaton} while its traces are added.
 */
public abstract class StateFactory {

	/**
	 * Set by init, which must run before getState.
	 */
	protected Automaton automaton;
	/**
	 * Not set by init, so setEdgeFactory must be called before any subclass reads it.
	 */
	protected TransitionFactory edgeFactory;

	public void init(Automaton automaton) {
		this.automaton = automaton;
	}

	public void setEdgeFactory(TransitionFactory edgeFactory) {
		this.edgeFactory = edgeFactory;
	}

	/**
	 * Gives the state reached after the first position labels of the trace; current is the state
	 * reached one label before.
	 */
	public abstract State getState(State current, List<String> trace, int position);
}
