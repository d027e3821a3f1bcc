/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPWait<R> extends TBPNode<R> {

    private R mutex;

    public TBPWait(R mutex) {
        this.mutex = mutex;
    }

    public R getMutex() {
        return mutex;
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedWait(this);
    }
}
