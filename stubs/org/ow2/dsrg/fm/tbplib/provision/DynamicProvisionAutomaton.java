/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

import java.util.Collection;
import java.util.Comparator;

/** A provision automaton built from the call sequences of a provision, merging symbols of joined states. */
public class DynamicProvisionAutomaton<T> implements ProvisionAutomaton<T> {

    public DynamicProvisionAutomaton(Collection<T> sequences, SymbolMergingFactory<T> mergingFactory,
            Comparator<T> comparator) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public int getNumberOfState() {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public int initialState() {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public int nextState(int state, long event) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public boolean isAccepting(int state) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<Long> getEvents(int state) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public T getStateSymbol(int state) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Transition<T> getTransition(int state, long event) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }
}
