/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPIf<R> extends TBPNode<R> {

    private ITBPCondition<R> condition;

    public TBPIf(ITBPCondition<R> condition, TBPNode<R> thenBranch, TBPNode<R> elseBranch) {
        super(thenBranch);
        this.condition = condition;
        if (elseBranch != null) {
            children.add(elseBranch);
        }
    }

    public ITBPCondition<R> getCondition() {
        return condition;
    }

    public boolean hasElse() {
        return children.size() > 1;
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedIf(this);
    }
}
