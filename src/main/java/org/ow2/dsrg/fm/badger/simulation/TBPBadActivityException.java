package org.ow2.dsrg.fm.badger.simulation;

/**
 * A provision rejected an event emitted by a thread.
 */
public class TBPBadActivityException extends TBPPropertyViolationException {

	private static final long serialVersionUID = 1L;

	/**
	 * The rejected event.
	 */
	public long event;
	private String eventString;
	/**
	 * 0-based index of the thread that emitted the event.
	 */
	private int currentThread;

	public TBPBadActivityException(long event) {
		this.event = event;
	}

	public void setEventString(String eventString) {
		this.eventString = eventString;
	}

	public void setCurrentThread(int currentThread) {
		this.currentThread = currentThread;
	}

	@Override
	protected String getDescription() {
		return "ERROR: bad activity - provision rejected event "
			+ (eventString != null ? eventString : Long.toString(event))
			+ " of thread #" + (currentThread + 1);
	}
}
