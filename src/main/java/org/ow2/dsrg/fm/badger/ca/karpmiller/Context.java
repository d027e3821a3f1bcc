/*
 * Declares what tree construction queries: the initial configuration, the transitions from a
 * shared and local state pair, and an error test.
 */
package org.ow2.dsrg.fm.badger.ca.karpmiller;

import java.util.Collection;

import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;

public interface Context<NAME,VAL> {
    Configuration<NAME,VAL> getInitialConfiguration();
    Collection<Transition<NAME,VAL>> execute(GlobalState<NAME,VAL> shared, LocalState<NAME,VAL> local);
    boolean hitsError(Configuration<NAME,VAL> c);
}
