/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.ArrayList;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.ltsa.visitor.LTSAVisitor;
import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;

/** Mutable thread root; the locals list is a modifiable copy. */
public class LTSAThreadImpl<N, R> extends LTSAImpl<N, R> implements LTSAThread<N, R> {
    private final R name;
    private final List<TBPVariableDefinition<R>> localVariables;
    private final int replicationFactor;

    public LTSAThreadImpl(R name, List<TBPVariableDefinition<R>> localVariables, int replicationFactor) {
        this.name = name;
        this.localVariables = localVariables == null ? new ArrayList<TBPVariableDefinition<R>>()
                : new ArrayList<TBPVariableDefinition<R>>(localVariables);
        this.replicationFactor = replicationFactor;
    }

    public R getName() {
        return name;
    }

    public List<TBPVariableDefinition<R>> getLocalVariables() {
        return localVariables;
    }

    public int getReplicationFactor() {
        return replicationFactor;
    }

    @Override
    public <RESULT> RESULT visit(LTSAVisitor<RESULT, N, R> visitor) {
        return visitor.visitThread(this);
    }

    @Override
    public String toString() {
        return "LTSAThread[" + name + " x" + replicationFactor + "]";
    }
}
