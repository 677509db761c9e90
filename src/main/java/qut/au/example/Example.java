package qut.au.example;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.deckfour.xes.model.XLog;

import qut.au.automaton.Automaton;
import qut.au.automaton.factory.state.MultisetFPFactory;
import qut.au.log.reader.XLogReader;
import qut.au.oracle.alpha.AlphaRelations;
import qut.au.oracle.local.LocalOracle;
import qut.au.oracle.local.scopes.Scope;
import qut.au.oracle.local.validation.Validator;
import qut.au.oracle.utils.Trace;

/**
 * Prints the automaton of a log as a DOT graph, then its local concurrency oracle and the
 * concurrent pairs. The oracle is saved as oracle-&lt;log file name&gt;Local.txt and read back from
 * there on the next run.
 */
public class Example {

	public static void main(String[] args) {
		// Exactly one argument, the log path. Exit code 2 means wrong usage and 1 means an
		// unreadable log.
		if (args.length != 1) {
			System.err.println("usage: Example <log file (.xes, .mxml, .xes.gz or .mxml.gz)>");
			System.exit(2);
		}
		XLog log;
		try {
			log = XLogReader.openLog(args[0]);
		} catch (Exception e) {
			System.err.println("error: cannot read the log " + args[0] + ": " + e);
			System.exit(1);
			// Never reached after System.exit, but it lets the compiler see log as assigned below.
			return;
		}
		// Each automaton gets its own factory, because a factory keeps the event indexes of one
		// automaton.
		System.out.println(new Automaton(log, new MultisetFPFactory(), null).toDot());

		// The saved oracle is named by the file name alone, so logs with the same name in
		// different directories map to the same file.
		LocalOracle oracle = new LocalOracle(new File(args[0]).getName(), log, new MultisetFPFactory(), new AlphaRelations(), new Validator() {

			@Override
			public void setAutomaton(Automaton automaton) {
			}

			// A scope is valid when every trace of it holds both activities.
			@Override
			public boolean isValid(Scope scope, String activity1, String activity2, HashSet<Trace> traces) {
				// An empty set of traces makes every scope valid.
				for (Trace trace : traces) {
					List<String> run = Arrays.asList(trace.getRun());
					if (!run.contains(activity1) || !run.contains(activity2)) {
						return false;
					}
				}
				return true;
			}
		}, null);
		System.out.println(oracle);
		System.out.println("Concurrent pairs: " + oracle.getConcurrentPairs());
	}
}
