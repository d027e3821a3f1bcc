/*
 * Compact copy of a transition graph node. The constructor copies the guard, labels, assignments
 * and code reference from a source node. Successors are added later through connectTransition and
 * frozen by connectingFinished. The id given at construction is returned as the hash code and
 * serves as the program counter.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.impl.ltsa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.ltsa.LTSA;
import org.ow2.dsrg.fm.tbplib.ltsa.Label;
import org.ow2.dsrg.fm.tbplib.ltsa.visitor.LTSAVisitor;
import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;

public class CompactLTSAImpl<CODEREF_TYPE, REFERENCE> implements LTSA<CODEREF_TYPE, REFERENCE> {
    private int id;

    private ITBPCondition<REFERENCE> guard;

    private List<Label<REFERENCE>> labels;

    private List<TBPAssignment<REFERENCE>> assignments;

    private List<LTSA<CODEREF_TYPE, REFERENCE>> transitions;

    private CODEREF_TYPE codeReference;

    /**
     * Labels and assignments are copied into new unmodifiable lists, so later changes to the
     * source's lists do not show here; the guard object is shared with the source.
     */
    protected CompactLTSAImpl(int id, LTSA<CODEREF_TYPE, REFERENCE> transition) {
        this.id = id;

        this.guard = transition.getGuard();
        this.labels = Collections.unmodifiableList(new ArrayList<>(transition.getLabels()));
        this.assignments = Collections.unmodifiableList(new ArrayList<>(transition.getAssignments()));
        this.transitions = new LinkedList<>();
        this.codeReference = transition.getCodeReference();
    }

    @Override
    public ITBPCondition<REFERENCE> getGuard() {
        return guard;
    }

    @Override
    public List<Label<REFERENCE>> getLabels() {
        return labels;
    }

    @Override
    public List<TBPAssignment<REFERENCE>> getAssignments() {
        return assignments;
    }

    @Override
    public CODEREF_TYPE getCodeReference() {
        return codeReference;
    }

    @Override
    public List<LTSA<CODEREF_TYPE, REFERENCE>> getTransitions() {
        return transitions;
    }

    @Override
    public void connectTransition(LTSA<CODEREF_TYPE, REFERENCE> transition) {
        transitions.add(transition);
    }

    /**
     * After this call, connectTransition throws UnsupportedOperationException, because the list
     * becomes an unmodifiable view.
     */
    @Override
    public void connectingFinished() {
        transitions = Collections.unmodifiableList(transitions);
    }

    @Override
    public <RESULT> RESULT visit(LTSAVisitor<RESULT, CODEREF_TYPE, REFERENCE> visitor) {
        return visitor.visit(this);
    }

    /**
     * Only the hash is the id; equals is still Object identity, so two copies with the same id are
     * different map keys.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
