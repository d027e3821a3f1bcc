/*
 * Explores every reachable state of a BehaviorInterpreter by iterative depth-first search, then
 * either reports a safe system or throws on the first error. Each stack frame pairs a state with a
 * cursor over its thread and branch choices. Guarded transitions run on a clone of the frame's
 * state, and the result enters the stack only when the state cache accepts it as new. On a dead
 * end, a bad activity or a property violation, the exception gets the visited count and an
 * error-trace table built from the stack before it is thrown.
 */
package org.ow2.dsrg.fm.badger.traversal;

import java.io.PrintStream;
import java.util.Stack;

import org.ow2.dsrg.fm.badger.BadgerLog;
import org.ow2.dsrg.fm.badger.simulation.TBPBadActivityException;
import org.ow2.dsrg.fm.badger.simulation.TBPNoActivityException;
import org.ow2.dsrg.fm.badger.simulation.TBPPropertyViolationException;
import org.ow2.dsrg.fm.badger.simulation.state.State;
import org.ow2.dsrg.fm.badger.simulation.transition.BehaviorInterpreter;
import org.ow2.dsrg.fm.badger.simulation.transition.Transition;
import org.ow2.dsrg.fm.tbplib.event.EventCode;
import org.ow2.dsrg.fm.tbplib.event.EventTable;

public class Traversal {

	private BehaviorInterpreter interpreter;
	/**
	 * Turns numeric event ids into names for exception messages and the trace table.
	 */
	private EventTable eventTable;
	
	private static final boolean silent = true;
	
	public Traversal(BehaviorInterpreter interpreter, EventTable eventTable) {
		this.interpreter = interpreter;
		this.eventTable = eventTable;
	}	
	
