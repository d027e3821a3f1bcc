/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

import java.util.Collection;
import java.util.Comparator;

import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.ltsa.DFA;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.node.TBPAlternative;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPProvisionContainerNode;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.util.TransformationChain;

/**
 * One instance of a part of a provision: a finite automaton over events (a call sequence runs from
 * the initial state to an accepting one), with the limit on its concurrent instances.
 */
public class CallSequence implements CounterLimit, DFA {

    /** Merges two call sequences into their alternative; the limits add up (-1 stays unlimited). */
    public static final SymbolMergingFactory<CallSequence> MERGING_FACTORY = (a, b) -> new CallSequence(
            new TBPAlternative<Reference>(a.provision, b.provision),
            a.upperLimit < 0 || b.upperLimit < 0 ? -1 : a.upperLimit + b.upperLimit, a.table);

    /** Orders call sequences by their text. */
    public static final Comparator<CallSequence> COMPARATOR = Comparator.comparing(CallSequence::toString);

    private final TBPNode<Reference> provision;
    private final int upperLimit;
    private final EventTable table;
    private final Observer automaton;

    /** upperLimit -1 means unlimited. */
    public CallSequence(TBPNode<Reference> provision, int upperLimit, EventTable table) {
        this.provision = provision;
        this.upperLimit = upperLimit;
        this.table = table;
        this.automaton = TransformationChain.transformProvision(new TBPProvisionContainerNode<Reference>("", provision), table);
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public int getNumberOfState() {
        return automaton.getNumberOfState();
    }

    public int initialState() {
        return automaton.initialState();
    }

    public int nextState(int state, long event) {
        return automaton.nextState(state, event);
    }

    public boolean isAccepting(int state) {
        return automaton.isAccepting(state);
    }

    public Collection<Long> getEvents(int state) {
        return automaton.getEvents(state);
    }

    @Override
    public String toString() {
        return provision + (upperLimit < 0 ? "|*|" : "|" + upperLimit + "|");
    }
}
