/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ow2.dsrg.fm.tbplib.ltsa.DFA;
import org.ow2.dsrg.fm.tbplib.provision.Transition.OutputSymbol;
import org.ow2.dsrg.fm.tbplib.provision.Transition.OutputSymbolDirection;

/**
 * A thread's progress through call sequences. State 0 is idle (no symbol); the other states, made
 * on demand, are a sequence (the state symbol) and its state. A start event of a sequence outputs
 * Up; reaching an accepting state without successors outputs Down and goes idle. From any other
 * accepting state, an event the sequence does not allow ends the instance (Down) and starts one.
 * Sequences that share a start event are merged first, so that every event starts at most one.
 */
public class DynamicProvisionAutomaton<T extends DFA> implements ProvisionAutomaton<T> {
    private final List<T> sequences = new ArrayList<T>();
    /** State number to {sequence index, its state}; and back. */
    private final List<int[]> states = new ArrayList<int[]>();
    private final Map<List<Integer>, Integer> numbers = new HashMap<List<Integer>, Integer>();

    public DynamicProvisionAutomaton(Collection<T> sequences, SymbolMergingFactory<T> mergingFactory,
            Comparator<T> comparator) {
        List<T> sorted = new ArrayList<T>(sequences);
        sorted.sort(comparator);
        for (T s : sorted) {
            for (int i = 0; i < this.sequences.size(); i++) {
                if (!Collections.disjoint(starts(this.sequences.get(i)), starts(s))) {
                    s = mergingFactory.merge(this.sequences.remove(i), s);
                    i = -1;
                }
            }
            this.sequences.add(s);
        }
        state(-1, -1);
    }

    private Collection<Long> starts(T sequence) {
        return sequence.getEvents(sequence.initialState());
    }

    private int state(int sequence, int state) {
        return numbers.computeIfAbsent(Arrays.asList(sequence, state), k -> {
            states.add(new int[] { sequence, state });
            return states.size() - 1;
        });
    }

    public int getNumberOfState() {
        return states.size();
    }

    public int initialState() {
        return 0;
    }

    public int nextState(int state, long event) {
        Transition<T> t = getTransition(state, event);
        return t == null ? -1 : t.getTargetState();
    }

    public boolean isAccepting(int state) {
        int[] s = states.get(state);
        return s[0] < 0 || sequences.get(s[0]).isAccepting(s[1]);
    }

    public Collection<Long> getEvents(int state) {
        int[] s = states.get(state);
        Set<Long> events = new LinkedHashSet<Long>();
        if (s[0] >= 0) {
            events.addAll(sequences.get(s[0]).getEvents(s[1]));
        }
        if (isAccepting(state)) {
            for (T sequence : sequences) {
                events.addAll(starts(sequence));
            }
        }
        return events;
    }

    public T getStateSymbol(int state) {
        int[] s = states.get(state);
        return s[0] < 0 ? null : sequences.get(s[0]);
    }

    public Transition<T> getTransition(int state, long event) {
        int[] s = states.get(state);
        List<OutputSymbol<T>> out = new ArrayList<OutputSymbol<T>>();
        if (s[0] >= 0) {
            int next = sequences.get(s[0]).nextState(s[1], event);
            if (next >= 0) {
                return step(s[0], next, out);
            }
            if (!isAccepting(state)) {
                return null;
            }
            out.add(new OutputSymbol<T>(sequences.get(s[0]), OutputSymbolDirection.Down));
        }
        for (int i = 0; i < sequences.size(); i++) {
            int next = sequences.get(i).nextState(sequences.get(i).initialState(), event);
            if (next >= 0) {
                out.add(new OutputSymbol<T>(sequences.get(i), OutputSymbolDirection.Up));
                return step(i, next, out);
            }
        }
        return null;
    }

    private Transition<T> step(int sequence, int state, List<OutputSymbol<T>> out) {
        T s = sequences.get(sequence);
        if (s.isAccepting(state) && s.getEvents(state).isEmpty()) {
            out.add(new OutputSymbol<T>(s, OutputSymbolDirection.Down));
            return new Transition<T>(0, out);
        }
        return new Transition<T>(state(sequence, state), out);
    }
}
