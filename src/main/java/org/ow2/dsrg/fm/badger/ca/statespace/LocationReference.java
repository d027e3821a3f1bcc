/*
 * Combines a counter limit with the program counter of a location.
 */
package org.ow2.dsrg.fm.badger.ca.statespace;

import org.ow2.dsrg.fm.tbplib.provision.CounterLimit;

/**
 * Represents a location reference.
 */
public interface LocationReference extends CounterLimit {
    public int getLocationProgramCounter();
}
