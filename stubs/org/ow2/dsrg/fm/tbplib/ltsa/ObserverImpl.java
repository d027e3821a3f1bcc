/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ow2.dsrg.fm.tbplib.event.EventCode;
import org.ow2.dsrg.fm.tbplib.event.EventTableImpl;

/**
 * A deterministic observer of one provision. Its automaton reads a symbol per event: the
 * character methodCode*2 for a call of the method and methodCode*2+1 for a return; arguments and
 * returned values are not constrained.
 */
public class ObserverImpl implements Observer {
    private final Set<Integer> methods;
    private final EventTableImpl table;
    /** next.get(state): symbol to target state; state 0 is initial. */
    private final List<Map<Character, Integer>> next = new ArrayList<Map<Character, Integer>>();
    private final List<Boolean> accepting = new ArrayList<Boolean>();

    public ObserverImpl(dk.brics.automaton.Automaton automaton, Set<Integer> methods, EventTableImpl table) {
        this.methods = methods;
        this.table = table;
        automaton.minimize();
        automaton.removeDeadTransitions();
        Map<dk.brics.automaton.State, Integer> number = new HashMap<dk.brics.automaton.State, Integer>();
        List<dk.brics.automaton.State> states = new ArrayList<dk.brics.automaton.State>();
        number.put(automaton.getInitialState(), 0);
        states.add(automaton.getInitialState());
        for (int i = 0; i < states.size(); i++) {
            Map<Character, Integer> out = new LinkedHashMap<Character, Integer>();
            for (dk.brics.automaton.Transition t : states.get(i).getSortedTransitions(false)) {
                if (!number.containsKey(t.getDest())) {
                    number.put(t.getDest(), states.size());
                    states.add(t.getDest());
                }
                for (char c = t.getMin(); c <= t.getMax() && c >= t.getMin(); c++) {
                    out.put(c, number.get(t.getDest()));
                }
            }
            next.add(out);
            accepting.add(states.get(i).isAccept());
        }
    }

    /** The symbol of a call (return) of a method. */
    public static char symbol(int methodCode, boolean isCall) {
        return (char) (methodCode * 2 + (isCall ? 0 : 1));
    }

    public int initialState() {
        return 0;
    }

    public int getNumberOfState() {
        return next.size();
    }

    public boolean observesMethod(int methodCode) {
        return methods.contains(methodCode);
    }

    public boolean observesEvent(long event) {
        return EventCode.isMethodEvent(event) && methods.contains(EventCode.getMethodCode(event));
    }

    public int nextState(int state, long event) {
        Integer target = next.get(state).get(symbol(EventCode.getMethodCode(event), EventCode.isMethodCall(event)));
        return target == null ? -1 : target;
    }

    public boolean isAccepting(int state) {
        return accepting.get(state);
    }

    public Collection<Long> getEvents(int state) {
        List<Long> events = new ArrayList<Long>();
        for (char c : next.get(state).keySet()) {
            for (long e : table.getMethodEvents(c / 2)) {
                if (EventCode.isMethodCall(e) == (c % 2 == 0)) {
                    events.add(e);
                }
            }
        }
        return events;
    }
}
