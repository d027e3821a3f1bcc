/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.ltsa.visitor.LTSAVisitor;
import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;

/** Mutable LTSA node: null guard and code reference, empty lists until filled. Equality is identity. */
public class LTSAImpl<N, R> implements LTSA<N, R> {
    private ITBPCondition<R> guard;
    private N codeReference;
    private final List<Label<R>> labels = new ArrayList<Label<R>>();
    private final List<TBPAssignment<R>> assignments = new ArrayList<TBPAssignment<R>>();
    private List<LTSA<N, R>> transitions = new ArrayList<LTSA<N, R>>();

    public ITBPCondition<R> getGuard() {
        return guard;
    }

    public void setGuard(ITBPCondition<R> guard) {
        this.guard = guard;
    }

    /** The labels; the returned list is modifiable. */
    public List<Label<R>> getLabels() {
        return labels;
    }

    /** The assignments; the returned list is modifiable. */
    public List<TBPAssignment<R>> getAssignments() {
        return assignments;
    }

    public N getCodeReference() {
        return codeReference;
    }

    public void setCodeReference(N codeReference) {
        this.codeReference = codeReference;
    }

    public List<LTSA<N, R>> getTransitions() {
        return transitions;
    }

    /** Adds a successor; throws UnsupportedOperationException after connectingFinished. */
    public void connectTransition(LTSA<N, R> next) {
        transitions.add(next);
    }

    public void connectingFinished() {
        transitions = Collections.unmodifiableList(transitions);
    }

    public <RESULT> RESULT visit(LTSAVisitor<RESULT, N, R> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return "LTSA[" + codeReference + ", labels=" + labels + ", assignments=" + assignments + "]";
    }
}
