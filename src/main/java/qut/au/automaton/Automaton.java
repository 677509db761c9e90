/*
 * Builds an automaton from an event log. Each trace is filtered to completed events and bracketed
 * by the marker labels _0_ and _1_. It is then walked from a shared root, with the state factory
 * supplying the next state at each position. A state is reused whenever one with an equal
 * configuration is already listed. A transition is created through the edge factory only the first
 * time its source and target are joined; later traces that take the same step increment its
 * counter. States are linked through their preset and postset bimaps, which the graph queries
 * read. The factory must be initialised with this automaton and given the edge factory before any
 * trace is added. Other methods derive inverted automata, sub-automata, reverse post-order, DOT
 * text and path enumerations.
 */
package qut.au.automaton;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import org.deckfour.xes.model.XAttributeMap;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.jgrapht.DirectedGraph;
import org.jgrapht.EdgeFactory;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.AllDirectedPaths;

import qut.au.automaton.factory.StateFactory;
import qut.au.automaton.factory.TransitionFactory;

/**
 * Vertices are kept in the states list, edges in the transitions list, and adjacency lives in each
 * State's bimaps, so the list-based and bimap-based queries must be kept consistent when editing
 * either.
 */
public class Automaton implements DirectedGraph<State, Transition>{
	/**
	 * <p>An automaton is a directed graph formed of {@link State}s and {@link Transition}s.</p>
	 * <p>It contains all the informations about an event log. It can be built from an {@link XLog}.</p>
	 * @see DirectedGraph
	 */

				
	private int index;
	public TreeSet<String> dictionary;
	/**
	 * Maps an index returned by createEvent to its event name, an activity followed by an
	 * occurrence number.
	 */
	public HashMap<Integer, String> indexesEvents;
	/**
	 * Maps the same index to the plain activity name; getLabels reads it for every set bit of a
	 * configuration.
	 */
	public HashMap<Integer, String> indexesActivities;
	/**
	 * For each activity, the event names created so far; its size gives the next suffix in
	 * createEvent(String).
	 */
	public HashMap<String, LinkedList<String>> eventLabels;	
	private StateFactory vertexFactory;
	private TransitionFactory edgeFactory;
	public State root;
	private LinkedList<State> states = new LinkedList<State>();
	public LinkedList<Transition> transitions = new LinkedList<Transition>();
	/**
	 * The state reached at the end of each added trace; removeVertex also drops entries here.
	 */
	private HashSet<State> finalStates;
	/**
	 * Working list for DFS, reset on every getRevPostOrder call; contains checks on it are linear
	 * scans.
	 */
	private LinkedList<State> visited;
	/**
	 * Null means every completed event is kept; otherwise only names in this list enter a trace.
	 */
	private List<String> labels;
	
	/**
	 * The factories are not set here, so callers such as getInverse and buildSubAutomaton fill
	 * transitions and final states themselves; init runs first so the given list replaces its
	 * empty one.
	 */
	public Automaton(State root, LinkedList<State> states){	
		this.init();
		this.root = root;
		this.states = states;
	}
	
	public Automaton(XLog log, StateFactory vertexFactory, List<String> labels){
		/**
		 * Initialized with a state factory; constructs the automaton that represents the whole log.
		 * 
		 * @param log the {@link XLog}
		 * @param vertexFactory
		 * @param labels the labels to keep, or null to keep all
		 */			
		this.init();
		this.vertexFactory = vertexFactory;
		// Order matters: constructAutomata calls getState, so the factory must already know this
		// automaton and hold the edge factory.
		vertexFactory.init(this);
		this.labels = labels;
		this.edgeFactory = new TransitionFactory();
		edgeFactory.init(this);
		vertexFactory.setEdgeFactory(edgeFactory);
		this.constructAutomata(log);
	}
	
	/**
	 * Each list in the set is modified in place by addTrace, gaining the two marker labels.
	 */
	public Automaton(HashSet<List<String>> log, StateFactory vertexFactory, List<String> labels) {
		this.init();
		this.vertexFactory = vertexFactory;
		vertexFactory.init(this);
		this.labels = labels;
		this.edgeFactory = new TransitionFactory();
		edgeFactory.init(this);
		vertexFactory.setEdgeFactory(edgeFactory);
		this.constructAutomata(log);
	}

