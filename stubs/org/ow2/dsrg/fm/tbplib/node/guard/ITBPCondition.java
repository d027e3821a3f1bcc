/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.guard;

/** A condition (guard) over references of type R. */
public interface ITBPCondition<R> {
    ITBPCondition<R> createNegation();
}
