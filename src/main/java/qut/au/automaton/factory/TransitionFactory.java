package qut.au.automaton.factory;

import org.jgrapht.EdgeFactory;

import qut.au.automaton.Automaton;
import qut.au.automaton.State;
import qut.au.automaton.Transition;

/**
 * Makes the transitions of an {@link Automaton}, links them to their states and adds them to the
 * automaton's list of transitions.
 */
public class TransitionFactory implements EdgeFactory<State, Transition> {

	private Automaton automaton;

	/**
	 * Must run before createEdge, which adds each new transition to this automaton's list.
	 */
	public void init(Automaton automaton) {
		this.automaton = automaton;
	}

	@Override
	public Transition createEdge(State source, State target) {
		Transition transition = new Transition(source, target);
		// The trace that makes the transition is the first to take it.
		transition.counter = 1;
		// Links both ends, so the states' pre and post maps hold the same object as the graph
		// edge.
		source.addPost(transition, target);
		target.addPre(transition, source);
		automaton.transitions.add(transition);
		return transition;
	}
}
