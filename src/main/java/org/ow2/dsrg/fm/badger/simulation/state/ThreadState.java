package org.ow2.dsrg.fm.badger.simulation.state;

import java.util.Objects;

/**
 * State of one thread: its program counter and its stack of frames. The top frame holds the
 * locals, parameters and return value the generated code works with.
 */
public class ThreadState {

	private StackFrame top;
	private int programCounter;

	/**
	 * @param top the top frame, null for a thread without locals.
	 */
	public ThreadState(StackFrame top, int programCounter) {
		this.top = top;
		this.programCounter = programCounter;
	}

	public int getProgramCounter() {
		return programCounter;
	}

	public void setProgramCounter(int programCounter) {
		this.programCounter = programCounter;
	}

	public void pushStackFrame(VariableStore parameters, VariableStore locals, int returnAddress) {
		top = new StackFrame(parameters, locals, returnAddress, top);
	}

	public void popStackFrame() {
		top = top.getPrevious();
	}

	public int getReturnAddress() {
		return top.getReturnAddress();
	}

	public byte getReturnValue() {
		return top.getReturnValue();
	}

	public void setReturnValue(byte value) {
		top.setReturnValue(value);
	}

	public VariableStore getParameters() {
		return top.getParameters();
	}

	public byte loadLocalVariable(int index) {
		return top.getLocals().load(index);
	}

	public void assignLocalVariable(int index, byte value) {
		top.getLocals().store(index, value);
	}

	/**
	 * Deep copy, including the whole frame chain.
	 */
	public ThreadState copy() {
		return new ThreadState(top == null ? null : top.copy(), programCounter);
	}

	/**
	 * Feeds the PC and all frames into the running hash h; -1 ends the frame list.
	 */
	int hash(int h) {
		h = State.mix(h, programCounter);
		if (top != null) {
			h = top.hash(h);
		}
		return State.mix(h, -1);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ThreadState)) {
			return false;
		}
		ThreadState o = (ThreadState) obj;
		return programCounter == o.programCounter && Objects.equals(top, o.top);
	}

	@Override
	public int hashCode() {
		return State.finish(hash(0));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(Integer.toString(programCounter));
		for (StackFrame f = top; f != null; f = f.getPrevious()) {
			sb.append(" (ret ").append(f.getReturnAddress())
				.append(", params ").append(f.getParameters())
				.append(", locals ").append(f.getLocals()).append(')');
		}
		return sb.toString();
	}
}
