/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.Collection;

/** A deterministic automaton over events (longs); also declares initialState and getNumberOfState via Automaton. */
public interface DFA extends Automaton {

    /** The successor of the state under the event, or -1 if there is no transition. */
    int nextState(int state, long event);

    /** Whether the state is accepting (final). */
    boolean isAccepting(int state);

    /** The events that have a transition from the state. */
    Collection<Long> getEvents(int state);
}
