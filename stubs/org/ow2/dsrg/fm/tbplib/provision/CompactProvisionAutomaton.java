/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ow2.dsrg.fm.tbplib.event.EventTable;

/** A table-based observing provision automaton with transformed symbols. */
public class CompactProvisionAutomaton<T> implements ObservingProvisionAutomaton<T> {
    private final int initialState;
    private final List<T> stateSymbols;
    private final List<Map<Long, Transition<T>>> transitions;
    private final boolean[] accepting;
    private final Set<Integer> observedMethods;
    private final Set<Long> observedEvents;

    /** One entry per state in stateSymbols, transitions and accepting; observedEvents: all events of observedMethods. */
    private CompactProvisionAutomaton(int initialState, List<T> stateSymbols, List<Map<Long, Transition<T>>> transitions,
            boolean[] accepting, Set<Integer> observedMethods, Set<Long> observedEvents) {
        this.initialState = initialState;
        this.stateSymbols = stateSymbols;
        this.transitions = transitions;
        this.accepting = accepting;
        this.observedMethods = observedMethods;
        this.observedEvents = observedEvents;
    }

    /**
     * Copies the reachable part of the automaton into tables, mapping every state and output
     * symbol through the transformer; the table decides which methods and events are observed.
     */
    public static <S, T> CompactProvisionAutomaton<T> compactProvisionAutomaton(ProvisionAutomaton<S> automaton,
            SymbolTransformer<? super S, ? extends T> transformer, EventTable table) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public int getNumberOfState() {
        return stateSymbols.size();
    }

    public int initialState() {
        return initialState;
    }

    public int nextState(int state, long event) {
        Transition<T> t = getTransition(state, event);
        return t == null ? -1 : t.getTargetState();
    }

    public boolean isAccepting(int state) {
        return accepting[state];
    }

    public Collection<Long> getEvents(int state) {
        return new ArrayList<Long>(transitions.get(state).keySet());
    }

    public T getStateSymbol(int state) {
        return stateSymbols.get(state);
    }

    public Transition<T> getTransition(int state, long event) {
        return state < 0 ? null : transitions.get(state).get(event);
    }

    public boolean observesMethod(int methodCode) {
        return observedMethods.contains(methodCode);
    }

    public boolean observesEvent(long event) {
        return observedEvents.contains(event);
    }
}
