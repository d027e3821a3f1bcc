/*
 * Builds compact, numbered copies of thread transition graphs and acts as the repository that maps
 * each number to its node, state encoder, counter limit and observation system. The thread variant
 * of create numbers the thread node first. It then walks the successors depth-first through
 * visitLTSA, which numbers each distinct original node once and links the copies. A node's number
 * is also its hash code and its program counter, and it is the index of its storage cell. Nodes
 * can be created only until stopFactory freezes the storage. Only after that are the invalid and
 * maximal program counter values available, and both equal the count of ids handed out.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.impl.ltsa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.provision.ThreadObservationSystem;
import org.ow2.dsrg.fm.badger.ca.statespace.LTSARepository;
import org.ow2.dsrg.fm.badger.ca.statespace.LocationReference;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateEncoder;
import org.ow2.dsrg.fm.badger.ca.util.Pair;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSA;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAThread;
import org.ow2.dsrg.fm.tbplib.ltsa.Label;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPValue;
import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPAnd;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPEquals;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPInSet;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNondetCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNot;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNotEquals;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNotInSet;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPOr;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPSetCondition;
import org.ow2.dsrg.fm.tbplib.provision.CounterLimit;
import org.ow2.dsrg.fm.tbplib.provision.ObservingProvisionAutomaton;

public class CompactLTSAFactory<CODEREF_TYPE, REFERENCE, VARIABLE_NAME_TYPE, VARIABLE_VALUE_TYPE>
implements
LTSARepository<CODEREF_TYPE, REFERENCE, VARIABLE_NAME_TYPE, VARIABLE_VALUE_TYPE>
{
    /**
     * Per-id record read back by the repository getters; a field left null reads back as null, as
     * observationSystem does for nodes made by the parallel create.
     */
    private class StorageCell {
        public CompactLTSAImpl<CODEREF_TYPE, REFERENCE> ltsa;
        public CounterLimit limit;
        public LocalStateEncoder<VARIABLE_NAME_TYPE, VARIABLE_VALUE_TYPE> stateEncoder;
        public ThreadObservationSystem<VARIABLE_NAME_TYPE> observationSystem;
    }

    /**
     * Limit given to every thread-derived cell; its upper limit is -1, whereas cells from the
     * parallel create take the caller's limit.
     */
    private CounterLimit unboundCounterLimit = new CounterLimit() {
        @Override
        public int getUpperLimit() {
            return -1;
        }
    };

    /**
     * Cleared once by stopFactory; the public create for threads checks it explicitly, while the
     * private helpers only assert it.
     */
    private boolean factoryWorking = true;

    /**
     * Ids are handed out consecutively from 0, so after five creations ids 0 to 4 exist and size()
     * returns 5.
     */
    private int nextId = 0;

    // Used only while a thread LTSA is being created
    private LocalStateEncoder<VARIABLE_NAME_TYPE, VARIABLE_VALUE_TYPE> currentEncoder;
    /**
     * visitLTSA reads both fields for each newly numbered node, so every node first reached during
     * one create call gets that thread's encoder and observation system.
     */
    private ThreadObservationSystem<VARIABLE_NAME_TYPE> currentObservationSystem;

    /**
     * Indexed by id; getStorageCell relies on the list index being equal to the id.
     */
    private List<StorageCell> storage = new LinkedList<>();

    /**
     * Maps original nodes to their copies so that each one is numbered once. The map is kept
     * across create calls, so a node shared with an earlier thread is reused with that thread's
     * encoder and observation system.
     */
    private Map<LTSA<CODEREF_TYPE, REFERENCE>, CompactLTSAImpl<CODEREF_TYPE, REFERENCE>> visitedMap = new HashMap<>();

    /**
     * Numbers the thread node before its successors, so a thread created on a fresh factory gets
     * id 0 and the nodes it reaches follow in depth-first order. The thread node itself is never
     * entered into visitedMap.
     */
    public LTSAThread<CODEREF_TYPE, REFERENCE> create(LTSAThread<CODEREF_TYPE, REFERENCE> thread,
            ThreadObservationSystem<VARIABLE_NAME_TYPE> observationSystem,
            LocalStateEncoder<VARIABLE_NAME_TYPE, VARIABLE_VALUE_TYPE> localStateEncoder) {
        if (!factoryWorking) {
            throw new UnsupportedOperationException(
                    "Can not create since the factory has been stop.");
        }

        int currentThreadId = getNextId();

        // These must be set before visitLTSA runs, because it stamps them on every new cell.
        currentEncoder = localStateEncoder;
        currentObservationSystem = observationSystem;

        StorageCell cell = createStorageCell(currentThreadId);
        cell.limit = this.unboundCounterLimit;
        cell.stateEncoder = localStateEncoder;
        cell.observationSystem = observationSystem;

        CompactLTSAThreadImpl<CODEREF_TYPE, REFERENCE> result = new CompactLTSAThreadImpl<>(
                currentThreadId, thread);
        cell.ltsa = result;

        // Each successor is converted recursively, and connectingFinished then freezes the
        // thread's transition list.
        for (LTSA<CODEREF_TYPE, REFERENCE> ltsa : thread.getTransitions()) {
            cell.ltsa.connectTransition(visitLTSA(ltsa));
        }
        cell.ltsa.connectingFinished();

        return result;
    }

    /**
     * Creates an empty node that wraps a fresh LTSAImpl, with the caller's counter limit and no
     * observation system. connectingFinished is not called, so the returned node's transitions
     * stay open for connectTransition.
     */
    public LTSA<CODEREF_TYPE, REFERENCE> create(
            LocalStateEncoder<VARIABLE_NAME_TYPE, VARIABLE_VALUE_TYPE> localStateEncoder,
            CounterLimit parallelLimit) {
        int id = getNextId();
        CompactLTSAImpl<CODEREF_TYPE, REFERENCE> transition = new CompactLTSAImpl<>(id,
                new LTSAImpl<CODEREF_TYPE, REFERENCE>());

        StorageCell cell = createStorageCell(id);
        cell.stateEncoder = localStateEncoder;
        cell.observationSystem = null;
        cell.limit = parallelLimit;
        cell.ltsa = transition;

        return transition;
    }

    /**
     * All four getters index storage directly by id; an id outside 0 to size()-1 fails the
     * assertion or the list lookup.
     */
    @Override
    public LTSA<CODEREF_TYPE, REFERENCE> get(int id) {
        return getStorageCell(id).ltsa;
    }

    @Override
    public LocalStateEncoder<VARIABLE_NAME_TYPE, VARIABLE_VALUE_TYPE> getLocalStateEncoder(int id) {
        return getStorageCell(id).stateEncoder;
    }

    @Override
    public CounterLimit getCounterLimit(int id) {
        return getStorageCell(id).limit;
    }

    @Override
    public ThreadObservationSystem<VARIABLE_NAME_TYPE> getThreadObservationSystem(int id) {
        return getStorageCell(id).observationSystem;
    }

    /**
     * Copies the storage into an unmodifiable list, so creating another cell afterwards fails,
     * while lookups keep working.
     */
    public void stopFactory() {
        factoryWorking = false;

        storage = Collections.unmodifiableList(new ArrayList<>(storage));
    }

    public boolean isStopped() {
        return !factoryWorking;
    }

    public int size() {
        return nextId;
    }

    /**
     * One past the highest id, a value no node carries: after ids 0 to 4 are handed out it returns
     * 5.
     */
    @Override
    public int getInvalidStateProgramCounterValue() {
        if (factoryWorking) {
            throw new UnsupportedOperationException(
                    "Unable to determine invalid-state program counter value untill the factory is stopped.");
        }
        return size();
    }

    /**
     * Same value as the invalid-state counter, so the storable range covers every id plus that
     * invalid value.
     */
    @Override
    public int getMaximalStorableProgramCounterValue() {
        if (factoryWorking) {
            throw new UnsupportedOperationException(
                    "Unable to determine invalid-state program counter value untill the factory is stopped.");
        }
        return size();
    }

    /**
     * The program counter is the node's id, read through hashCode, which both compact node classes
     * return as their id.
     */
    @Override
    public int getProgramCounterValue(LTSA<?, REFERENCE> ltsa) {
        assert ltsa instanceof CompactLTSAThreadImpl ||
                ltsa instanceof CompactLTSAImpl;

        return ltsa.hashCode();
    }

    /**
     * Memoised depth-first conversion. Ids follow the order in which nodes are first reached, and
     * a node reached again returns its existing copy.
     */
    private CompactLTSAImpl<CODEREF_TYPE, REFERENCE> visitLTSA(LTSA<CODEREF_TYPE, REFERENCE> transition) {
        assert factoryWorking;

        CompactLTSAImpl<CODEREF_TYPE, REFERENCE> transformed = visitedMap.get(transition);
        if (transformed == null) {
            int id = getNextId();
            transformed = new CompactLTSAImpl<>(id, transition);

            StorageCell cell = createStorageCell(id);
            cell.ltsa = transformed;
            cell.stateEncoder = currentEncoder;
            cell.observationSystem = currentObservationSystem;
            cell.limit = this.unboundCounterLimit;

            // Registering the copy before recursing ends recursion on cycles. A successor that
            // points back finds this entry and links to the copy even though that copy's
            // transitions are still open.
            visitedMap.put(transition, transformed);

            for (LTSA<CODEREF_TYPE, REFERENCE> succ : transition.getTransitions()) {
                transformed.connectTransition(visitLTSA(succ));
            }

            transformed.connectingFinished();
        }
        return transformed;
    }

    private StorageCell getStorageCell(int id) {
        assert id >= 0 && storage.size() > id;

        return storage.get(id);
    }

    /**
     * Puts a new cell at index id. It appends when id equals the size, pads with nulls when id is
     * beyond the size, and otherwise fills only a null slot, throwing if the slot is taken. Each
     * caller creates the cell right after getNextId, so the size equals the id and the append
     * branch runs.
     */
    private StorageCell createStorageCell(int id) {
        assert factoryWorking;

        StorageCell cell = new StorageCell();

        if (storage.size() == id) {
            storage.add(cell);
        } else if (storage.size() < id) {
            while (storage.size() != id) {
                storage.add(null);
            }
            storage.add(cell);
        } else {
            StorageCell old = storage.get(id);
            if (old != null) {
                throw new IllegalStateException(
                        "Can not replace storage cell.");
            }
            storage.set(id, cell);
        }

        return cell;
    }

    private int getNextId() {
        assert factoryWorking;

        return nextId++;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%s@%d:\n", this.getClass().getName(), this.hashCode()));

        // Prints one block for each cell that holds a node: PC, guard, labels, assignments,
        // connections, limit, encoder and observation. isFirst is reset for each list so that
        // separators appear only between items.
        boolean isFirst = false;
        for (StorageCell cell : storage) {
            if (cell == null) {
                continue;
            }
            if (cell.ltsa == null) {
                continue;
            }

            sb.append(String.format("  PC=%d\n", cell.ltsa.hashCode()));

            sb.append("    guard: ");
            appendGuard(sb, cell.ltsa.getGuard());
            sb.append("\n");

            sb.append("    labels: ");
            isFirst = true;
            for (Label<REFERENCE> label : cell.ltsa.getLabels()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("; ");
                }
                appendLabel(sb, label);
            }
            sb.append("\n");

            sb.append("    assignments: ");
            isFirst = true;
            for (TBPAssignment<REFERENCE> assignment : cell.ltsa.getAssignments()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("; ");
                }
                appendAssignment(sb, assignment);
            }
            sb.append("\n");

            sb.append("    connections: ");
            isFirst = true;
            for (LTSA<?, ?> ltsa : cell.ltsa.getTransitions()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("; ");
                }

                // A null successor is printed as a marker instead of causing a failure.
                if (ltsa == null) {
                    sb.append("<null>");
                } else {
                    sb.append(String.format("PC=%d", ltsa.hashCode()));
                }
            }
            sb.append("\n");

            sb.append("    limit: ").append((cell.limit != null) ? cell.limit.toString() : "<null>").append("\n");
            sb.append("    encoder: ").append((cell.stateEncoder != null) ? cell.stateEncoder.toString() : "<null>").append("\n");
            sb.append("    observation: ").append((cell.observationSystem != null) ? observationSystemToString(cell.observationSystem) : "<null>").append("\n");
        }

        return sb.toString();
    }

    /**
     * Lists the provision automata, then the observers, as SimpleName@hex-hash inside brackets. A
     * length above 1 means something already follows the opening bracket, so a separator is
     * needed.
     */
    private String observationSystemToString(ThreadObservationSystem<VARIABLE_NAME_TYPE> observationSystem) {
        StringBuilder sb = new StringBuilder();

        Collection<Pair<ObservingProvisionAutomaton<LocationReference>, List<VARIABLE_NAME_TYPE>>> provisionAutomata = observationSystem.getProvisionAutomata();

        sb.append("[");
        for (Pair<ObservingProvisionAutomaton<LocationReference>, List<VARIABLE_NAME_TYPE>> provisionPair : provisionAutomata) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            if (provisionPair == null || provisionPair.getFirst() == null) {
                sb.append("<null>");
            } else {
                sb.append(provisionPair.getFirst().getClass().getSimpleName()).append("@").append(Integer.toHexString(provisionPair.getFirst().hashCode()));
            }
        }

        for (Pair<Observer, List<VARIABLE_NAME_TYPE>> observerPair : observationSystem.getObservers()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            if (observerPair == null || observerPair.getFirst() == null) {
                sb.append("<null>");
            } else {
                sb.append(observerPair.getFirst().getClass().getSimpleName()).append("@").append(Integer.toHexString(observerPair.getFirst().hashCode()));
            }
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Prints identifier = value. For a TBPValue the value is its method call or its variable name;
     * any other child falls back to its toString.
     */
    private void appendAssignment(StringBuilder sb, TBPAssignment<REFERENCE> assignment) {
        sb.append(assignment.getIdf().toString()).append(" = ");

        TBPNode<REFERENCE> valueNode = assignment.getChild();

        if (valueNode == null || !(valueNode instanceof TBPValue)) {
            sb.append((valueNode != null) ? valueNode.toString() : "<null value node>");
            return;
        }
        TBPValue<REFERENCE> value = (TBPValue<REFERENCE>) valueNode;

        if (value.isMethodCall()) {
            sb.append((value.getMethodCall() != null) ? value.getMethodCall().toString() : "<null method call>");
        } else {
            sb.append(value.getVarname());
        }
    }

    /**
     * Recursively prints a guard, wrapping each operand of && and || and the operand of ! in
     * parentheses; for example, And(Equals(a, b), Not(Nondet)) gives (a == b) && (!(*)). A null
     * guard adds nothing, and an unknown guard type throws.
     */
    @SuppressWarnings("unchecked")
    private void appendGuard(StringBuilder sb, ITBPCondition<REFERENCE> guard) {
        if (guard == null) {
            return;
        }

        if (guard instanceof TBPAnd<?>) {
            sb.append("(");
            appendGuard(sb, ((TBPAnd<REFERENCE>) guard).getLeft());
            sb.append(") && (");
            appendGuard(sb, ((TBPAnd<REFERENCE>) guard).getRight());
            sb.append(")");
        } else if (guard instanceof TBPOr<?>) {
            sb.append("(");
            appendGuard(sb, ((TBPOr<REFERENCE>) guard).getLeft());
            sb.append(") || (");
            appendGuard(sb, ((TBPOr<REFERENCE>) guard).getRight());
            sb.append(")");
        } else if (guard instanceof TBPNot<?>) {
            sb.append("!(");
            appendGuard(sb, ((TBPNot<REFERENCE>) guard).getOperand());
            sb.append(")");
        }

        else if (guard instanceof TBPEquals<?>) {
            sb.append(((TBPEquals<REFERENCE>) guard).getLeft().toString());
            sb.append(" == ");
            sb.append(((TBPEquals<REFERENCE>) guard).getRight().toString());
        } else if (guard instanceof TBPNotEquals<?>) {
            sb.append(((TBPNotEquals<REFERENCE>) guard).getLeft().toString());
            sb.append(" != ");
            sb.append(((TBPNotEquals<REFERENCE>) guard).getRight().toString());
        }

        else if (guard instanceof TBPSetCondition<?>) {
            // Prints the left side, then in or not-in, then the set members separated by commas
            // without braces, for example x in a, b.
            sb.append(((TBPSetCondition<REFERENCE>) guard).getLeft().toString());
            if (guard instanceof TBPInSet<?>) {
                sb.append(" in ");
            } else if (guard instanceof TBPNotInSet<?>) {
                sb.append(" not-in ");
            }
            boolean first = true;
            for (REFERENCE reference : ((TBPSetCondition<REFERENCE>) guard).getSet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                sb.append(reference.toString());
            }
        } else if (guard instanceof TBPNondetCondition<?>) {
            sb.append("*");
        } else {
            throw new UnsupportedOperationException(
                    "Unkown guard.");
        }
    }

    /**
     * Prints ^ for a method call or $ otherwise, then interface.method(parameters), then ": return
     * value" when there is one, as in ^I.m(p, q): r. A null label adds nothing.
     */
    private void appendLabel(StringBuilder sb, Label<REFERENCE> label) {
        if (label == null) {
            return;
        }

        sb.append(label.isMethodCall() ? "^" : "$");
        sb.append(label.getInterface().toString()).append(".").append(label.getMethod().toString());
        sb.append("(");
        if (label.getParameters() != null &&
                !label.getParameters().isEmpty()) {
            StringBuilder tmpSb = new StringBuilder();
            for (REFERENCE parameter : label.getParameters()) {
                if (tmpSb.length() > 0) {
                    tmpSb.append(", ");
                }
                tmpSb.append(parameter.toString());
            }
            sb.append(tmpSb);
        }
        sb.append(")");

        if (label.getReturnValue() != null) {
            sb.append(": ").append(label.getReturnValue().toString());
        }
    }
}
