/*
 * Holds a positive count or the special omega value, stored as -1, for a count that has become
 * unbounded. Increment and decrement leave omega unchanged, ordering places omega above every
 * finite value, and the upper-limit check treats omega as exceeding any finite limit.
 */
package org.ow2.dsrg.fm.badger.ca.karpmiller;

import java.util.Comparator;

import org.ow2.dsrg.fm.tbplib.provision.CounterLimit;

public class Counter implements Comparable<Counter>,Cloneable {
    private static final int OMEGA_VALUE = -1;
    /**
     * Null-tolerant ordering: null sorts below every counter, and two non-null counters are
     * ordered by compareTo.
     */
    public static final Comparator<Counter> COMPARATOR = new Comparator<Counter>() {
        public int compare(Counter o1, Counter o2) {
            if (o1 == o2) return 0;
            if (o1 == null) return -1;
            if (o2 == null) return 1;
            return o1.compareTo(o2);
        }
    };

    private int value;
    public Counter(int value) {
        this.value = value;
        // Zero is not a valid count: only values above zero, or omega, pass this assertion when
        // assertions are enabled.
        assert (value > 0 || value == OMEGA_VALUE);
    }
    public int getIntValue() {
        return value;
    }
    public boolean isOmega() {
        return value == OMEGA_VALUE;
    }
    public void setOmega() {
        value = OMEGA_VALUE;
    }
    public void increment() {
        if (value != OMEGA_VALUE) {
            ++value;
        }
        assert (value > 0 || value == OMEGA_VALUE);
    }
    public void decrement() {
        // Omega is stored as -1, which is not above zero, so this guard leaves it unchanged.
        if (value > 0) {
            --value;
        }
        assert (value > 0 || value == OMEGA_VALUE);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only the stored value; omega hashes to -1.
        return value;
    }
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Counter) {
            return (this == o || (((Counter)o).value == this.value));
        }
        return false;
    }
    public int compareTo(Counter o) {
        if (this.equals(o)) return 0;
        // This block is entered only when this is finite and either smaller than o or o is omega,
        // for example 3 against 5 or 3 against omega, and then it returns -1. A null o, a finite o
        // below this, or this as omega against a finite o all return 1.
        if (o != null  &&
            (this.value != OMEGA_VALUE || o.value == OMEGA_VALUE) && 
            (this.value <= o.value || o.value == OMEGA_VALUE))
        {
            if (this.value != OMEGA_VALUE && o != null && (this.value < o.value || o.value == OMEGA_VALUE)) {
                return -1;
            }
            throw new RuntimeException("Counter.compareTo() failed.");
        }
        return 1;
    }

    public boolean exceedsUpperLimit(CounterLimit limit) {
        // -1 stands for an unlimited upper limit
        int tmpUpperLimit = (limit != null) ? limit.getUpperLimit() : -1;
        // Omega exceeds any finite limit but never an unlimited one; with an upper limit of 3,
        // both 4 and omega exceed it, while a null limit is never exceeded.
        return ((isOmega() && tmpUpperLimit != -1) ||
                (!isOmega() && tmpUpperLimit != -1 &&
                 tmpUpperLimit < value));
    }

    @Override
    public Counter clone() {
        // Builds a new counter from the value, so changing the copy never affects the original.
        return new Counter(value);
    }
    @Override
    public String toString() {
        return isOmega() ? 
            "&omega;" : 
            String.format("%d", value);
    }
}
