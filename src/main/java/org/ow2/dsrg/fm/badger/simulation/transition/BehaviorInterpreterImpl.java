package org.ow2.dsrg.fm.badger.simulation.transition;

import java.util.Collection;

import org.ow2.dsrg.fm.badger.simulation.TBPBadActivityException;
import org.ow2.dsrg.fm.badger.simulation.TBPPropertyViolationException;
import org.ow2.dsrg.fm.badger.simulation.state.State;
import org.ow2.dsrg.fm.tbplib.event.EventCode;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;

/**
 * Base class of the generated interpreters. It keeps the provision observers, whose states are
 * stored in the State at the observer's index.
 */
public abstract class BehaviorInterpreterImpl implements BehaviorInterpreter {

	protected Observer[] provisions;
	protected EventTable eventTable;

	public BehaviorInterpreterImpl(Observer[] provisions, EventTable eventTable) {
		this.provisions = provisions;
		this.eventTable = eventTable;
	}

	/**
	 * Moves every observer that observes the event to its next state.
	 *
	 * @return the event, unchanged.
	 * @throws TBPBadActivityException if an observer rejects the event.
	 */
	protected long advanceProvisions(State state, long event) throws TBPPropertyViolationException {
		if (event == EventCode.TAU_ACTION) {
			return event;
		}
		for (int i = 0; i < provisions.length; i++) {
			if (provisions[i].observesEvent(event)) {
				int next = provisions[i].nextState(state.getProvisionState(i), event);
				if (next == -1) {
					throw new TBPBadActivityException(event);
				}
				state.setProvisionState(i, next);
			}
		}
		return event;
	}

	/**
	 * True if all threads have finished and every observer is in an accepting state.
	 */
	public boolean isFinal(State s) {
		if (!s.allThreadsAreInFinalState()) {
			return false;
		}
		for (int i = 0; i < provisions.length; i++) {
			if (!provisions[i].isAccepting(s.getProvisionState(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An event a non-accepting observer can take from its current state, or null.
	 */
	public Long getAnEventExpectedByObserver(State s) {
		for (int i = 0; i < provisions.length; i++) {
			int state = s.getProvisionState(i);
			if (!provisions[i].isAccepting(state)) {
				Collection<Long> events = provisions[i].getEvents(state);
				if (events != null && !events.isEmpty()) {
					return events.iterator().next();
				}
			}
		}
		return null;
	}
}