	/**
	 * Returns normally only when the reachable space is exhausted without error; the stack always
	 * holds the path from the initial state, and current is either the top frame's state or a
	 * modified clone of it.
	 */
	public void traverse() throws TBPPropertyViolationException {
		// Base algorithm: iterative DFS
		
		State current = interpreter.getInitialState();
		TraversalInfo currentInfo = new TraversalInfo(current);
		Stack<TraversalInfo> dfsStack = new Stack<TraversalInfo>();
		// Slots are picked by state hash, so two states landing in the same slot count as one
		// visited state; memory stays fixed at one bit per slot.
		StateCache stateCache = new BitStateCache(10000000); // 10M states at 1 bit each
		// reportStats is the next visited count at which progress is logged.
		long visited = 0, reportStats = 10;
		dfsStack.push(currentInfo);
		stateCache.tryStoreState(current);
		visited++;
		// Reset to false on each push and set true when a guard of the top frame holds; if a frame
		// runs out of choices with it still false and its state is not final, no thread could
		// move, which is reported as missing activity.
		boolean thereWasEnabledTransition = false; // used for detecting activity and invalid endings
		
		while(true) {
			// Empty transition list implies go back to parent and discard this state
			if (!currentInfo.nextChoice()) {
				// This point also governs validity of ending states
				if (!thereWasEnabledTransition && !interpreter.isFinal(current)) {
					boolean allThreadsInFinalState = current.allThreadsAreInFinalState();
					TBPNoActivityException ex = new TBPNoActivityException(allThreadsInFinalState);
					// If the observer still waits for some event, its name goes into the exception
					// to show what was expected.
					Long eventId = interpreter.getAnEventExpectedByObserver(current);
					if (eventId != null) {
						String eventName = eventTable.decodeEventName(eventId);
						ex.setExpectedEventName(eventName);						
					}
					ex.setStatesVisited(visited);
					printStack(dfsStack, ex.getCallStackForWriting());
					throw ex;
				}
				// The parent being resumed already had an enabled transition, the one that led to
				// the popped state, so it must not be judged a dead end.
				thereWasEnabledTransition = true; // for the purpose of the next iteration	    			    			
				// Pop current out of the stack			
				dfsStack.pop();
				// An empty stack means the initial state's choices are exhausted too, so nothing
				// reachable is left.
				if (dfsStack.empty()) {
					BadgerLog.logger.info("-----------------------------");
					BadgerLog.logger.info("THE SYSTEM IS SAFE!");
					BadgerLog.logger.fine("Total visited states: " + visited);
					return;
				}
				// Get parent info and set current back to version before the transition that got us in this state
				currentInfo = dfsStack.peek();
				// The parent's stored state was never mutated, because transitions run on clones,
				// so it can be resumed as is.
				current = currentInfo.state;
				// Continue with next (parent) iteration
			} else { // There are still transitions to be tried at this state
				// Check guard is enabled
				if (interpreter.evaluateGuard(current, currentInfo.currentThread, currentInfo.choices[currentInfo.currentBranch].guardId)) {
					// Counts as activity even when the result turns out stopped or already cached.
					thereWasEnabledTransition = true;
					TBPBadActivityException badActivity = null;
					long event = 0;
					// Cloning keeps the frame's stored state intact, both as the start of its
					// later branches and for the error trace.
					current = current.clone(); // the transition is executed on a copy of the state
					try {
						event = interpreter.executeTransition(current, currentInfo.currentThread, currentInfo.choices[currentInfo.currentBranch].transitionId);
						// Kept on the frame so printStack can show which event led out of it.
						currentInfo.lastEvent = event;
					} catch (TBPBadActivityException ex) {
						badActivity = ex;
						// The trace then shows the offending event in the row of the frame it
						// left.
						currentInfo.lastEvent = badActivity.event;
						badActivity.setEventString(eventTable.decodeEventName(badActivity.event));
						badActivity.setCurrentThread(currentInfo.currentThread);
						badActivity.setStatesVisited(visited);
						printStack(dfsStack, badActivity.getCallStackForWriting());
					    throw badActivity;						
					} catch (TBPPropertyViolationException ex) {
						ex.setStatesVisited(visited);
						printStack(dfsStack, ex.getCallStackForWriting());
					    throw ex;												
					}
					
					// Special event id marking a stopped transition
					if (event == EventCode.STOPPED_TRANSITION) {
						current = currentInfo.state; // just ignore this state, the next transition starts from the frame's state
					} else {
						// tryStoreState both tests and records, so each cache slot leads to at
						// most one push.
						if (!stateCache.tryStoreState(current)) {
							current = currentInfo.state; // we'll later try again with the next transition...
						} else {
							// New state, so add to stack and control flow wise this is pretty much like a "continue"
							visited++;
							// Logs at 10, 100, 1000, 10000 and 100000 visits, then every further
							// 100000 (200000, 300000 and so on).
							if (visited >= reportStats) {
								BadgerLog.logger.fine("States visited so far: " + visited);
								if (reportStats < 100000) reportStats *= 10;
									else reportStats += 100000;
							}
							// The new frame's cursor starts before the first thread, so the next
							// nextChoice call starts enumerating its transitions.
							currentInfo = new TraversalInfo(current);
							dfsStack.push(currentInfo);
			    			thereWasEnabledTransition = false;							
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * One DFS frame: a state, the thread and branch last tried from it, the transitions of that
	 * thread, and the event that choice produced.
	 */
	private class TraversalInfo {
		public State state;
		public int currentThread;
		public int currentBranch;
		public Transition[] choices;
		/**
		 * Stays -1 until a transition runs from this frame.
		 */
		public long lastEvent = -1;
		
		public TraversalInfo(State state) {
			this.state = state;
			currentThread = -1;
			currentBranch = -1;
			choices = null;
		}
		
		/**
		 * Advances to the next (thread, branch) pair and returns false when none remain; with
		 * thread 0 offering two transitions and thread 1 one, successive calls give (0,0), (0,1),
		 * (1,0), then false. Null threads are skipped and an empty transition array moves on to
		 * the next thread.
		 */
		public boolean nextChoice() {
			while (choices == null) {
				currentThread++;
				currentBranch = -1;
				// A state without a thread array offers no choices.
				if (state.threads == null) return false;
				if (currentThread == state.threads.length) return false;
				if (state.threads[currentThread] == null) continue;
				choices = interpreter.nextTransitions(state, currentThread);
			}
			currentBranch++;			
			if (currentBranch == choices.length) {
				choices = null;
				// Each recursion level moves at least one thread further, so depth is bounded by
				// the thread count.
				return nextChoice();
			} else return true;
		}
		
	}
	
	
	/**
	 * Writes the stack as a table with one row per frame from the initial state upward: an index,
	 * the state, and one column per thread showing the event taken from that frame in its thread's
	 * column and "|" in the others.
	 */
	private void printStack(Stack<TraversalInfo> dfsStack, PrintStream out) {

		State initial = interpreter.getInitialState();
		
		int[] outTableCols = new int[initial.threads.length + 2];
		String[] outTableFormats = new String[initial.threads.length + 2];
		// Column count follows the initial state's threads, while rows loop over each frame's own
		// threads, so frames are expected to have the same thread count.
		String[][] outTable = new String[dfsStack.size()][initial.threads.length + 2];
		
		int id = 0;
		State lastState = null;
		for (TraversalInfo info : dfsStack) {
			outTable[id][0] = Integer.toString(id) + ":";
			outTableCols[0] = Math.max(outTableCols[0], outTable[id][0].length());
			boolean differsFromLast = true;
			// The state string is told whether its variables changed since the row above; the
			// first row always counts as changed.
			if (lastState != null) differsFromLast = info.state.differsInStateVars(lastState);			
			outTable[id][1] = info.state.toString(differsFromLast);
			outTableCols[1] = Math.max(outTableCols[1], outTable[id][1].length());
			for (int t = 0; t < info.state.threads.length; t++) {
				if (t == info.currentThread) {
					outTable[id][t+2] = eventTable.decodeEventName(info.lastEvent);					
				} else
					outTable[id][t+2] = "|";
				outTableCols[t+2] = Math.max(outTableCols[t+2], outTable[id][t+2].length());
			}
			id++;
			lastState = info.state;
		}
		
		// Widths must also fit the header labels printed in these columns.
		outTableCols[1] = Math.max(outTableCols[1], "State".length());
		for (int t = 0; t < initial.threads.length; t++)
			outTableCols[t+2] = Math.max(outTableCols[t+2], ("Thread #" + (t+1)).length()); 

		// The index column is right-aligned; the others are left-aligned, padded to width+1 and
		// cut to width, e.g. width 5 gives %-6.5s.
		outTableFormats[0] = "%" + outTableCols[0] + "s ";
		for (int i = 1; i < outTableFormats.length; i++)
			outTableFormats[i] = "%-"+(outTableCols[i]+1)+ "." + outTableCols[i] + "s";
				
		out.println("ERROR TRACE:");
		
		out.printf(outTableFormats[0], "");
		out.printf(outTableFormats[1], "State");
		for (int t = 0; t < initial.threads.length; t++)
			out.printf(outTableFormats[t+2], "Thread #" + (t+1));
		out.println();

		// The rule row prints one dash per column width plus a separating space, under the header.
		out.printf(outTableFormats[0], "");
		for (int t = 1; t < outTableCols.length; t++) {
			for (int i = 0; i < outTableCols[t]; i++)
				out.print('-');
			out.print(' ');
		}
		
		// println comes before each row, so the final println ends the last one.
		for (id = 0; id < outTable.length; id++) {
			out.println();
			for (int t = 0; t < outTable[id].length; t++) {
				out.printf(outTableFormats[t], outTable[id][t]);
			}
		}
		
		out.println();
	}	
	
}
