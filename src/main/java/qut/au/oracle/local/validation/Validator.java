package qut.au.oracle.local.validation;

import java.util.HashSet;

import qut.au.automaton.Automaton;
import qut.au.oracle.local.scopes.Scope;
import qut.au.oracle.utils.Trace;

/**
 * The caller's policy that accepts or rejects a scope for a candidate pair of concurrent
 * activities.
 */
public interface Validator {

	/**
	 * The automaton that the scopes' indices and the traces refer to.
	 */
	void setAutomaton(Automaton automaton);

	/**
	 * Decides for one scope and one candidate pair, given traces whose runs are set.
	 */
	boolean isValid(Scope scope, String activity1, String activity2, HashSet<Trace> traces);
}
