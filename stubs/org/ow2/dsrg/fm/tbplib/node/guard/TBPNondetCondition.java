/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.guard;

/** The condition "?": either way. */
public class TBPNondetCondition<R> implements ITBPCondition<R> {

    public ITBPCondition<R> createNegation() {
        return this;
    }

    @Override
    public String toString() {
        return "?";
    }
}
