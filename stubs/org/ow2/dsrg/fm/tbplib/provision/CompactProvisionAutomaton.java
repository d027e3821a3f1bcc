/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ow2.dsrg.fm.tbplib.event.EventCode;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.event.EventTableImpl;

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
        List<Integer> order = new ArrayList<Integer>(List.of(automaton.initialState()));
        Map<Integer, Integer> number = new HashMap<Integer, Integer>(Map.of(automaton.initialState(), 0));
        List<T> symbols = new ArrayList<T>();
        List<Map<Long, Transition<T>>> transitions = new ArrayList<Map<Long, Transition<T>>>();
        boolean[] accepting = new boolean[0];
        Set<Integer> methods = new HashSet<Integer>();
        for (int i = 0; i < order.size(); i++) {
            int state = order.get(i);
            S symbol = automaton.getStateSymbol(state);
            symbols.add(symbol == null ? null : transformer.transform(symbol));
            Map<Long, Transition<T>> out = new LinkedHashMap<Long, Transition<T>>();
            for (long event : automaton.getEvents(state)) {
                Transition<S> t = automaton.getTransition(state, event);
                List<Transition.OutputSymbol<T>> outputs = new ArrayList<Transition.OutputSymbol<T>>();
                for (Transition.OutputSymbol<S> o : t.getOutputSymbols()) {
                    outputs.add(new Transition.OutputSymbol<T>(transformer.transform(o.getSymbol()), o.getDirection()));
                }
                if (!number.containsKey(t.getTargetState())) {
                    number.put(t.getTargetState(), order.size());
                    order.add(t.getTargetState());
                }
                out.put(event, new Transition<T>(number.get(t.getTargetState()), outputs));
                methods.add(EventCode.getMethodCode(event));
            }
            transitions.add(out);
            accepting = Arrays.copyOf(accepting, i + 1);
            accepting[i] = automaton.isAccepting(state);
        }
        Set<Long> events = new HashSet<Long>();
        for (int method : methods) {
            events.addAll(((EventTableImpl) table).getMethodEvents(method));
        }
        return new CompactProvisionAutomaton<T>(0, symbols, transitions, accepting, methods, events);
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
