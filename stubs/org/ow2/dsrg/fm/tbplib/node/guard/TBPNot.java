/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.guard;

/** !operand */
public class TBPNot<R> implements ITBPCondition<R> {
    private final ITBPCondition<R> operand;

    public TBPNot(ITBPCondition<R> operand) {
        this.operand = operand;
    }

    public ITBPCondition<R> getOperand() {
        return operand;
    }

    public ITBPCondition<R> createNegation() {
        return operand;
    }

    @Override
    public String toString() {
        return "!(" + operand + ")";
    }
}
