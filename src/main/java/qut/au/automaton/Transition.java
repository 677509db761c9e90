package qut.au.automaton;

/**
 * An edge of the automaton from source to target, labelled with an activity and the event of that
 * activity; counter counts the traces that took it.
 */
public class Transition {

	State source;
	State target;
	String activity;
	String event;
	/**
	 * Starts at 0 here; TransitionFactory sets it to 1 for the trace that creates the edge.
	 */
	public int counter;

	/**
	 * Activity and event stay null until their setters are called.
	 */
	public Transition(State source, State target) {
		this.source = source;
		this.target = target;
	}

	public State getSource() {
		return source;
	}

	public State getTarget() {
		return target;
	}

	public String getActivity() {
		return activity;
	}

	public String getEvent() {
		return event;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setEvent(String event) {
		this.event = event;
	}
}
