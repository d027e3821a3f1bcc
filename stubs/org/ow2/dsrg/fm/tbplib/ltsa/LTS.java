/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.List;

import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;

/** A node of a statement graph: one statement (the label) with a guard and successors. Equality is identity. */
public interface LTS<N extends TBPNode<R>, R> {

    /** The statement node this LTS node stands for. */
    N getLabel();

    /** The guard; null means unguarded. */
    ITBPCondition<R> getGuard();

    /** The successors, without duplicates. */
    List<LTS<? extends TBPNode<R>, R>> getTransitions();

    /** Adds a successor; connecting the same successor twice has no effect. */
    void connectTransition(LTS<? extends TBPNode<R>, R> next);
}
