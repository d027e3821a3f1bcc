package org.ow2.dsrg.fm.badger.simulation.state;

import java.util.Arrays;

/**
 * A fixed-size array of variable values, indexed by the code of the variable.
 */
public class VariableStore {

	private final byte[] values;

	public VariableStore(byte[] values) {
		this.values = values;
	}

	public byte load(int index) {
		return values[index];
	}

	public void store(int index, byte value) {
		values[index] = value;
	}

	/**
	 * Returns an independent copy.
	 */
	public VariableStore copy() {
		return new VariableStore(values.clone());
	}

	/**
	 * Feeds the length and all values into the running hash h.
	 */
	int hash(int h) {
		h = State.mix(h, values.length);
		for (byte v : values) {
			h = State.mix(h, v);
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof VariableStore && Arrays.equals(values, ((VariableStore) obj).values);
	}

	@Override
	public int hashCode() {
		return State.finish(hash(0));
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