	private void init(){
		/**
		 * Initialize all data structure of an automaton to empty or default values.
		 * Called by all the constructors of an automaton.
		 */
		index = 0;
		dictionary = new TreeSet<String>();
		indexesEvents = new HashMap<Integer, String>();
		indexesActivities = new HashMap<Integer, String>();
		finalStates = new HashSet<State>();
		eventLabels = new HashMap<String, LinkedList<String>>();
		states = new LinkedList<State>();
		transitions = new LinkedList<Transition>();
	}
	
	private void constructAutomata(HashSet<List<String>> log) {
		// The root comes from the factory with no predecessor, an empty trace and position 0.
		root = vertexFactory.getState(null, new LinkedList<String>(), 0);
		this.addVertex(root);
		int i = 0;
		for (List<String> t : log) {
			addTrace(t,i);
		}	
	}

	private void constructAutomata(XLog log) {
		/** Main constructing function.
		 * Iterates over the list of traces and add them one by one.
		 * If event labels are predefined the trace is "filtered" and only the predefined labels
		 * are considered.
		 */
		root = vertexFactory.getState(null, new LinkedList<String>(), 0);
		this.addVertex(root);
		int i = 0;
		
		for (XTrace t : log) {
			// getAsList builds a fresh list, so the markers added by addTrace never touch the XLog
			// itself.
			this.addTrace(getAsList(t), i);
			i++;
		}
	}

	private boolean hasNull() {
		for(Transition t : transitions){
			if(!states.contains(t.target))
				return true;
		}
		return false;
	}

