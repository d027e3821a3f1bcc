package org.ow2.dsrg.fm.badger.simulation.state;

import java.util.Objects;

/**
 * One activation on a thread's stack: parameters, locals, the PC to return to and the value
 * returned by the method. Either store may be null.
 */
public class StackFrame {

	private final VariableStore parameters;
	private final VariableStore locals;
	private final int returnAddress;
	private final StackFrame previous;
	private byte returnValue;

	public StackFrame(VariableStore parameters, VariableStore locals, int returnAddress, StackFrame previous) {
		this.parameters = parameters;
		this.locals = locals;
		this.returnAddress = returnAddress;
		this.previous = previous;
	}

	public VariableStore getParameters() {
		return parameters;
	}

	public VariableStore getLocals() {
		return locals;
	}

	public int getReturnAddress() {
		return returnAddress;
	}

	public StackFrame getPrevious() {
		return previous;
	}

	public byte getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(byte returnValue) {
		this.returnValue = returnValue;
	}

	/**
	 * Deep copy of this frame and of all frames below it.
	 */
	public StackFrame copy() {
		StackFrame f = new StackFrame(parameters == null ? null : parameters.copy(),
				locals == null ? null : locals.copy(), returnAddress,
				previous == null ? null : previous.copy());
		f.returnValue = returnValue;
		return f;
	}

	/**
	 * Feeds this frame and all frames below it into the running hash h.
	 */
	int hash(int h) {
		for (StackFrame f = this; f != null; f = f.previous) {
			h = State.mix(h, f.returnAddress);
			h = State.mix(h, f.returnValue);
			h = f.parameters == null ? State.mix(h, -1) : f.parameters.hash(h);
			h = f.locals == null ? State.mix(h, -1) : f.locals.hash(h);
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StackFrame)) {
			return false;
		}
		StackFrame o = (StackFrame) obj;
		return returnAddress == o.returnAddress && returnValue == o.returnValue
			&& Objects.equals(parameters, o.parameters) && Objects.equals(locals, o.locals)
			&& Objects.equals(previous, o.previous);
	}

	@Override
	public int hashCode() {
		return State.finish(hash(0));
	}
}
