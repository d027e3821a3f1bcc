package org.ow2.dsrg.fm.badger.ca.statespace;

import java.util.Collection;
import java.util.List;

import org.ow2.dsrg.fm.badger.ca.karpmiller.Transition;

/**
 * Represents a component to explore the configuration space according
 * to the LTSAs.
 * @param <NAME> the type of the variable name
 * @param <VAL> the type of the variable valuation
 */
public interface StateSpaceExplorer<NAME, VAL> {
    /**
     * Returns the transitions of one local state under the given shared state.
     */
    Collection<Transition<NAME, VAL>> explore(GlobalState<NAME, VAL> globalState,
                                              LocalState<NAME, VAL> localState);
    /**
     * Returns values for the named variables derived from the state number.
     */
    List<VAL> encodeStateNumber(int stateNumber, List<NAME> variableNames);
}
