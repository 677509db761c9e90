/*
 * Finds, stores and answers local concurrency relations between activities of an event log. The
 * log becomes an automaton; for each final state, the sub-automaton of states leading to it is
 * analysed with dominator and post-dominator trees. Candidate scopes (a start and an end state)
 * are tested with the concurrency oracle and then the validator, and accepted scopes are filed in
 * oracles under the run, the label multiset of that final state's configuration. The tables
 * dynamicTraces, dynamicScopes and seenScopes hold work for one final state and are cleared after
 * it. Scopes can be saved to and reloaded from a text file, and the areConcurrent,
 * areCandidateConcurrent and canBeConcurrent queries search them.
 */
package qut.au.oracle.local;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.Table;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.deckfour.xes.model.XLog;

import qut.au.automaton.Automaton;
import qut.au.automaton.State;
import qut.au.automaton.Transition;
import qut.au.automaton.factory.StateFactory;
import qut.au.oracle.ConcurrencyOracle;
import qut.au.oracle.Oracle;
import qut.au.oracle.alpha.AlphaRelations;
import qut.au.oracle.local.scopes.Scope;
import qut.au.oracle.local.validation.Validator;
import qut.au.oracle.utils.GraphUtils;
import qut.au.oracle.utils.Trace;
import qut.au.tree.Node;
import qut.au.tree.Tree;

public class LocalOracle extends Oracle {

	/**
	 * Decides whether a pair stays concurrent within a scope; its automaton is switched to each
	 * sub-automaton before that sub-automaton's scopes are computed.
	 */
	Validator validator;
	/**
	 * Full automaton built from the log; used here to turn configurations into label multisets.
	 */
	Automaton automaton;

	HashBasedTable<State, State, HashSet<Trace>> dynamicTraces; // dynamic programming structure to store already found
																// traces
	HashBasedTable<State, State, Scope> dynamicScopes; // matrix with scopes already computed
	HashBasedTable<String, String, HashSet<Scope>> seenScopes; // for optimization issues, keep scopes already seen for each pair of activities

	/**
	 * Result store: each run maps to its scopes, and an ArrayListMultimap lets one run hold
	 * several scopes.
	 */
	Multimap<Multiset<String>, Scope> oracles = ArrayListMultimap.create();
	/**
	 * Sub-automaton of the final state being processed; the state and transition indices kept in
	 * Scope and Trace point into its lists, not the full automaton's.
	 */
	private Automaton subautomaton;

	/**
	 * Builds the automaton from the distinct traces and computes all scopes at once; nothing is
	 * written to file.
	 */
	public LocalOracle(HashSet<List<String>> log, StateFactory stateFactory, ConcurrencyOracle oracle,
			Validator validator, List<String> labels) {
		super(oracle);
		this.validator = validator;
		this.automaton = new Automaton(log, stateFactory, labels);
		this.dynamicTraces = HashBasedTable.create();
		this.dynamicScopes = HashBasedTable.create();
		this.seenScopes = HashBasedTable.create();
		this.computeConcurrencyScopes();
	}

	public LocalOracle(String name, XLog log, StateFactory stateFactory, ConcurrencyOracle oracle, Validator validator,
			List<String> labels) {
		super(oracle);
		this.validator = validator;
		this.automaton = new Automaton(log, stateFactory, labels);
		this.dynamicTraces = HashBasedTable.create();
		this.dynamicScopes = HashBasedTable.create();
		this.seenScopes = HashBasedTable.create();
		// Scopes saved under this name earlier are read back instead of computed again.
		if (!loadExisting("oracle-" + name + "Local.txt")) {
			this.computeConcurrencyScopes();
			// Saved only after computing, so a later construction with the same name takes the
			// loadExisting path.
			write2File(name);
		}
	}

