/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPSync<R> extends TBPNode<R> {

    private R mutex;

    public TBPSync(R mutex, TBPNode<R> body) {
        super(body);
        this.mutex = mutex;
    }

    public R getMutex() {
        return mutex;
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedSync(this);
    }
}
