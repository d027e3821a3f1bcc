/*
 * Thread-level compact node. Besides the node copy made by its superclass, it keeps the thread's
 * name, an unmodifiable copy of its local variable definitions and its replication factor. It
 * sends visitors to visitThread, so they can tell a thread entry apart from an ordinary node.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.impl.ltsa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.ltsa.LTSAThread;
import org.ow2.dsrg.fm.tbplib.ltsa.visitor.LTSAVisitor;
import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;

public class CompactLTSAThreadImpl<CODEREF_TYPE, REFERENCE> extends
        CompactLTSAImpl<CODEREF_TYPE, REFERENCE> implements
        LTSAThread<CODEREF_TYPE, REFERENCE>
{
    private REFERENCE name;

    private List<TBPVariableDefinition<REFERENCE>> localVariables;

    private int replicationFactor;

    /**
     * Protected, so it is built by the factory in the same package, which assigns the id.
     */
    protected CompactLTSAThreadImpl(int id, LTSAThread<CODEREF_TYPE, REFERENCE> thread) {
        super(id, thread);

        this.name = thread.getName();
        this.localVariables = Collections.unmodifiableList(new ArrayList<>(thread.getLocalVariables()));
        this.replicationFactor = thread.getReplicationFactor();
    }

    @Override
    public REFERENCE getName() {
        return name;
    }

    @Override
    public List<TBPVariableDefinition<REFERENCE>> getLocalVariables() {
        return localVariables;
    }

    @Override
    public int getReplicationFactor() {
        return replicationFactor;
    }

    @Override
    public <RESULT> RESULT visit(LTSAVisitor<RESULT, CODEREF_TYPE, REFERENCE> visitor) {
        return visitor.visitThread(this);
    }

    /**
     * Stays equal to the id, so a thread node's program counter matches its storage index like
     * that of any other node.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
