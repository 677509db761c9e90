package qut.au.oracle.utils;

/**
 * A path in an automaton: the indices of its transitions and of its states (one more than the
 * transitions), and the run of activities along it.
 */
public class Trace {

	public int[] transitions;
	public int[] states;
	/**
	 * Null until setRun; the constructor does not derive it.
	 */
	private String[] run;

	public Trace(int[] transitions, int[] states) {
		this.transitions = transitions;
		this.states = states;
	}

	public String[] getRun() {
		return run;
	}

	public void setRun(String[] run) {
		this.run = run;
	}
}
