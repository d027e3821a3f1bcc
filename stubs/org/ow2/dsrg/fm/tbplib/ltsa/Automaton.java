/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

/** A finite automaton whose states are numbered 0..getNumberOfState()-1. */
public interface Automaton {

    /** The number of states. */
    int getNumberOfState();

    /** The initial state. */
    int initialState();
}
