/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPVariableDefinition<R> extends TBPNode<R> {

    private R type;
    private R name;
    private R initialValue;

    public TBPVariableDefinition(R type, R name, R initialValue) {
        this.type = type;
        this.name = name;
        this.initialValue = initialValue;
    }

    public R getType() {
        return type;
    }

    public R getName() {
        return name;
    }

    public R getInitialValue() {
        return initialValue;
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitVariableDefinition(this);
    }
}
