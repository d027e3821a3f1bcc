package org.ow2.dsrg.fm.badger.traversal;

import java.util.BitSet;

import org.ow2.dsrg.fm.badger.simulation.state.State;

public class BitStateCache implements StateCache {

	private int cacheSize;
	private BitSet cache;
	
	public BitStateCache(int cacheSize) {
		this.cacheSize = cacheSize;
		cache = new BitSet(cacheSize);
	}	
	
	@Override
	public boolean tryStoreState(State state) {
		// We use the hashCode of the state...
		int code = (state.hashCode());
		// ... and take it modulo the cache size
		code = Math.abs(code % cacheSize);
		
		// The remainder lies strictly between -cacheSize and cacheSize, so abs cannot overflow.
		// Distinct states sharing a slot count as already seen.
		if (cache.get(code)) {
			return false;
		} else {
			cache.set(code);
			return true;
		}
	}

}
