/*
 * Declares a tree configuration: one shared global state plus a counter for each local state, with
 * omega acceleration against predecessors, coverage tests, transition application and an error
 * flag.
 */
package org.ow2.dsrg.fm.badger.ca.karpmiller;

import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;

public interface Configuration<NAME,VAL> {
    GlobalState<NAME, VAL> getShared();
    Map<LocalState<NAME,VAL>,Counter> getLocals();
    void omega(Iterable<Configuration<NAME,VAL>> predecessors);
    boolean covers(Configuration<NAME,VAL> other);
    boolean coversLocally(Configuration<NAME,VAL> other);
    Configuration<NAME,VAL> transform(Transition<NAME,VAL> transition);
    void setError();
    boolean isError();
}
