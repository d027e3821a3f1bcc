/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.guard;

import java.util.Set;

/** A test of a value against a set of constants. */
public abstract class TBPSetCondition<R> implements ITBPCondition<R> {
    private final R left;
    private final Set<R> set;

    protected TBPSetCondition(R left, Set<R> set) {
        this.left = left;
        this.set = set;
    }

    public R getLeft() {
        return left;
    }

    public Set<R> getSet() {
        return set;
    }
}
