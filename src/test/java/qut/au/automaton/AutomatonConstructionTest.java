/*
 * Checks how an automaton is built, using small XES logs written to a temporary folder: the label
 * filter, which lifecycle events become transitions, and that a log and its traces as lists give
 * the same automaton. Automata are compared by the activities, or by the labelled edges, of their
 * transitions.
 */
package qut.au.automaton;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.deckfour.xes.model.XLog;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qut.au.automaton.factory.state.MultisetFPFactory;
import qut.au.log.reader.XLogReader;

/**
 * The rules that turn the events of a log into the transitions of an automaton.
 */
public class AutomatonConstructionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void labelsFilterKeepsOnlyTheGivenLabels() throws Exception {
		Automaton automaton = new Automaton(log("a b c", "b a"), new MultisetFPFactory(), Arrays.asList("a", "c"));
		// Besides a and c, the expected set holds the _0_ and _1_ transitions, and b is dropped
		// from both traces.
		Assert.assertEquals(new HashSet<String>(Arrays.asList("_0_", "a", "c", "_1_")), activities(automaton));
	}

	@Test
	public void onlyCompleteEventsCountAndEndIsCut() throws Exception {
		// The expected set leaves out x_start, b with lifecycle start and the nameless event.
		// pay_end gives pay, and both c with COMPLETE in capitals and d with no lifecycle count.
		Automaton automaton = new Automaton(log("a x_start pay_end b:start c:COMPLETE d: :complete"), new MultisetFPFactory(), null);
		Assert.assertEquals(new HashSet<String>(Arrays.asList("_0_", "a", "pay", "c", "d", "_1_")), activities(automaton));
	}

	@Test
	public void tracesGiveTheSameAutomatonAsTheirLog() throws Exception {
		Automaton fromLog = new Automaton(log("a b c", "a c b", "a d"), new MultisetFPFactory(), null);
		HashSet<List<String>> traces = new HashSet<List<String>>();
		for (String trace : new String[] { "a b c", "a c b", "a d" }) {
			traces.add(new LinkedList<String>(Arrays.asList(trace.split(" "))));
		}
		Automaton fromTraces = new Automaton(traces, new MultisetFPFactory(), null);
		// Each automaton has its own State objects, so the two are compared by counts and label
		// multisets, not by identity.
		Assert.assertEquals(fromLog.vertexSet().size(), fromTraces.vertexSet().size());
		Assert.assertEquals(edges(fromLog), edges(fromTraces));
		Assert.assertEquals(fromLog.getFinalStates().size(), fromTraces.getFinalStates().size());
	}

	@Test(expected = Exception.class)
	public void openingAMissingLogThrows() throws Exception {
		// missing.xes passes the ending check in openLog, so the throw comes from opening the
		// file.
		XLogReader.openLog(new File(folder.getRoot(), "missing.xes").getPath());
	}

	/**
	 * Each transition as the labels of its source, its event and the labels of its target.
	 */
	private HashSet<List<Object>> edges(Automaton automaton) {
		HashSet<List<Object>> edges = new HashSet<List<Object>>();
		for (Transition t : automaton.edgeSet()) {
			// The counter is part of the tuple, so the number of traces taking each transition
			// must match too.
			edges.add(Arrays.asList(automaton.getLabels(t.getSource().getConfiguration()), t.getEvent(),
					automaton.getLabels(t.getTarget().getConfiguration()), t.counter));
		}
		return edges;
	}

	private HashSet<String> activities(Automaton automaton) {
		HashSet<String> activities = new HashSet<String>();
		for (Transition t : automaton.edgeSet()) {
			activities.add(t.getActivity());
		}
		return activities;
	}

	/**
	 * An XES log of the traces, each a list of events "name" or "name:lifecycle" (complete when
	 * left out; an empty part is no attribute), read back with XLogReader.
	 */
	private XLog log(String... traces) throws Exception {
		StringBuilder xes = new StringBuilder("<log>");
		for (String trace : traces) {
			xes.append("<trace>");
			for (String event : trace.split(" ")) {
				// Appending :complete supplies the lifecycle when it is left out. "d:" becomes
				// d::complete, split into d, an empty part and complete, so d gets no lifecycle
				// attribute, and ":complete" gets no name.
				String[] parts = (event + ":complete").split(":");
				xes.append("<event>");
				for (int i = 0; i < 2; i++) {
					if (!parts[i].isEmpty()) {
						xes.append("<string key=\"").append(i == 0 ? "concept:name" : "lifecycle:transition").append("\" value=\"").append(parts[i]).append("\"/>");
					}
				}
				xes.append("</event>");
			}
			xes.append("</trace>");
		}
		// newFile fails if the file already exists, so each test builds one log at most.
		File xesFile = folder.newFile("log.xes");
		Files.write(xesFile.toPath(), xes.append("</log>").toString().getBytes("UTF-8"));
		return XLogReader.openLog(xesFile.getPath());
	}
}