	private void toFile(String outputName, String content) {
		/**
		 * Write the string to a file. DEBUG/TEST purpose only. 
		 * @param outputName filename
		 * @param content the content to write
		 */
		try{
			Writer writer = new BufferedWriter(new OutputStreamWriter(
				    new FileOutputStream(outputName)));
			writer.write(content);
			writer.flush();
			writer.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void addTrace(List<String> traceToAdd, int traceIndex) {
		/**
		 * <p> Method that adds the activities from the trace one by one into the Automaton.
		 * For each of them it gets a {@link State} and creates or updates a {@link Transition}.</p>
		 * 
		 * <p>It adds all new states in a list. The transitions are linked to the states</p>
		 *  
		 * @param traceToAdd The activities of a trace
		 * @param traceIndex The index of the trace
		 * @see XTrace
		 * @see BitSet
		 * @see State
		 * @see Transition
		 */			
		traceToAdd.add(0, "_0_");
		// With both markers a trace of n activities has n+2 entries and yields n+2 steps; for
		// example [a,b] becomes [_0_,a,b,_1_] and produces four transitions after the root.
		traceToAdd.add("_1_");
		// Tracks, for this trace only, the event names already used per activity, so a repeated
		// activity gets increasing suffixes.
		HashMap<String, LinkedList<String>> eventTraceLabels = new HashMap<String, LinkedList<String>>();
		State current = root;
		// The root counter grows once per added trace.
		current.counter += 1;			
		
		for (int i = 0; i < traceToAdd.size(); i++) {
			State nextState = vertexFactory.getState(current, traceToAdd, i+1);
			// State does not override equals, so this is an identity check on the list; a new
			// object from the factory is always appended.
			if (!states.contains(nextState)) {
				this.addVertex(nextState);
			}
			// Re-resolves the current state to the first listed state whose configuration BitSet
			// is equal, so the transition attaches to that state.
			current = this.updateCurrent(current.getConfiguration());
			if (current == null) {
				try {
					throw new Exception(
							"Element not found");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// create the transition if non existent or update its
			// counter
			if (!this.containsEdge(current, nextState)) {
				Transition newTransition = edgeFactory
						.createEdge(current, nextState);
				String activity = traceToAdd.get(i);
				// The event name is the activity plus the count already seen in this trace, e.g.
				// the second b of the trace becomes b1.
				String event = getEventInTrace(activity, eventTraceLabels);
				newTransition.setActivity(activity);
				newTransition.setEvent(event);
			} else {
				// Reusing an edge still records its event name in the per-trace map, so later new
				// edges for the same activity continue the numbering; for [a,a] with an existing
				// a0 edge, the next new a edge is named a1.
				Transition existingT = this.getEdge(current, nextState);
				existingT.counter += 1;
				if (!eventTraceLabels.containsKey(existingT.getActivity())) {
					eventTraceLabels.put(existingT.getActivity(),
							new LinkedList<String>());
				}
				eventTraceLabels.get(existingT.getActivity()).add(
						existingT.getEvent());
			}
			current = nextState;
		}
		// After the _1_ step the current state is the trace's end and becomes final.
		finalStates.add(current);
	}
	
	private State updateCurrent(BitSet configuration){
		/**
		 * Search for a state in the automaton with a set of events corresponding with the set of
		 * labels passed as parameter (configuration).
		 * 
		 * @param configuration The config to search.
		 */
		for(State st : states){
			// BitSet equality compares set bits, so distinct objects with the same bits match; the
			// first match in list order is returned, and null when none match.
			if(st.getConfiguration().equals(configuration)){
				return st;
			}
		}
		return null;
	}

	private String getEventInTrace(String activity,
			HashMap<String, LinkedList<String>> eventTraceLabels) {
		if (!eventTraceLabels.containsKey(activity))
			eventTraceLabels.put(activity, new LinkedList<String>());
		// Example: with a0 and a1 already recorded for a, the name is a2, which is then recorded.
		String eventName = activity
				+ eventTraceLabels.get(activity).size();
		eventTraceLabels.get(activity).add(eventName);
		return eventName;
	}
	
	/**
	 * Unlike getEventInTrace, the suffix counts every name ever created for the activity in this
	 * automaton; index starts at 0 from init, so the first call returns 0.
	 */
	public int createEvent(String activityName){
		if(!eventLabels.containsKey(activityName)){
			eventLabels.put(activityName, new LinkedList<String>());
		}
		String eventName  = activityName + eventLabels.get(activityName).size();
		eventLabels.get(activityName).add(eventName);
		int indexEvt = index++;
		indexesEvents.put(indexEvt, eventName);
		indexesActivities.put(indexEvt, activityName);
		return indexEvt;
	}

	private List<String> getAsList(XTrace t) {
		/** 
		 * Put the concept:name from the trace @param{t} in a LinkedList. Then only keep this list.
		 * @param t the trace
		 * @see XTrace
		 * @return a LinkedList of concept:name as created with the method
		 */
		List<String> list = new LinkedList<String>();
		for (XEvent e : t) {
			// Events without a concept:name attribute are skipped before any other test.
			if (e.getAttributes().get("concept:name") != null) {
				if (isCompleteEvent(e)) {
					String name = getEventName(e);
					if (labels==null){
						list.add(name); 
					} else if (labels!=null && labels.contains(name)) {		
						list.add(name); 
					}
				}					
			}
		}
		return list;
	}

	private String getEventName(XEvent e) {
		String name = e.getAttributes().get("concept:name").toString();
		if(name.contains("_end")){
			// Drops the last four characters, e.g. task_end becomes task.
			name = name.substring(0, name.length() - 4);
		}
		return(name);
	}

	/**
	 * Names containing "_start" are dropped. An event with no lifecycle:transition attribute
	 * counts as complete.
	 */
	private boolean isCompleteEvent(XEvent e) {
		String name = e.getAttributes().get("concept:name").toString();
		if (name.contains("_start")) {
			return false;
		}
		XAttributeMap amap = e.getAttributes();
		// The comparison is case-insensitive, so COMPLETE or Complete also qualifies.
		return (amap.get("lifecycle:transition") == null || amap.get("lifecycle:transition").toString().toLowerCase()
				.equals("complete"));
	}

	@Override
	public Set<Transition> getAllEdges(State sourceVertex, State targetVertex) {
		System.out.println("Tried but not implemented 1");
		return null;
	}

	@Override
	public Transition getEdge(State sourceVertex, State targetVertex) {
		// The postset bimap maps each target to one transition, so its inverse gives at most one
		// edge per source and target pair.
		return sourceVertex.postset.inverse().get(targetVertex);
	}

	public EdgeFactory<State, Transition> getEdgeFactory() {
		System.out.println("Tried but not implemented 3");
		return null;
	}

	@Override
	public Transition addEdge(State sourceVertex, State targetVertex) {
		System.out.println("Tried but not implemented 4");
		return null;
	}

	@Override
	public boolean addEdge(State sourceVertex, State targetVertex,
			Transition e) {
		System.out.println("Tried but not implemented 5");
		return false;
	}

	@Override
	public boolean addVertex(State v) {
		// Appends without a duplicate check; addTrace checks containment before calling.
		return states.add(v);
	}

	@Override
	public boolean containsEdge(State sourceVertex, State targetVertex) {
		// True if any outgoing transition of the source leads to the target, by the postset's
		// values.
		return sourceVertex.getTransitionsFrom().values().contains(targetVertex);
	}
	
	public boolean containsEdge(State sourceVertex, State targetVertex, String activity, String event) {
		if(sourceVertex.getTransitionsFrom().values().contains(targetVertex)){
			Transition t = sourceVertex.getTransitionsFrom().inverse().get(targetVertex);
			if(!t.activity.equals(activity) || !t.event.equals(event)){
			}
			return true;
		}
		return false;
	}
	
	public boolean containsEdgeFrom(State sourceVertex, State targetVertex, String activity, String event) {
		if(targetVertex.getTransitionsTo().values().contains(sourceVertex)){
			Transition t = targetVertex.getTransitionsTo().inverse().get(sourceVertex);
			if(!t.activity.equals(activity) || !t.event.equals(event)){
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean containsEdge(Transition e) {
		System.out.println("To check.");
		return transitions.contains(e);
	}

	@Override
	public boolean containsVertex(State v) {
		return states.contains(v);
	}

	public Set<Transition> edgeSet() {
		// A new set on each call, so changes to it do not alter the transitions list.
		return new HashSet<Transition>(transitions);
	}

	@Override
	public Set<Transition> edgesOf(State vertex) {
		System.out.println("Tried but not implemented 7");
		return null;
	}

	public boolean removeAllEdges(Collection<? extends Transition> edges) {
		System.out.println("Tried but not implemented 8");
		return false;
	}

	@Override
	public Set<Transition> removeAllEdges(State sourceVertex,
			State targetVertex) {
		System.out.println("Tried but not implemented 9");
		return null;
	}

	public boolean removeAllVertices(Collection<? extends State> vertices) {
		System.out.println("Tried but not implemented 10");
		return false;
	}

	@Override
	public Transition removeEdge(State sourceVertex, State targetVertex) {
		System.out.println("Tried but not implemented 11");
		return null;
	}

	@Override
	public boolean removeEdge(Transition e) {
		System.out.println("Tried but not implemented 12");
		return false;
	}

	@Override
	public boolean removeVertex(State v) {
		// Only the final-state set and state list change; neighbouring presets, postsets and the
		// transitions list are left as they are.
		if(finalStates.contains(v)){
			finalStates.remove(v);
		}
		return states.remove(v);
	}

	public Set<State> vertexSet() {
		return new HashSet<State>(states);
	}

	@Override
	public State getEdgeSource(Transition e) {
		return e.getSource();
	}

	@Override
	public State getEdgeTarget(Transition e) {
		return e.getTarget();
	}

	@Override
	public double getEdgeWeight(Transition e) {
		System.out.println("Tried but not implemented 15");
		return 0;
	}

	@Override
	public int inDegreeOf(State vertex) {
		return vertex.getTransitionsTo().size();
	}

	@Override
	public Set<Transition> incomingEdgesOf(State vertex) {
		// Returns the preset's key view, not a copy.
		return vertex.getTransitionsTo().keySet();
	}

	@Override
	public int outDegreeOf(State vertex) {
		return vertex.getTransitionsFrom().size();
	}

	@Override
	public Set<Transition> outgoingEdgesOf(State vertex) {
		return vertex.getTransitionsFrom().keySet();
	}
	
	/**
	 * Several events can share an activity, hence a multiset; e.g. set bits 0 and 2, both mapped
	 * to a, give a twice.
	 */
	public Multiset<String> getLabels(BitSet configuration) {
		Multiset<String> labels = HashMultiset.create();
		for (int i = configuration.nextSetBit(0); i >= 0; i = configuration
				.nextSetBit(i + 1)) {
			if (!indexesActivities.containsKey(i)) {
				// should not occur !
				System.out
						.println("it does not occur!");
			}
			labels.add(indexesActivities.get(i));
		}
		return labels;
	}

	public String toDot() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter out = new PrintWriter(stringWriter);
		BiMap<State, Integer> indexes = HashBiMap.create();
		out.println("digraph G {");
		out.println("\tnode[shape=box];");
		for (State st : states) {
			// A node's id is its position in the states list; its label shows the configuration,
			// id, counter, out-degree and in-degree.
			out.printf("\tn%d [label=\"%s(%d) - (%d) x %d -- %d\"];\n", indexes.size(),
					st.toString(),
					indexes.size(), st.counter,
					st.getTransitionsFrom().size(), st.getTransitionsTo().size());
			// The put follows the printf, so indexes.size() during printing equals this state's
			// id.
			indexes.put(st, indexes.size());
		}

		for (Transition t : transitions) {
			out.printf("\tn%d -> n%d [label=\"%s (%d)\"];\n", indexes.get(t.source),
					indexes.get(t.target), t.event, t.counter);
		}
		out.println("}");
		return stringWriter.toString();
	}
	
	public String getEvent(int i){
		return indexesEvents.get(i);
	}
	
	public String getActivity(int i){
		return indexesActivities.get(i);
	}
	
	/**
	 * Here the suffix counts occurrences of the activity in trace positions below limit; e.g.
	 * trace [a,b,a] with limit 2 gives a1; limit must not exceed the trace size.
	 */
	public int createEvent(List<String> trace, String activityName, int limit){
		if(!eventLabels.containsKey(activityName)){
			eventLabels.put(activityName, new LinkedList<String>());
		}
		String eventName  = activityName + countOccurrences(trace, activityName, limit);
		eventLabels.get(activityName).add(eventName);
		int indexEvt = index++;
		indexesEvents.put(indexEvt, eventName);
		indexesActivities.put(indexEvt, activityName);
		return indexEvt;
	}
	
	private int countOccurrences(List<String> trace, String activityName, int limit){
		int counter = 0;
		for(int i = 0; i < limit; i++){
			if(trace.get(i).equals(activityName))
				counter++;
		}
		return counter;
	}

	public State getRoot() {
		return root;
	}

	/**
	 * States not reachable from the root through postsets are absent from the result.
	 */
	public LinkedList<State> getRevPostOrder() {
		visited = new LinkedList<State>();
		visited.add(root);
		return DFS(root);
	}

	private LinkedList<State> DFS(State state) {
		LinkedList<State> order = new LinkedList<State>();
		for (State s : state.getTransitionsFrom().values()) {
			if(!visited.contains(s)){
				visited.add(s);
				// Each finished subtree is prepended, then the state itself, so a state precedes
				// everything first discovered from it; root r with children x then y gives
				// [r,y,x].
				order.addAll(0, DFS(s));
			}
		}
		order.add(0, state);
		return order;
	}

	/**
	 * Inverse the transitions of the automaton. Creates new states and new
	 * transitions and puts them into a new automaton.
	 * The new root is one of the final states.
	 * 
	 * @return the inverse Automaton
	 */
	public Automaton getInverse() {
		BiMap<State,State> preNew = HashBiMap.create();
		for(State s : states){
			// A clone shares the configuration BitSet and counter but has empty bimaps.
			preNew.put(s, s.clone());
		}
		
		for (State s : states) {
			for (Transition t : s.getTransitionsFrom().keySet()) {
				// Each original edge s to u becomes a new edge from u's clone to s's clone with
				// the same activity and event; the counter is not copied.
				Transition newT = new Transition(preNew.get(s.getTransitionsFrom()
						.get(t)), preNew.get(s));
				preNew.get(s.getTransitionsFrom().get(t)).addPost(newT,
						preNew.get(s));
				preNew.get(s).addPre(newT,
						preNew.get(s.getTransitionsFrom().get(t)));
				newT.setActivity(t.activity);
				newT.setEvent(t.event);
			}
		}
		
		// Whichever final state the HashSet iterator yields first; with no final states next
		// throws NoSuchElementException.
		State newRoot = preNew.get(this.getFinalStates().iterator().next());
		Automaton inverse = new Automaton(newRoot, new LinkedList<State>(preNew.values()));
		// The two-argument constructor leaves transitions empty, so it is filled from the cloned
		// states' postsets; final states stay empty.
		inverse.addTransitionsFromStates();
		return inverse;
	}
	
	private void addTransitionsFromStates() {
		for(State s : states){
			for(Transition t : s.getTransitionsFrom().keySet()){
				transitions.add(t);
			}
		}
	}

	public HashSet<State> getFinalStates() {
		return this.finalStates;
	}

	/**
	 * Breadth-first walk backwards through presets, collecting the given state and every state
	 * that can reach it.
	 */
	public HashSet<State> getSubAutomatonTo(State state) {
		HashSet<State> subAutomata = new HashSet<State>();
		Queue<State> queue = new LinkedList<State>();
		queue.offer(state);
		while(!queue.isEmpty()){
			State current = queue.poll();
			if(!subAutomata.contains(current)){
				subAutomata.add(current);
				if(current.getTransitionsTo() != null && !current.getTransitionsTo().isEmpty()){
					queue.addAll(current.getTransitionsTo().values());
				}
			}
		}
		return subAutomata;	
	}

	public Automaton buildSubAutomaton(HashSet<State> subautomaton) {
		BiMap<State,State> mapOldNew = HashBiMap.create();
		HashSet<Transition> newTransitions = new HashSet<Transition>();
		HashSet<State> newFinals = new HashSet<State>();
		State newRoot = null;
		for(State state : subautomaton){
			mapOldNew.put(state, state.clone());
			// If several states lack incoming edges the last one found becomes the root, and with
			// none the root stays null.
			if(state.getTransitionsTo().isEmpty())
				newRoot = mapOldNew.get(state);
			// Finals are judged by the original postset, not by edges inside the given set.
			if(state.getTransitionsFrom().isEmpty()){
				newFinals.add(mapOldNew.get(state));
			}
		}
		for(Transition transition : this.transitions){
			// Only edges with both ends inside the set are copied, including their counter.
			if(subautomaton.contains(transition.source) && subautomaton.contains(transition.target)){
				State src = mapOldNew.get(transition.source);
				State tgt = mapOldNew.get(transition.target);
				Transition newTransition = new Transition(src, tgt);
				newTransition.activity = transition.activity;
				newTransition.event = transition.event;
				newTransition.counter = transition.counter;
				newTransitions.add(newTransition);
				
				src.addPost(newTransition, tgt);
				tgt.addPre(newTransition, src);
			}
		}
		Automaton at = new Automaton(newRoot, new LinkedList<State>(mapOldNew.values()));
		// The constructor sets neither finals nor transitions, so they are added directly.
		at.finalStates.addAll(newFinals);
		at.transitions.addAll(newTransitions);
		return at;
	}

	public List<GraphPath<State, Transition>> getPaths(State stateFrom, State stateTo) {
		AllDirectedPaths<State, Transition> pathFinder = new AllDirectedPaths<State, Transition>(this);
		Set<State> sources = new HashSet<State>();
		sources.add(stateFrom);
		Set<State> target = new HashSet<State>();
		target.add(stateTo);
		// Enumerates simple paths only, with no length bound, by querying this automaton through
		// its DirectedGraph methods.
		return pathFinder.getAllPaths(sources, target, true, null);
	}
	
	public Transition getEdge(State source, State target, String activity, String event) {
		// Returns the first outgoing transition of source whose activity and event both match, or
		// null.
		for(Transition t : source.getTransitionsFrom().keySet()){
			if(t.activity.equals(activity) && t.event.equals(event))
				return t;
		}
		return null;
	}

	public List<State> getListStates() {
		// The live list, not a copy.
		return this.states;
	}

	public String[] getActivities(int[] query) {
		String[] activities = new String[query.length];
		for (int i = 0; i < query.length; i++)
			activities[i] = transitions.get(query[i]).getActivity();
		return activities;
	}

}
