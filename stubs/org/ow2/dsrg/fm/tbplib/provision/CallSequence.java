/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A sequence of events a provision allows, with the limit on its concurrent instances. Value equality. */
public class CallSequence implements CounterLimit {

    /** Merges call sequences for the states a provision automaton joins. */
    public static final SymbolMergingFactory<CallSequence> MERGING_FACTORY = new SymbolMergingFactory<CallSequence>() {
        public CallSequence merge(CallSequence first, CallSequence second) {
            throw new UnsupportedOperationException("Not implemented yet.");
        }
    };

    /** Orders call sequences for building a provision automaton. */
    public static final Comparator<CallSequence> COMPARATOR = new Comparator<CallSequence>() {
        public int compare(CallSequence first, CallSequence second) {
            throw new UnsupportedOperationException("Not implemented yet.");
        }
    };

    private final List<Long> events;
    private final int upperLimit;

    /** upperLimit -1 means unlimited. */
    public CallSequence(List<Long> events, int upperLimit) {
        this.events = Collections.unmodifiableList(new ArrayList<Long>(events));
        this.upperLimit = upperLimit;
    }

    public List<Long> getEvents() {
        return events;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CallSequence)) {
            return false;
        }
        CallSequence other = (CallSequence) o;
        return upperLimit == other.upperLimit && events.equals(other.events);
    }

    @Override
    public int hashCode() {
        return 31 * events.hashCode() + upperLimit;
    }

    @Override
    public String toString() {
        return "<" + events + ">" + (upperLimit < 0 ? "*" : "|" + upperLimit);
    }
}
