/*
 * Stores a program counter together with an upper limit and never changes either value after
 * construction.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.impl;

import org.ow2.dsrg.fm.badger.ca.statespace.LocationReference;

public class LocationReferenceImpl implements LocationReference
{
    public LocationReferenceImpl(int pc, int upperLimit)
    {
        this.programCounter = pc;
        // Any negative limit is normalized to -1, so -5 is stored as -1, while 0 and larger values
        // are kept.
        this.upperLimit = (upperLimit < 0) ? -1 : upperLimit;
    }

    // =========================================================
    // implementation of LocationReference interface:

    public int getLocationProgramCounter()
    {
        return this.programCounter;
    }

    public int getUpperLimit()
    {
        return this.upperLimit;
    }

    private int programCounter;
    private int upperLimit;
}
