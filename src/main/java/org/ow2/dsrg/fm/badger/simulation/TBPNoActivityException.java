package org.ow2.dsrg.fm.badger.simulation;

/**
 * No transition is enabled in a state that is not final: either a deadlock, or all threads have
 * finished while a provision still expects an event.
 */
public class TBPNoActivityException extends TBPPropertyViolationException {

	private static final long serialVersionUID = 1L;

	private final boolean allThreadsInFinalState;
	private String expectedEventName;

	/**
	 * @param allThreadsInFinalState true if all threads finished but a provision is not in an
	 *      accepting state; false if some thread is stuck (deadlock).
	 */
	public TBPNoActivityException(boolean allThreadsInFinalState) {
		this.allThreadsInFinalState = allThreadsInFinalState;
	}

	public void setExpectedEventName(String expectedEventName) {
		this.expectedEventName = expectedEventName;
	}

	@Override
	protected String getDescription() {
		if (!allThreadsInFinalState) {
			return "ERROR: deadlock - no thread can move";
		}
		return "ERROR: no activity - all threads finished but a provision expects more"
			+ (expectedEventName != null ? " (expected event: " + expectedEventName + ")" : "");
	}
}