	/**
	 * Writes the "l" marker that load requires, then every scope; if the file cannot be opened the
	 * stack trace is printed and no file is left.
	 */
	private void write2File(String name) {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter("oracle-" + name + "Local.txt");
			writer.write("l\n");
			writer.flush();
			printScopes(writer);
			writer.flush();
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when a regular file exists and load finishes without throwing; any
	 * exception is printed and false is returned, so the caller computes the scopes instead.
	 */
	private boolean loadExisting(String filePath) {
		try {

			File f = new File(filePath);
			if (f.exists() && !f.isDirectory()) {
				System.out.println("read from file");
				load(filePath);
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fills oracles from the file alone; no automaton or validator is set, so only the queries and
	 * getters that read oracles have data to work on.
	 */
	public LocalOracle(String fileName) throws Exception {
		super(new AlphaRelations());
		load(fileName);
	}

	public Multimap<Multiset<String>, Scope> getScopesColl() {
		return oracles;
	}

	/**
	 * For each final state, the states it needs form a sub-automaton, which becomes subautomaton
	 * and the validator's automaton before computeScopes runs, because every index lookup during
	 * scope computation goes through that field.
	 */
	private void computeConcurrencyScopes() {
		for (State finalState : automaton.getFinalStates()) {
			HashSet<State> subset = automaton.getSubAutomatonTo(finalState); // get minimal prefix that enables this
																				// transition

			Automaton subautomaton = this.automaton.buildSubAutomaton(subset);
			this.subautomaton = subautomaton;
			validator.setAutomaton(subautomaton);
			Tree dominatorTree = GraphUtils.getDominatorTree(subautomaton);
			Tree postDominatorTree = GraphUtils.getPostDominatorTree(subautomaton);
			computeScopes(finalState, dominatorTree, postDominatorTree);
		}
	}

	/**
	 * Takes every state of the dominator tree in post order as a start and pairs it with ends
	 * found by climbing the post-dominator tree, merging the scopes for each start and end into
	 * dynamicScopes; the merged scopes are then filed under this final state's run.
	 */
	public void computeScopes(State finalState, Tree dominatorTree, Tree postDominatorTree) {

		LinkedList<State> postOrderedEvents = new LinkedList<>(getEventsInPostOrder(dominatorTree.getRoot())); // get list of states in postordered transition

		for (int i = 0; i < postOrderedEvents.size(); i++) {

			State stateFrom = postOrderedEvents.get(i);

			// getEndStateUp jumps two levels up the post-dominator tree, or one if only a parent
			// exists, and gives null at its root.
			State stateTo = getEndStateUp(stateFrom, postDominatorTree); // get the end of the scope at most one state ahead in the to state set

			while (stateTo != null) {
				HashSet<Scope> scopesFrom = computeScope(stateFrom, stateTo, postDominatorTree);
				// there might be one for each concurrency pair
				for (Scope scope : scopesFrom) {
					addScope(scope);
				}

				// The next end is taken from the current end, so each pass widens the scope; the
				// loop stops once the climb reaches the root.
				stateTo = getEndStateUp(stateTo, postDominatorTree); // get the next point to expand
			}
		}

		// dynamicScopes holds one merged scope per start and end state pair, so each is filed once
		// for this run.
		for (Scope scope : dynamicScopes.values()) {
			oracles.put(automaton.getLabels(finalState.getConfiguration()), scope); // add a conf from scope
		}

		// Cleared because the cached traces, scopes and seen pairs refer to states of this
		// sub-automaton only.
		dynamicScopes.clear();
		dynamicTraces.clear();
		seenScopes.clear();
	}

	/**
	 * Removes from dynamicScopes each cell whose start, end and pairs are all contained in another
	 * cell's.
	 */
	private void maximizeScopes() {
		// order scopes
		// Scopes with larger end configurations come first, then those with smaller start
		// configurations, then those with more pairs. The comparator never returns 0, so distinct
		// cells are never merged by the TreeSet.
		TreeSet<Table.Cell<State, State, Scope>> orderedScopes = new TreeSet<>(new Comparator<Table.Cell<State, State, Scope>>() {

			@Override
			public int compare(Table.Cell<State, State, Scope> scope1, Table.Cell<State, State, Scope> scope2) {
				Scope o1 = scope1.getValue();
				Scope o2 = scope2.getValue();
				State endStateO1 = subautomaton.getListStates().get(o1.getEnd());
				State endStateO2 = subautomaton.getListStates().get(o2.getEnd());
				State startStateO1 = subautomaton.getListStates().get(o1.getStart());
				State startStateO2 = subautomaton.getListStates().get(o2.getStart());
				if (endStateO1.getConfiguration().cardinality() != endStateO2.getConfiguration()
						.cardinality()) {
					return endStateO2.getConfiguration().cardinality()
							- endStateO1.getConfiguration().cardinality();
				} else if (startStateO1.getConfiguration().cardinality() != startStateO2
						.getConfiguration().cardinality()) {
					return startStateO1.getConfiguration().cardinality()
							- startStateO2.getConfiguration().cardinality();
				} else if (o1.getConcurrentPairs().size() != o2.getConcurrentPairs().size()) {
					return o2.getConcurrentPairs().size() - o1.getConcurrentPairs().size();
				} else {
					return 1;
				}
			}
		});
		// The comparator never returns 0, so every cell is kept in the ordered set; for example a
		// scope ending at a configuration of 5 states sorts before one ending at 3, since 3 - 5 =
		// -2.
		orderedScopes.addAll(dynamicScopes.cellSet());
		// for each scope, if it is a subset of another scope with possibly more pairs,
		// remove the smaller one
		HashSet<Table.Cell<State, State, Scope>> toDelete = new HashSet<>();
		for (Iterator<Table.Cell<State, State, Scope>> iterator = orderedScopes.iterator(); iterator.hasNext();) {
			Table.Cell<State, State, Scope> scope1 = iterator.next();
			// A cell already marked is skipped, so when two cells contain each other only the
			// later one in the order is removed.
			if (toDelete.contains(scope1)) {
				continue;
			}
			for (Table.Cell<State, State, Scope> scope2 : dynamicScopes.cellSet()) {
				if (scope1.equals(scope2)) {
					continue;
				}
				// The first test holds when scope2's start and end configurations lie within
				// scope1's, the second when every pair of scope2 is also in scope1.
				if (isSubset(scope1.getRowKey(), scope1.getColumnKey(), scope2.getRowKey(), scope2.getColumnKey())
						&& isSubset(scope1.getValue().getConcurrentPairs(), scope2.getValue().getConcurrentPairs())) {
					toDelete.add(scope2);
				}
			}
		}
		for (Table.Cell<State, State, Scope> td : toDelete) {
			dynamicScopes.remove(td.getRowKey(), td.getColumnKey());
		}
	}

	/**
	 * Output per run is a "Run: " line and, for each scope, a tab-separated line of start, end and
	 * events, followed by its pairs indented; load reads this layout back.
	 */
	private void printScopes(PrintWriter writer) {
		for (Multiset<String> run : oracles.keySet()) {
			writer.println("Run: " + run);
			for (Scope scope : oracles.get(run)) {
				HashMultimap<String, String> checked = HashMultimap.create();
				writer.println(scope.getStartMS() + "\t" + scope.getEndMS() + "\t" + scope.getEvents());
				for (Map.Entry<String, String> entry : scope.getConcurrentPairs().entries()) {
					// Pairs are stored both ways, so marking a,b and b,a after writing a || b
					// prints each unordered pair once.
					if (!checked.containsEntry(entry.getKey(), entry.getValue())) {
						writer.println("\t" + entry.getKey() + " || " + entry.getValue());
						checked.put(entry.getKey(), entry.getValue());
						checked.put(entry.getValue(), entry.getKey());
					}
				}
			}
		}
		writer.flush();
	}

	@Override
	public String toString() {
		String result = "";
		for (Map.Entry<Multiset<String>, Scope> oracleEntry : oracles.entries()) {
			result += oracleEntry.getKey() + " - " + oracleEntry.getValue() + "\n";
		}
		return result;
	}

	/**
	 * Creates a labelled Scope for a start and end state pair when first seen; later scopes for
	 * the same pair only add their pairs and events to it.
	 */
	private void addScope(Scope scope) {
		State startState = subautomaton.getListStates().get(scope.getStart());
		State endState = subautomaton.getListStates().get(scope.getEnd());
		if (!dynamicScopes.contains(startState, endState)) {
			dynamicScopes.put(startState, endState, new Scope(scope.getStart(), scope.getEnd(), automaton.getLabels(startState.getConfiguration()), automaton.getLabels(endState.getConfiguration())));
		}
		dynamicScopes.get(startState, endState).getConcurrentPairs().putAll(scope.getConcurrentPairs());
		dynamicScopes.get(startState, endState).getEvents().addAll(scope.getEvents());
	}

	/**
	 * True when every entry of the second multimap is also in the first; for example {a→b, a→c}
	 * contains {a→b}, but not the reverse, since c is missing.
	 */
	private boolean isSubset(HashMultimap<String, String> concurrentPairs, HashMultimap<String, String> concurrentPairs2) {
		for (String s : concurrentPairs2.keySet()) {
			if (!concurrentPairs.get(s).containsAll(concurrentPairs2.get(s))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True when start is a subset of rowKey and end a subset of columnKey as bit sets; for rowKey
	 * {0,1,2} and start {0,1}, the AND gives {0,1}, which equals start.
	 */
	private boolean isSubset(State rowKey, State columnKey, State start, State end) {
		BitSet bs = (BitSet) rowKey.getConfiguration().clone();
		bs.and(start.getConfiguration());
		BitSet bs2 = (BitSet) columnKey.getConfiguration().clone();
		bs2.and(end.getConfiguration()); // check start intersection with conf1 startState
		if (bs.equals(start.getConfiguration()) && bs2.equals(end.getConfiguration())) {
			return true;
		}

		return false;
	}

	/**
	 * Returns nothing when the states are not strictly ordered or the oracle finds no pair on the
	 * paths between them. Each pair is tried once against the same newScope: a pair the validator
	 * accepts is grown by maximize, one it rejects is tried on a smaller end by minimize.
	 */
	private HashSet<Scope> computeScope(State stateFrom, State stateTo, Tree postDominatorTree) {

		HashSet<Scope> scopesFrom = new HashSet<>();

		if (!isValidScope(stateFrom, stateTo)) {
			return scopesFrom;
		}

		HashSet<Trace> traces = getTraces(stateFrom, stateTo);
		// Each trace gets its activity run before the traces are handed to the oracle.
		computeRuns(traces);
		oracle.computeConcurrency(traces); // get all potential concurrent pairs

		Multimap<String, String> concurrencyRelations = oracle.getConcurrencyRelationsAsym();

		if (concurrencyRelations.isEmpty()) {
			return scopesFrom; // if no pairs, no scopes
		}

		int startIndex = subautomaton.getListStates().indexOf(stateFrom); // guess new scopes for evaluation
		int endIndex = subautomaton.getListStates().indexOf(stateTo);

		Scope newScope = new Scope(startIndex, endIndex, automaton.getLabels(stateFrom.getConfiguration()), automaton.getLabels(stateTo.getConfiguration())); // compute initial scope

		for (Map.Entry<String, String> pair : concurrencyRelations.entries()) {
			// Skips a pair already tried on a scope with the same start and end configurations for
			// this final state; registering before validation means rejected pairs are skipped as
			// well.
			if (hasBeenSeen(newScope, pair.getKey(), pair.getValue())) {
				continue;
			}
			registerScope(newScope, pair.getKey(), pair.getValue());
			if (validator.isValid(newScope, pair.getKey(), pair.getValue(), traces)) {
				newScope.addPair(pair.getKey(), pair.getValue());
				newScope.addPair(pair.getValue(), pair.getKey());

				// add events that are in scope
				for (Trace t : traces) {
					for (int i = 0; i < t.transitions.length; i++) {
						String act = subautomaton.transitions.get(t.transitions[i]).getActivity();
						if (pair.getKey().equals(act) || pair.getValue().equals(act)) {
							newScope.addEvent(subautomaton.transitions.get(t.transitions[i]).getEvent());
						}
					}
				}

				Scope max = maximize(newScope, pair.getKey(), pair.getValue(), postDominatorTree, traces);
				if (max != null) {
					scopesFrom.add(max);
				}

			} else {
				Scope min = minimize(newScope, pair.getKey(), pair.getValue(), postDominatorTree, traces);
				if (min != null) {
					scopesFrom.add(min);
				}
			}
		}

		return scopesFrom;
	}

	/**
	 * Records that the ordered pair was tried on this scope, keyed by the two activity names.
	 */
	private void registerScope(Scope newScope, String key, String value) {
		if (!seenScopes.contains(key, value)) {
			seenScopes.put(key, value, new HashSet<Scope>());
		}
		seenScopes.get(key, value).add(newScope);
	}

	/**
	 * True when the ordered pair was already tried on a scope with the same start and end
	 * configurations.
	 */
	private boolean hasBeenSeen(Scope newScope, String key, String value) {
		if (!seenScopes.contains(key, value)) {
			return false;
		}
		return inScope(seenScopes.get(key, value), newScope);
	}

	/**
	 * Each trace's run is taken from the activities of its transitions in the sub-automaton.
	 */
	private void computeRuns(HashSet<Trace> traces) {
		for (Trace trace : traces) {
			trace.setRun(subautomaton.getActivities(trace.transitions));
		}
	}

	/**
	 * Same test as computeScope for a single pair: false when the states are not strictly ordered,
	 * when the oracle does not see the pair as concurrent on these paths, or when the validator
	 * rejects a pairless scope over them.
	 */
	private boolean validateScope(State stateFrom, State stateTo, Tree postDominatorTree, String activity1, String activity2) {
		if (!isValidScope(stateFrom, stateTo)) {
			return false;
		}
		HashSet<Trace> traces = getTraces(stateFrom, stateTo);
		computeRuns(traces);
		oracle.computeConcurrency(traces);

		// if activities are not in the list of concurrent pairs, the scope is invalid
		if (!oracle.areConcurrent(activity1, activity2)) {
			return false;
		}

		int startIndex = subautomaton.getListStates().indexOf(stateFrom); // guess new scopes for evaluation
		int endIndex = subautomaton.getListStates().indexOf(stateTo);
		Scope newScope = new Scope(startIndex, endIndex, automaton.getLabels(stateFrom.getConfiguration()), automaton.getLabels(stateTo.getConfiguration()));

		return validator.isValid(newScope, activity1, activity2, traces);
	}

	/**
	 * Compares the configurations of the start and end states, not state objects or indices, so
	 * different states with equal configurations match.
	 */
	private boolean inScope(HashSet<Scope> superScopes, Scope subScope) {

		for (Scope superScope : superScopes) {
			State startSub = subautomaton.getListStates().get(subScope.getStart());
			State endSub = subautomaton.getListStates().get(subScope.getEnd());
			State startSup = subautomaton.getListStates().get(superScope.getStart());
			State endSup = subautomaton.getListStates().get(superScope.getEnd());
			if (startSup.getConfiguration().equals(startSub.getConfiguration()) && endSup.getConfiguration().equals(endSub.getConfiguration())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Keeps the start and tries as new end each child, in the post-dominator tree, of a node whose
	 * configuration equals the end's; the first child that validates gives a scope holding only
	 * this pair. Only that one level is tried, and null comes back when no child validates.
	 */
	private Scope minimize(Scope newScope, String activity1, String activity2, Tree postDominatorTree, HashSet<Trace> traces) {

		State endState = subautomaton.getListStates().get(newScope.getEnd());
		State startState = subautomaton.getListStates().get(newScope.getStart());
		for (Node node : postDominatorTree.getNodes()) {
			if (!node.getConfiguration().equals(endState.getConfiguration()) || node.getPostSet().isEmpty()) {
				continue;
			}
			for (Node post : node.getPostSet()) {
				State stateTo = post.getState();
				int stateToIndex = subautomaton.getListStates().indexOf(stateTo);
				if (validateScope(startState, stateTo, postDominatorTree, activity1, activity2)) {

					Scope minScope = new Scope(newScope.getStart(), stateToIndex, automaton.getLabels(startState.getConfiguration()), automaton.getLabels(stateTo.getConfiguration()));
					minScope.addPair(activity1, activity2);
					minScope.addPair(activity2, activity1);

					// add events that are in scope and part of the matrix
					for (Trace t : traces) {
						for (int i = 0; i < t.transitions.length; i++) {
							if (minScope.getConcurrentPairs().containsKey(subautomaton.transitions.get(t.transitions[i]).getActivity())) {
								minScope.addEvent(subautomaton.transitions.get(t.transitions[i]).getEvent());
							}
						}
					}

					return minScope;
				}
			}
		}

		return null;
	}

	/**
	 * Climbs the post-dominator tree from the end one jump at a time and returns the widest scope
	 * that still holds the pair. At the outermost call, a first jump that fails validation yields
	 * null, and computeScope then adds nothing for the pair.
	 */
	private Scope maximize(Scope newScope, String activity1, String activity2, Tree postDominatorTree, HashSet<Trace> traces) {

		State endState = subautomaton.getListStates().get(newScope.getEnd());
		State startState = subautomaton.getListStates().get(newScope.getStart());
		State stateTo = getEndStateUp(endState, postDominatorTree);
		int stateToIndex = subautomaton.getListStates().indexOf(stateTo);

		// At the root there is nowhere to grow, so the scope passed in is the widest reached.
		if (stateTo == null) {
			return newScope;
		}

		// 1. get difference of states
		BitSet c1 = (BitSet) stateTo.getConfiguration().clone();
		c1.andNot(endState.getConfiguration());

		Multiset<String> labels = automaton.getLabels(c1);

		Scope maxScope = new Scope(newScope.getStart(), stateToIndex, automaton.getLabels(startState.getConfiguration()), automaton.getLabels(stateTo.getConfiguration()));
		maxScope.addPair(activity1, activity2);
		maxScope.addPair(activity2, activity1);

		// add events that are in scope and part of the matrix
		for (Trace t : traces) {
			for (int i = 0; i < t.transitions.length; i++) {
				String act = subautomaton.transitions.get(t.transitions[i]).getActivity();
				if (maxScope.getConcurrentPairs().containsKey(act)) {
					maxScope.addEvent(subautomaton.transitions.get(t.transitions[i]).getEvent());
				}
			}
		}
		// it is not required to check if diff has the two in concurrent pairs
		if (labels.contains(activity1) && labels.contains(activity2)) { // if both are added, need to check if the scope
																				// is still valid
			if (!validateScope(startState, stateTo, postDominatorTree, activity1, activity2)) {
				return null;
			}
		} // if all pairs are satisfied above self concurrency is not needed to check

		// A null from the deeper call means the next jump failed, so this level's scope is the
		// widest valid one.
		Scope max = maximize(maxScope, activity1, activity2, postDominatorTree, traces);
		if (max != null) {
			return max;
		}

		return maxScope;
	}

	/**
	 * True only when stateFrom's configuration is a strict subset of stateTo's: for {0} and {0,1}
	 * true, for {0,1} and {0,1} false (nothing new), for {0,2} and {0,1} false (not contained).
	 */
	private boolean isValidScope(State stateFrom, State stateTo) {

		if (stateFrom == null || stateTo == null) {
			return false;
		}

		BitSet c1 = (BitSet) stateTo.getConfiguration().clone();
		c1.andNot(stateFrom.getConfiguration());

		if (c1.cardinality() < 1) {
			return false;
		}

		c1 = (BitSet) stateFrom.getConfiguration().clone();
		c1.and(stateTo.getConfiguration());

		if (!c1.equals(stateFrom.getConfiguration())) {
			return false;
		}

		return true;
	}

	/**
	 * Collects every path in the sub-automaton from stateFrom to stateTo as a Trace of transition
	 * and state indices, cached in dynamicTraces. States that are not ordered give an empty set
	 * and are not cached; equal states give one trace with no transitions and a single state.
	 */
	public HashSet<Trace> getTraces(State stateFrom, State stateTo) {
		BitSet bs = (BitSet) stateFrom.getConfiguration().clone();
		bs.and(stateTo.getConfiguration());

		if (!bs.equals(stateFrom.getConfiguration())) {
			// case where states are incomparable
			return new HashSet<Trace>();
		}

		if (dynamicTraces.contains(stateFrom, stateTo)) {
			return dynamicTraces.get(stateFrom, stateTo);
		}

		if (stateFrom.equals(stateTo)) {
			HashSet<Trace> traces = new HashSet<>();
			int[] selfState = new int[1];
			selfState[0] = subautomaton.getListStates().indexOf(stateFrom);
			traces.add(new Trace(new int[0], selfState));
			dynamicTraces.put(stateFrom, stateTo, traces);
			return dynamicTraces.get(stateFrom, stateTo);
		}

		HashSet<Trace> traces = new HashSet<>();
		// A successor whose configuration is not below stateTo returns an empty set and adds no
		// path.
		for (Map.Entry<Transition, State> entry : stateFrom.getTransitionsFrom().entrySet()) { // for each
																						// transition
																						// we must
																						// keep
																						// track of
																						// both the
																						// states, to
																						// keep a
																						// complete
																						// path
			HashSet<Trace> paths = getTraces(entry.getValue(), stateTo); // get paths from the other state to the final state
			if (!paths.isEmpty()) {
				// attach the state to all
				// sequences
				// add sequences of both states = sequence labels from next states + and states
				// from next states
				for (Trace trace : paths) {
					// Each path from the successor is extended at the front: a path ([t5], [s1,
					// s2]) reached through transition t3 from s0 becomes ([t3, t5], [s0, s1, s2]).
					int[] states = new int[trace.states.length + 1];
					System.arraycopy(trace.states, 0, states, 1, trace.states.length);
					states[0] = subautomaton.getListStates().indexOf(stateFrom);

					int[] transitions = new int[trace.transitions.length + 1];
					System.arraycopy(trace.transitions, 0, transitions, 1, trace.transitions.length);
					transitions[0] = subautomaton.transitions.indexOf(entry.getKey());

					Trace newTrace = new Trace(transitions, states);
					traces.add(newTrace);
				}
			}
		}

		dynamicTraces.put(stateFrom, stateTo, traces);

		return traces;

	}

	/**
	 * The first node, in getNodes order, whose configuration equals the pivot's decides the
	 * result: null when it is the root, else its grandparent, or its parent when the parent is the
	 * root; the parent is found from the node's pre-set.
	 */
	private State getEndStateUp(State statePivot, Tree postDominatorTree) {
		int maxBack = 2;
		for (Node node : postDominatorTree.getNodes()) {
			if (node.getConfiguration().equals(statePivot.getConfiguration())) {
				if (node.getPreSet().isEmpty()) {
					return null;
				}

				while (maxBack > 0) {
					Node p = getBack(node, maxBack);
					if (p != null) {
						return p.getState();
					}
					maxBack--;
				}
			}
		}

		return null;
	}

	/**
	 * Follows the first element of each pre-set up to maxBack times and returns null if a node
	 * without parents comes first.
	 */
	private Node getBack(Node node, int maxBack) {
		Node c = node;
		for (int i = 0; i < maxBack; i++) {
			if (c.getPreSet().isEmpty()) {
				return null;
			}
			c = c.getPreSet().iterator().next();
		}
		return c;
	}

	/**
	 * Each child's list is inserted at the front and the node itself is appended, so every node
	 * follows all of its descendants; with children c1 then c2 the order is c2's subtree, c1's
	 * subtree, node.
	 */
	private LinkedList<State> getEventsInPostOrder(Node node) {
		LinkedList<State> postOrder = new LinkedList<>();
		for (Node post : node.getPostSet()) {
			postOrder.addAll(0, getEventsInPostOrder(post));
		}
		postOrder.add(node.getState());
		return postOrder;
	}

	/**
	 * True when the activities differ and a scope of the run holds the ordered pair and both
	 * events, with configuration between the scope's start and end; Multiset.containsAll checks
	 * that elements are present, not their counts. An unknown run gives false.
	 */
	@Override
	public boolean areConcurrent(String activity1, String event1, String activity2, String event2, Multiset<String> run, Multiset<String> configuration) {
		if (activity1.equals(activity2)) {
			return false;
		}

		if (!oracles.containsKey(run)) {
			return false;
		}

		Collection<Scope> scopes = oracles.get(run);
		boolean found = false;

		for (Scope scope : scopes) {
			Multiset<String> confStart = scope.getStartMS();
			Multiset<String> confEnd = scope.getEndMS();
			if (configuration.containsAll(confStart) &&
					confEnd.containsAll(configuration) && scope.getConcurrentPairs().containsEntry(activity1, activity2) &&
					scope.getEvents().contains(event1) && scope.getEvents().contains(event2)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Like areConcurrent but without the configuration bounds; a run with no scopes gives an empty
	 * collection and so false.
	 */
	@Override
	public boolean areCandidateConcurrent(String activity1, String event1, String activity2, String event2, Multiset<String> run) {

		if (activity1.equals(activity2)) {
			return false;
		}
		Collection<Scope> scopes = findOracles(run);

		boolean found = false;

		for (Scope scope : scopes) {
			if (scope.getConcurrentPairs().containsEntry(activity1, activity2) && scope.getEvents().contains(event1) && scope.getEvents().contains(event2)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Direct lookup first, then a scan comparing keys with equals; an empty set when neither finds
	 * the run.
	 */
	private Collection<Scope> findOracles(Multiset<String> key) {

		if (oracles.containsKey(key)) {
			return oracles.get(key);
		} else {
			for (Multiset<String> keyMS : oracles.keySet()) {
				if (keyMS.equals(key)) {
					if (keyMS.contains("Waiting for Internal") && keyMS.contains("Waiting for Support") && keyMS.contains("Resolved")) {
						System.out.println(".");
					}
					return oracles.get(keyMS);
				}
			}
		}

		return new HashSet<>();

	}

	/**
	 * Always returns false after printing the stack trace of the exception it builds, since this
	 * oracle answers only with a run and configuration.
	 */
	@Override
	public boolean areConcurrent(String activity1, String activity2) {
		try {
			throw new Exception("In the local oracle it is necessary to provide the state.");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public Automaton getAutomaton() {
		return automaton;
	}

	public Collection<Scope> getScopes() {
		return oracles.values();
	}

	/**
	 * The first line must be "l" in any case, or an exception is thrown. "Run: [a, b x 2]" loses
	 * its first 6 characters and last one, giving the multiset {a, b, b}. Scope lines follow until
	 * the next run, each with its "a || b" lines stored both ways; a line containing "No
	 * concurrency detected" is skipped, and a scope with no pairs is still filed.
	 */
	private void load(String fileName) throws Exception {
		try (BufferedReader buffer = new BufferedReader(new FileReader(fileName))) {
			String line = buffer.readLine();
			if (!line.toLowerCase().equals("l")) {
				throw new Exception("The file shall specify if it is local (l) or global (g)");
			}
			line = buffer.readLine();
			while (line != null) {
				// get run
				Multiset<String> run = getMultiset(line.substring(6, line.length() - 1));
				line = buffer.readLine();
				while (line != null && !line.contains("Run:")) {
					Scope scope = getScope(line);
					line = buffer.readLine();
					if (line != null && !line.contains("No concurrency detected")) {
						while (line != null && !line.contains("Run:") && line.contains("||")) {
							StringTokenizer token = new StringTokenizer(line, "||");
							String a1 = token.nextToken().trim();
							String a2 = token.nextToken().trim();
							scope.addPair(a1, a2);
							scope.addPair(a2, a1);
							line = buffer.readLine();
						}
					} else {
						line = buffer.readLine();
					}

					oracles.put(run, scope);
				}
			}
		}
	}

	/**
	 * Reads three bracketed groups in order, each search starting after the previous match:
	 * "[a]\t[a, b]\t[e1, e2]" gives start {a}, end {a, b} and events {e1, e2}. The Scope holds
	 * multisets and no state indices. If any group is missing the next step throws, the line is
	 * printed and null is returned.
	 */
	private Scope getScope(String line) {
		Matcher m = Pattern.compile("\\[(.*?)\\]").matcher(line);
		Multiset<String> start = null;
		try {
			if (m.find()) {
				start = getMultiset(m.group(1));
			}

			m = Pattern.compile("\\[(.*?)\\]").matcher(line.substring(m.end()));

			Multiset<String> end = null;
			if (m.find()) {
				end = getMultiset(m.group(1));
			}

			m = Pattern.compile("\\[(.*?)\\]").matcher(line.substring(m.end()));
			HashSet<String> events = null;
			if (m.find()) {
				events = getEvents(m.group(1));
			}
			Scope scope = new Scope(start, end);

			if (events == null) {
				System.out.println(line);
			}

			scope.getEvents().addAll(events);
			return scope;
		} catch (Exception e) {
			System.out.println(line);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Splits on commas and trims, so repeated event names collapse into one.
	 */
	private HashSet<String> getEvents(String line) {
		HashSet<String> events = new HashSet<String>();

		StringTokenizer token = new StringTokenizer(line, ",");

		while (token.hasMoreTokens()) {
			events.add(token.nextToken().trim());
		}

		return events;
	}

	/**
	 * An empty string gives an empty multiset.
	 */
	private Multiset<String> getMultiset(String run) throws Exception {
		StringTokenizer token = new StringTokenizer(run, ",");

		Multiset<String> multiset = HashMultiset.create();

		while (token.hasMoreTokens()) {
			String occurrence = token.nextToken().trim();
			String activity = "";
			int repetition = 1;
			// An entry ending in " x 3", such as "b x 3", adds b three times. Any other entry adds
			// the activity once.
			Matcher m = Pattern.compile(" (x) (\\d+)$").matcher(occurrence);
			if (m.find()) {
				activity = occurrence.substring(0, m.start(1)).trim();
				repetition = Integer.parseInt(m.group(2));
			} else {
				activity = occurrence;
				repetition = 1;
			}
			for (int i = 0; i < repetition; i++) {
				multiset.add(activity);
			}
		}
		return multiset;
	}

	/**
	 * Returns the field itself, so changes made by callers alter the stored scopes.
	 */
	public Multimap<Multiset<String>, Scope> getOracles() {
		return oracles;
	}

	/**
	 * Replaces the file's content; an IOException is printed, not thrown.
	 */
	private void write(String content, String fileName) {
		try {
			File file = new File(fileName);
			BufferedWriter output = new BufferedWriter(new FileWriter(file));
			output.write(content);
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a scope holding the pair and both events, builds the set of diff elements in the scope's
	 * start plus commonConf, and accepts when that set lies between start and end. For start {a,
	 * b}, end {a, b, c, d}, commonConf {a} and diff {b, e}, the set is {a, b}, so true.
	 */
	@Override
	public boolean canBeConcurrent(String activity1, String event1, String activity2, String event2, Multiset<String> run, Multiset<String> commonConf, Multiset<String> diff) {
		if (activity1.equals(activity2)) {
			return false;
		}

		Collection<Scope> scopes = oracles.get(run);
		boolean found = false;

		for (Scope scope : scopes) {
			Multiset<String> confStart = scope.getStartMS();
			Multiset<String> confEnd = scope.getEndMS();
			if (scope.getConcurrentPairs().containsEntry(activity1, activity2) &&
					scope.getEvents().contains(event1) && scope.getEvents().contains(event2)) {

				HashSet<String> inter = new HashSet<>(diff);
				inter.retainAll(confStart);
				inter.addAll(commonConf);

				if (inter.containsAll(confStart) && confEnd.containsAll(inter)) {
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Prints every scope that holds the ordered pair.
	 */
	private void printPossibilities(String activity1, String activity2, Collection<Scope> scopes) {
		for (Scope scope : scopes) {
			if (scope.getConcurrentPairs().containsEntry(activity1, activity2) &&
					scope.getConcurrentPairs().containsEntry(activity1, activity2)) {
				System.out.println("Scope: " + scope);
			}
		}
	}

	/**
	 * Union of the pairs of all scopes across all runs; a HashMultimap keeps each pair once.
	 */
	@Override
	public HashMultimap<String, String> getConcurrentPairs() {
		HashMultimap<String, String> concurrent = HashMultimap.create();

		for (Scope scope : oracles.values()) {
			concurrent.putAll(scope.getConcurrentPairs());
		}

		return concurrent;
	}

}
