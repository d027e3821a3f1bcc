package org.ow2.dsrg.fm.badger.simulation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * A violation found during the state space traversal. It carries the error trace written by the
 * traversal and the number of states visited so far.
 */
public class TBPPropertyViolationException extends Exception {

	private static final long serialVersionUID = 1L;

	private transient ByteArrayOutputStream callStack = new ByteArrayOutputStream();
	private transient PrintStream callStackWriter = new PrintStream(callStack, true);
	private long statesVisited;

	public TBPPropertyViolationException() {
		super();
	}

	public TBPPropertyViolationException(String message) {
		super(message);
	}

	public void setStatesVisited(long statesVisited) {
		this.statesVisited = statesVisited;
	}

	/**
	 * Stream that receives the error trace; printError prints what was written into it.
	 */
	public PrintStream getCallStackForWriting() {
		return callStackWriter;
	}

	/**
	 * One-line description of the violation, printed first by printError. Subclasses override it.
	 */
	protected String getDescription() {
		return "ERROR: property violation" + (getMessage() != null ? " - " + getMessage() : "");
	}

	/**
	 * Prints the description, the captured trace and the number of visited states.
	 */
	public void printError(PrintStream out) {
		out.println(getDescription());
		callStackWriter.flush();
		out.print(callStack.toString());
		out.println("States visited: " + statesVisited);
	}
}
