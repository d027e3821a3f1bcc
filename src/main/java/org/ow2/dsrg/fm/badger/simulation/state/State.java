package org.ow2.dsrg.fm.badger.simulation.state;

import java.util.Arrays;

/**
 * Global state of the simulated system: thread states (a null slot is a finished thread), the
 * state variable stores of the components and the states of the provision observers.
 * <p>
 * Copy-on-write: clone() shares the thread states with the original, and
 * prepareThreadExecution copies the one thread that is about to change.
 */
public class State {

	/**
	 * May be null when there are no threads; the length never changes.
	 */
	public ThreadState[] threads;
	private VariableStore[] stateVariables;
	private int[] provisionStates;

	/**
	 * Any argument may be null.
	 */
	public State(ThreadState[] threads, VariableStore[] stateVariables, int[] provisionStates) {
		this.threads = threads;
		this.stateVariables = stateVariables;
		this.provisionStates = provisionStates;
	}

	/**
	 * Copies the state of the given thread, so that the generated code may modify it without
	 * affecting states this one was cloned from.
	 */
	public void prepareThreadExecution(int threadId) {
		if (threads[threadId] != null) {
			threads[threadId] = threads[threadId].copy();
		}
	}

	/**
	 * Called after a transition of the given thread; its slot may already be null.
	 */
	public void finishThreadExecution(int threadId) {
		// nothing to do: the hash code is computed on demand
	}

	public byte loadStateVariable(int set, int code) {
		return stateVariables[set].load(code);
	}

	public void assignStateVariable(int set, int code, byte value) {
		stateVariables[set].store(code, value);
	}

	public int getProvisionState(int index) {
		return provisionStates[index];
	}

	public void setProvisionState(int index, int state) {
		provisionStates[index] = state;
	}

	/**
	 * True if there are no threads or all of them have finished.
	 */
	public boolean allThreadsAreInFinalState() {
		if (threads != null) {
			for (ThreadState t : threads) {
				if (t != null) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean differsInStateVars(State other) {
		return !Arrays.equals(stateVariables, other.stateVariables);
	}

	/**
	 * Shallow copy of the thread array, deep copy of the state variables and provision states.
	 */
	@Override
	public State clone() {
		VariableStore[] vars = null;
		if (stateVariables != null) {
			vars = new VariableStore[stateVariables.length];
			for (int i = 0; i < vars.length; i++) {
				vars[i] = stateVariables[i] == null ? null : stateVariables[i].copy();
			}
		}
		return new State(threads == null ? null : threads.clone(), vars,
				provisionStates == null ? null : provisionStates.clone());
	}

	/**
	 * Content-based, well-mixed hash over all threads, state variables and provision states.
	 */
	@Override
	public int hashCode() {
		int h = 0;
		if (threads != null) {
			for (ThreadState t : threads) {
				h = t == null ? mix(h, -2) : t.hash(h);
			}
		}
		if (stateVariables != null) {
			for (VariableStore v : stateVariables) {
				h = v == null ? mix(h, -1) : v.hash(h);
			}
		}
		if (provisionStates != null) {
			for (int p : provisionStates) {
				h = mix(h, p);
			}
		}
		return finish(h);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof State)) {
			return false;
		}
		State o = (State) obj;
		return Arrays.equals(threads, o.threads) && Arrays.equals(stateVariables, o.stateVariables)
			&& Arrays.equals(provisionStates, o.provisionStates);
	}

	/**
	 * One trace line: the PC of each thread ("-" for a finished one), followed by the state
	 * variables and provision states if withStateVars is true.
	 */
	public String toString(boolean withStateVars) {
		StringBuilder sb = new StringBuilder("[");
		if (threads != null) {
			for (int i = 0; i < threads.length; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(threads[i] == null ? "-" : Integer.toString(threads[i].getProgramCounter()));
			}
		}
		sb.append(']');
		if (withStateVars) {
			sb.append(" vars ").append(Arrays.toString(stateVariables));
			sb.append(" provisions ").append(Arrays.toString(provisionStates));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString(true);
	}

	/**
	 * Mixes the value k into the running hash h (MurmurHash3 round).
	 */
	static int mix(int h, int k) {
		k *= 0xcc9e2d51;
		k = Integer.rotateLeft(k, 15);
		k *= 0x1b873593;
		h ^= k;
		h = Integer.rotateLeft(h, 13);
		return h * 5 + 0xe6546b64;
	}

	/**
	 * Final avalanche of a running hash (MurmurHash3 finalizer).
	 */
	static int finish(int h) {
		h ^= h >>> 16;
		h *= 0x85ebca6b;
		h ^= h >>> 13;
		h *= 0xc2b2ae35;
		return h ^ (h >>> 16);
	}
}
