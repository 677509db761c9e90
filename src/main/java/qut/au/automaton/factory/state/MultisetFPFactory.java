package qut.au.automaton.factory.state;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import qut.au.automaton.Automaton;
import qut.au.automaton.State;
import qut.au.automaton.factory.StateFactory;

/**
 * States are the multisets of the labels read so far: the k-th occurrence of activity x is the
 * event x(k-1), so prefixes with the same multiset of labels reach the same state.
 */
public class MultisetFPFactory extends StateFactory {

	/**
	 * Event name, e.g. "a1", to the index created for it by the automaton.
	 */
	private HashMap<String, Integer> eventIndexes;

	@Override
	public void init(Automaton automaton) {
		super.init(automaton);
		eventIndexes = new HashMap<String, Integer>();
	}

	@Override
	public State getState(State current, List<String> trace, int position) {
		BitSet configuration = new BitSet();
		Multiset<String> seen = HashMultiset.create();
		for (int i = 0; i < position; i++) {
			String activity = trace.get(i);
			// Counts earlier occurrences only, so the third "a" of a trace becomes "a2".
			String event = activity + seen.count(activity);
			seen.add(activity);
			// One index per event across all traces, so prefixes with the same multiset set the
			// same bits.
			if (!eventIndexes.containsKey(event)) {
				eventIndexes.put(event, automaton.createEvent(trace, activity, i));
			}
			configuration.set(eventIndexes.get(event));
		}
		// Linear search; an unmatched configuration gives a new State that is not yet in the
		// automaton. Position 0 gives the empty configuration.
		for (State state : automaton.getListStates()) {
			if (state.getConfiguration().equals(configuration)) {
				return state;
			}
		}
		return new State(configuration);
	}
}
