/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPWhile<R> extends TBPNode<R> {

    private ITBPCondition<R> condition;

    public TBPWhile(ITBPCondition<R> condition, TBPNode<R> body) {
        super(body);
        this.condition = condition;
    }

    public ITBPCondition<R> getCondition() {
        return condition;
    }

    public TBPNode<R> getChild() {
        return children.get(0);
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedWhile(this);
    }
}
