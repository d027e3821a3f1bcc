/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.List;

import org.ow2.dsrg.fm.tbplib.ltsa.visitor.LTSAVisitor;
import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;

/**
 * A node of an annotated graph: one atomic step with a guard, ordered event labels, ordered
 * assignments (applied together, after the labels) and the code node it came from.
 */
public interface LTSA<N, R> {

    /** The guard; null means true. */
    ITBPCondition<R> getGuard();

    /** The event labels in order; never null. */
    List<Label<R>> getLabels();

    /** The assignments; never null. */
    List<TBPAssignment<R>> getAssignments();

    /** The code node the step came from. */
    N getCodeReference();

    /** The successors; never null. */
    List<LTSA<N, R>> getTransitions();

    /** Adds a successor; may throw after connectingFinished. */
    void connectTransition(LTSA<N, R> next);

    /** Freezes the successor list. */
    void connectingFinished();

    /** Plain nodes call visitor.visit(this), threads visitor.visitThread(this). */
    <RESULT> RESULT visit(LTSAVisitor<RESULT, N, R> visitor);
}
