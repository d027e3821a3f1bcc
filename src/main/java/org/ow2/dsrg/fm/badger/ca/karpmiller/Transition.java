package org.ow2.dsrg.fm.badger.ca.karpmiller;

import java.util.Collection;

import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;

/**
 * One step: the local states it abandons and takes, and the resulting global state.
 */
public interface Transition<NAME,VAL> {
    Collection<LocalState<NAME,VAL>> getAbandonedLocalStates();
    GlobalState<NAME,VAL> getGlobalState();
    Collection<LocalState<NAME,VAL>> getTakenLocalStates();
}
