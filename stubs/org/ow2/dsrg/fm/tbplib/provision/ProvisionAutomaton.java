/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

import org.ow2.dsrg.fm.tbplib.ltsa.DFA;

/** A DFA whose states carry symbols and whose transitions output symbols. */
public interface ProvisionAutomaton<T> extends DFA {

    /** The symbol of the state; may be null. */
    T getStateSymbol(int state);

    /** The transition from the state under the event, or null if there is none. */
    Transition<T> getTransition(int state, long event);
}
