package qut.au.oracle.local.scopes;

import java.util.HashSet;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multiset;

/**
 * The part of a run, from a start state to an end state, in which pairs of activities are
 * concurrent, with the events of those activities.
 */
public class Scope {

	/**
	 * -1 when the scope was read from a file.
	 */
	int start;
	int end;
	Multiset<String> startMS;
	Multiset<String> endMS;
	/**
	 * Pairs are keyed by the first activity as added. The reverse order is not added.
	 */
	HashMultimap<String, String> concurrentPairs = HashMultimap.create();
	HashSet<String> events = new HashSet<String>();

	/**
	 * @param start index of the start state in the automaton's list of states
	 * @param end index of the end state
	 * @param startMS labels of the start state's configuration
	 * @param endMS labels of the end state's configuration
	 */
	public Scope(int start, int end, Multiset<String> startMS, Multiset<String> endMS) {
		this.start = start;
		this.end = end;
		this.startMS = startMS;
		this.endMS = endMS;
	}

	/**
	 * A scope read back from a file, which holds no state indices.
	 */
	public Scope(Multiset<String> startMS, Multiset<String> endMS) {
		// -1 marks a missing state index, so code that indexes states must check for it.
		this(-1, -1, startMS, endMS);
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public Multiset<String> getStartMS() {
		return startMS;
	}

	public Multiset<String> getEndMS() {
		return endMS;
	}

	public HashMultimap<String, String> getConcurrentPairs() {
		return concurrentPairs;
	}

	public HashSet<String> getEvents() {
		return events;
	}

	public void addPair(String activity1, String activity2) {
		concurrentPairs.put(activity1, activity2);
	}

	public void addEvent(String event) {
		events.add(event);
	}

	@Override
	public String toString() {
		// Tab-separated fields in this order: start labels, end labels, events, pairs.
		return startMS + "\t" + endMS + "\t" + events + "\t" + concurrentPairs;
	}
}
