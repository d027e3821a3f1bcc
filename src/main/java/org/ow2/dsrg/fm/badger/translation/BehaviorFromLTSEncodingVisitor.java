package org.ow2.dsrg.fm.badger.translation;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import org.ow2.dsrg.fm.badger.reference.TranslationArchitecture;
import org.ow2.dsrg.fm.badger.reference.TranslationAutonomous;
import org.ow2.dsrg.fm.badger.reference.TranslationMethod;
import org.ow2.dsrg.fm.badger.reference.TranslationReference;
import org.ow2.dsrg.fm.tbplib.ltsa.LTS;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSMethod;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSSpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSThread;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.TBPEmit;
import org.ow2.dsrg.fm.tbplib.node.TBPImperativeNull;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPReturn;
import org.ow2.dsrg.fm.tbplib.node.TBPValue;
import org.ow2.dsrg.fm.tbplib.reference.MethodCall;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

/**
 * Translates the LTS of a specification into the Java source of a BehaviorInterpreterImpl
 * subclass, of the same shape as the one BehaviorEncodingVisitor writes. Each LTS node is a step:
 * PC(n) is the PC after node n, the initial PC of the thread or method for a root. Every other
 * node gets one entry case that executes its label and ends at PC(n); the case is listed, under
 * the node's guard, at PC(p) of each predecessor p.
 */
public class BehaviorFromLTSEncodingVisitor extends BehaviorClassWriter {

    public BehaviorFromLTSEncodingVisitor(CodeWriter output, Observer[] provisions, TranslationArchitecture architecture) {
        super(output, provisions, architecture);
    }

    /**
     * Returns false if the writer reported an error at any point.
     */
    public boolean transformLTS(LTSSpecification<TranslationReference> lts, String className, String packageName) {
        this.className = className;
        this.guardKeeper = new GuardKeeper();
        writePreamble(className, packageName);
        writeExecuteTransitionStart();
        for (LTSThread<TranslationReference> thread : lts.getThreads()) {
            encodeGraph(thread, ((TranslationAutonomous) thread.getLabel().getName()).getInitialPC(), writeThreadEndCase());
        }
        for (LTSMethod<TranslationReference> method : lts.getMethods()) {
            currentMethod = (TranslationMethod) method.getLabel().getMethod();
            methodEncoders.add(currentMethod);
            // Running off the end of a void method returns; a method with a value has no such end.
            boolean isVoid = currentMethod.getMethodSignature().getReturnType() == null;
            encodeGraph(method, currentMethod.getInitialPC(), isVoid ? writeReturnCase(null) : -1);
            currentMethod = null;
        }
        writeExecuteTransitionEnd();
        // PCs that no transition leaves still get a row, so nextTransitions never overruns the table.
        while (transitions.size() < numAssignedPC) {
            transitions.add(null);
        }
        writeEpilogue();
        return !output.checkError();
    }

    /**
     * Walks the graph from root (loops and joins included) and writes the entry case of every
     * node reached. endId, unless -1, is the case that ends the thread or method after a node with
     * no successor. A return leaves through the return address, so nothing is added at its PC.
     */
    private void encodeGraph(LTS<?, TranslationReference> root, int rootPC, int endId) {
        // per node: PC after it, id of its entry case, id of its guard
        Map<LTS<?, TranslationReference>, int[]> steps = new IdentityHashMap<LTS<?, TranslationReference>, int[]>();
        Deque<LTS<?, TranslationReference>> toDo = new ArrayDeque<LTS<?, TranslationReference>>();
        steps.put(root, new int[] { rootPC, -1, -1 });
        toDo.push(root);
        while (!toDo.isEmpty()) {
            LTS<?, TranslationReference> node = toDo.pop();
            if (node.getLabel() instanceof TBPReturn) {
                continue;
            }
            int pc = steps.get(node)[0];
            boolean terminal = true;
            for (LTS<? extends TBPNode<TranslationReference>, TranslationReference> next : node.getTransitions()) {
                // the LTS builder may connect a null entry (a sequence that starts with a definition)
                if (next == null) {
                    continue;
                }
                terminal = false;
                int[] step = steps.get(next);
                if (step == null) {
                    step = encodeStep(next);
                    steps.put(next, step);
                    toDo.push(next);
                }
                addTransition(pc, step[1], step[2]);
            }
            if (terminal && endId != -1) {
                addTransition(pc, endId, null);
            }
        }
    }

    /**
     * Writes the entry case of node (and the case at the return address of a call) and returns
     * its PC, entry case id and guard id.
     */
    private int[] encodeStep(LTS<?, TranslationReference> node) {
        TBPNode<TranslationReference> label = node.getLabel();
        int pc = assignNewPC();
        int entryId;
        if (label instanceof TBPImperativeNull) {
            entryId = writeTauCase(pc);
        } else if (label instanceof TBPAssignment) {
            TBPAssignment<TranslationReference> assignment = (TBPAssignment<TranslationReference>) label;
            TBPValue<TranslationReference> value = (TBPValue<TranslationReference>) assignment.getChild();
            if (value.isMethodCall()) {
                int afterCall = assignNewPC();
                entryId = writeCallCase(value.getMethodCall(), afterCall);
                addTransition(afterCall, writeAssignmentCase(assignment, pc), null);
            } else {
                entryId = writeAssignmentCase(assignment, pc);
            }
        } else if (label instanceof TBPEmit) {
            MethodCall<TranslationReference> call = ((TBPEmit<TranslationReference>) label).getMethodCall();
            int retAddress = pc;
            // A returned value is dropped: the call returns to an extra PC that only pops the frame.
            if (((TranslationMethod) call.getMethod()).getMethodSignature().getReturnType() != null) {
                retAddress = assignNewPC();
                addTransition(retAddress, writePopCase(pc), null);
            }
            entryId = writeCallCase(call, retAddress);
        } else if (label instanceof TBPReturn) {
            entryId = writeReturnCase(((TBPReturn<TranslationReference>) label).getIdf());
        } else {
            throw new UnsupportedOperationException("Not supported yet: " + label);
        }
        return new int[] { pc, entryId, guardKeeper.indexGuard(node.getGuard()) };
    }
}
