/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPImperativeSequence<R> extends TBPBinaryNode<R> {

    public TBPImperativeSequence(TBPNode<R> left, TBPNode<R> right) {
        super(left, right);
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedImperativeSequence(this);
    }
}
