/*
 * Remembers explored states; tryStoreState returns true only when recording something new.
 */
package org.ow2.dsrg.fm.badger.traversal;

import org.ow2.dsrg.fm.badger.simulation.state.State;

public interface StateCache {

	public boolean tryStoreState(State state);
	
}
