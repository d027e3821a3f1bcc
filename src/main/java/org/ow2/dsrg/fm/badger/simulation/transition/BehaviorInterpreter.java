package org.ow2.dsrg.fm.badger.simulation.transition;

import org.ow2.dsrg.fm.badger.simulation.TBPPropertyViolationException;
import org.ow2.dsrg.fm.badger.simulation.state.State;

/**
 * Executable semantics of a specification, as used by the state space traversal.
 */
public interface BehaviorInterpreter {

	State getInitialState();

	/**
	 * Transitions leaving the current PC of the given thread; may be null or empty.
	 */
	Transition[] nextTransitions(State state, int threadId);

	/**
	 * Evaluates a guard without modifying the state; guard -1 is always true.
	 */
	boolean evaluateGuard(State state, int threadId, int guardId);

	/**
	 * Executes a transition on the given state (modifying it) and returns the emitted event.
	 */
	long executeTransition(State state, int threadId, int transitionId) throws TBPPropertyViolationException;

	/**
	 * True if the state is a valid end state.
	 */
	boolean isFinal(State state);

	/**
	 * An event some unfinished provision expects in the given state, or null.
	 */
	Long getAnEventExpectedByObserver(State state);
}
