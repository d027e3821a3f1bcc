/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.guard;

import java.util.Set;

/** left in set */
public class TBPInSet<R> extends TBPSetCondition<R> {

    public TBPInSet(R left, Set<R> set) {
        super(left, set);
    }

    public ITBPCondition<R> createNegation() {
        return new TBPNotInSet<R>(getLeft(), getSet());
    }

    @Override
    public String toString() {
        return getLeft() + " in " + getSet();
    }
}
