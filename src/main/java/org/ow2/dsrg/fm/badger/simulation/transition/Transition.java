package org.ow2.dsrg.fm.badger.simulation.transition;

/**
 * An entry of the transition table: the case number of executeTransition and the guard that
 * enables it (-1 for an unguarded transition).
 */
public class Transition {

	public final int transitionId;
	public final int guardId;

	public Transition(int transitionId, int guardId) {
		this.transitionId = transitionId;
		this.guardId = guardId;
	}
}
