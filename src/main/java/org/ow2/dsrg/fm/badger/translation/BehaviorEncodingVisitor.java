package org.ow2.dsrg.fm.badger.translation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.ow2.dsrg.fm.badger.reference.TranslationArchitecture;
import org.ow2.dsrg.fm.badger.reference.TranslationAutonomous;
import org.ow2.dsrg.fm.badger.reference.TranslationConstant;
import org.ow2.dsrg.fm.badger.reference.TranslationEnumerationType;
import org.ow2.dsrg.fm.badger.reference.TranslationMethod;
import org.ow2.dsrg.fm.badger.reference.TranslationParameter;
import org.ow2.dsrg.fm.badger.reference.TranslationReference;
import org.ow2.dsrg.fm.badger.reference.TranslationReturnValue;
import org.ow2.dsrg.fm.badger.simulation.transition.Transition;
import org.ow2.dsrg.fm.tbplib.architecture.Autonomous;
import org.ow2.dsrg.fm.tbplib.architecture.Component;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.node.TBPAccept;
import org.ow2.dsrg.fm.tbplib.node.TBPAlternative;
import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.TBPEmit;
import org.ow2.dsrg.fm.tbplib.node.TBPIf;
import org.ow2.dsrg.fm.tbplib.node.TBPImperativeNull;
import org.ow2.dsrg.fm.tbplib.node.TBPImperativeSequence;
import org.ow2.dsrg.fm.tbplib.node.TBPLimitedReentrancy;
import org.ow2.dsrg.fm.tbplib.node.TBPMethodDeclaration;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPParallel;
import org.ow2.dsrg.fm.tbplib.node.TBPParallelOr;
import org.ow2.dsrg.fm.tbplib.node.TBPProvisionContainerNode;
import org.ow2.dsrg.fm.tbplib.node.TBPProvisionNull;
import org.ow2.dsrg.fm.tbplib.node.TBPRepetition;
import org.ow2.dsrg.fm.tbplib.node.TBPReturn;
import org.ow2.dsrg.fm.tbplib.node.TBPSequence;
import org.ow2.dsrg.fm.tbplib.node.TBPSpecification;
import org.ow2.dsrg.fm.tbplib.node.TBPSwitch;
import org.ow2.dsrg.fm.tbplib.node.TBPSync;
import org.ow2.dsrg.fm.tbplib.node.TBPThreadContainerNode;
import org.ow2.dsrg.fm.tbplib.node.TBPUnlimitedReentrancy;
import org.ow2.dsrg.fm.tbplib.node.TBPValue;
import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;
import org.ow2.dsrg.fm.tbplib.node.TBPWait;
import org.ow2.dsrg.fm.tbplib.node.TBPWhile;
import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPEquals;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNondetCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNotInSet;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.LocalVariable;
import org.ow2.dsrg.fm.tbplib.reference.MethodCall;
import org.ow2.dsrg.fm.tbplib.reference.MethodSignature;
import org.ow2.dsrg.fm.tbplib.reference.Parameter;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.reference.StateVariable;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

/**
 * Translates a TBP specification into the Java source of a BehaviorInterpreterImpl subclass. Each
 * thread and reaction becomes a graph of program counters (PCs). Every edge is a numbered
 * transition, written as one case of the generated executeTransition switch and listed under its
 * source PC in the transition table. The fields startPC and endPC act as implicit arguments to
 * each visit: a visit must add transitions leading from startPC to endPC. A visit may leave both
 * fields changed, so a caller that needs them afterwards saves and restores them.
 */
public class BehaviorEncodingVisitor implements TBPVisitor<Object, TranslationReference> {

    private String className = null;
    private int numAssignedTransitions = 0;
    /**
     * Reset in visitSpecification to the architecture's count, so new PCs never collide with the
     * preassigned initial PCs of threads and methods.
     */
    private int numAssignedPC = 0;
    private int startPC = 0;
    private int endPC = 0;
    private GuardKeeper guardKeeper;
    /**
     * Indexed by PC; an entry is null when no transition leaves that PC.
     */
    private List<List<Transition>> transitions = new ArrayList<List<Transition>>();
    private TranslationArchitecture architecture;
    private Observer[] provisions;
    private CodeWriter output;
    /**
     * Distinct parameter counts; one MethodEncoderN class is generated per count.
     */
    private Set<Integer> methodEncoderDemand = new HashSet<Integer>();
    private Set<TranslationMethod> methodEncoders = new HashSet<TranslationMethod>();
    /**
     * Non-null only while a reaction body is visited; return nodes need it to encode their events.
     */
    private TranslationMethod currentMethod = null;

    public BehaviorEncodingVisitor(Observer[] provisions, TranslationArchitecture architecture) {
        this(new CodeWriter(System.out, true), provisions, architecture);
    }

    public BehaviorEncodingVisitor(CodeWriter output, Observer[] provisions, TranslationArchitecture architecture) {
        this.provisions = provisions;
        this.architecture = architecture;
        this.output = output;
    }

    /**
     * Returns false if the writer reported an error at any point.
     */
    public boolean transformTBP(TBPSpecification<TranslationReference> tbp, String className, String packageName) {
        this.className = className;

        this.guardKeeper = new GuardKeeper();
        writePreamble(className, packageName);

        // Must run before the epilogue, because the epilogue writes the transitions, guards and
        // method encoders collected during this visit.
        tbp.visit(this);

        writeEpilogue();
        return !output.checkError();
    }

    private boolean writePreamble(String className, String packageName) {
        output.println("/*");
        output.println(" *   !!! THIS FILE WAS AUTOMATICALY GENERATED BY:");
        output.println(" *");
        output.println(" *   Badger - Threaded Behavior Protocols analysis toolchain");
        output.println(" *   Copyright (C) 2008-2010  Example Research Group");
        output.println(" *                            http://research.example/");
        output.println(" */");
        output.println();
        output.println("package " + packageName + ";");
        output.println();
        output.println("import java.util.*;");
        output.println("import org.ow2.dsrg.fm.badger.simulation.transition.*;");
        output.println("import org.ow2.dsrg.fm.badger.simulation.state.*;");
        output.println("import org.ow2.dsrg.fm.badger.simulation.*;");
        output.println("import org.ow2.dsrg.fm.tbplib.ltsa.*;");
        output.println("import org.ow2.dsrg.fm.tbplib.ltsa.Observer;");
        output.println("import org.ow2.dsrg.fm.tbplib.event.*;");
        output.println();
        output.println("public class " + className + " extends BehaviorInterpreterImpl {");
        output.increaseIndent();
        return !output.checkError();
    }

    private boolean writeEpilogue() {
        output.println();
        guardKeeper.writeGuardEvaluation(output);
        output.println();
        output.println("@Override");
        output.println("public State getInitialState() {");
        output.increaseIndent();
        output.println("return initialState;");
        output.decreaseIndent();
        output.println("}");
        output.println();
        output.println("@Override");
        output.println("public Transition[] nextTransitions(State state, int threadId) {");
        output.increaseIndent();
        // The field name must match the one declared in writeTransitionTable, spelling included.
        output.println("return transtionTable[state.threads[threadId].getProgramCounter()];");
        output.decreaseIndent();
        output.println("}");
        output.println();
        this.architecture.writeDefinition(output);
        output.println();
        writeInitialState();
        // Rows follow PC order, because the generated nextTransitions indexes this table directly
        // by program counter.
        writeTransitionTable();
        // Written last, because only the visit has filled methodEncoders.
        writeMethodEncoders();
        output.decreaseIndent();
        output.println("}");
        output.close();
        return !output.checkError();
    }

    /**
     * Left runs from startPC to a fresh middle PC, and right runs from there to the original
     * endPC. endPC is restored before the right side, because the left visit may change it (an
     * emit with a return value does).
     */
    public Object visitParsedImperativeSequence(TBPImperativeSequence<TranslationReference> node) {
        int oldEndPC = this.endPC;
        int middlePC = assignNewPC();
        this.endPC = middlePC;
        node.getLeft().visit(this);

        this.startPC = middlePC;
        this.endPC = oldEndPC;
        node.getRight().visit(this);
        return null;
    }

    public Object visitVariableDefinition(TBPVariableDefinition<TranslationReference> node) {
        // variable definitions produce no code
        return null;
    }

    /**
     * Every branch leaves oldStartPC. With a deterministic switch each case is guarded by value ==
     * case, and the default is guarded by "not in any case". A nondeterministic switch leaves all
     * branches unguarded, so any of them may fire.
     */
    public Object visitParsedSwitch(TBPSwitch<TranslationReference> node) {
        int oldStartPC = this.startPC;
        int oldEndPC = this.endPC;
        boolean isNondeterministic = node.isNondeterministic();
        Set<TranslationReference> cases = new HashSet<TranslationReference>();
        // Children are consumed in step with getCases(), so the i-th child must be the body of the
        // i-th case.
        Iterator<TBPNode<TranslationReference>> it = node.getChildren().iterator();
        for (TranslationReference c : node.getCases()) {
            cases.add(c);
            int bodyPC = assignNewPC();

            // write branch to switch body
            int transitionId = assignNewTransition();
            ITBPCondition<TranslationReference> cond = isNondeterministic ? null : new TBPEquals(c, node.getValue().getVarname());
            output.print("case ");
            output.print(transitionId);
            output.println(':');
            output.increaseIndent();
            writeNextPC(bodyPC);
            output.println("event = EventCode.TAU_ACTION;");
            output.println("break;");
            output.decreaseIndent();
            addTransition(oldStartPC, transitionId, cond);

            // visit node
            this.startPC = bodyPC;
            this.endPC = oldEndPC;
            it.next().visit(this);
        }
        // The default guard uses the set filled by the loop above, so it has to be built after all
        // cases.
        TBPNode<TranslationReference> defaultBranch = node.getDefaultBranch();

        // write branch to default
        int transitionId = assignNewTransition();
        ITBPCondition<TranslationReference> cond = isNondeterministic ? null : new TBPNotInSet(node.getValue().getVarname(), cases);
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        // Without a default branch, the remaining values go straight to endPC, so the switch
        // cannot get stuck.
        if (defaultBranch == null) {
            writeNextPC(oldEndPC);
            output.println("event = EventCode.TAU_ACTION;");
            output.println("break;");
            output.decreaseIndent();
            addTransition(oldStartPC, transitionId, cond);
            return null;
        }

        int bodyPC = assignNewPC();
        writeNextPC(bodyPC);
        output.println("event = EventCode.TAU_ACTION;");
        output.println("break;");
        output.decreaseIndent();
        addTransition(oldStartPC, transitionId, cond);

        this.startPC = bodyPC;
        this.endPC = oldEndPC;
        defaultBranch.visit(this);
        return null;
    }

    /**
     * Both branches start at the PC the if was entered with. The else branch is guarded by the
     * negated condition. A nondeterministic condition leaves both branches unguarded.
     */
    public Object visitParsedIf(TBPIf<TranslationReference> node) {
        int oldStartPC = this.startPC;
        int oldEndPC = this.endPC;
        int thenPC = assignNewPC();
        // write branch to then
        int transitionId = assignNewTransition();
        ITBPCondition<TranslationReference> cond = node.getCondition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        writeNextPC(thenPC);
        output.println("event = EventCode.TAU_ACTION;");
        output.println("break;");
        output.decreaseIndent();
        boolean isDeterministic = !(cond instanceof TBPNondetCondition);
        addTransition(startPC, transitionId, isDeterministic ? cond : null);

        // visit 'then'
        this.startPC = thenPC;
        node.getChild(0).visit(this);

        // Without an else, the negated condition leads from the entry PC straight to the end.
        if (!node.hasElse()) { // no else branch
            transitionId = assignNewTransition();
            output.print("case ");
            output.print(transitionId);
            output.println(':');
            output.increaseIndent();
            writeNextPC(oldEndPC);
            output.println("event = EventCode.TAU_ACTION;");
            output.println("break;");
            output.decreaseIndent();
            addTransition(oldStartPC, transitionId, isDeterministic ? cond.createNegation() : null);
            return null;
        }

        int elsePC = assignNewPC();

        // write branch to else
        transitionId = assignNewTransition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        writeNextPC(elsePC);
        output.println("event = EventCode.TAU_ACTION;");
        output.println("break;");
        output.decreaseIndent();
        addTransition(oldStartPC, transitionId, isDeterministic ? cond.createNegation() : null);

        // visit 'else'
        this.startPC = elsePC;
        this.endPC = oldEndPC;
        node.getChild(1).visit(this);
        return null;
    }

    public Object visitParsedValue(TBPValue<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Leaves through the return address on the stack, not through endPC. A returned value stays in
     * the frame; the caller's next transition reads it and pops the frame. A void return pops the
     * frame itself.
     */
    public Object visitParsedReturn(TBPReturn<TranslationReference> node) {
        int transitionId = assignNewTransition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        TranslationReference retVal = node.getIdf();
        if (retVal != null) {
            writeMethodReturn(retVal);
            writeMethodReturnEvent(retVal, currentMethod);
        } else {
            writeMethodVoidReturn();
            writeMethodReturnVoidEvent(currentMethod);
        }
        output.decreaseIndent();
        // Not guarded, so a return is always enabled at its PC.
        addTransition(startPC, transitionId, null);
        return null;
    }

    /**
     * Both the entry and the exit transition leave the loop head oldStartPC, guarded by the
     * condition and its negation. The body ends back at the loop head, which forms the cycle.
     */
    public Object visitParsedWhile(TBPWhile<TranslationReference> node) {
        int oldStartPC = this.startPC;
        int oldEndPC = this.endPC;
        int whilePC = assignNewPC();
        // write branch to while
        int transitionId = assignNewTransition();
        ITBPCondition<TranslationReference> cond = node.getCondition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        writeNextPC(whilePC);
        output.println("event = EventCode.TAU_ACTION;");
        output.println("break;");
        output.decreaseIndent();
        boolean isDeterministic = !(cond instanceof TBPNondetCondition);
        addTransition(oldStartPC, transitionId, isDeterministic ? cond : null);

        // visit 'while'
        this.startPC = whilePC;
        // The body's end is the loop head, so the condition is evaluated again after each
        // iteration.
        this.endPC = oldStartPC;
        node.getChild().visit(this);

        // write branch to end
        transitionId = assignNewTransition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        writeNextPC(oldEndPC);
        output.println("event = EventCode.TAU_ACTION;");
        output.println("break;");
        output.decreaseIndent();
        addTransition(oldStartPC, transitionId, isDeterministic ? cond.createNegation() : null);
        // no visit 'end'
        return null;
    }

    /**
     * A method call takes two transitions. The first pushes a frame whose return address is a
     * fresh PC and jumps into the method. The second, at that PC, reads the return value, pops the
     * frame and assigns. A plain value is assigned in a single transition.
     */
    public Object visitParsedAssignment(TBPAssignment<TranslationReference> node) {
        TBPValue<TranslationReference> child = (TBPValue<TranslationReference>) node.getChild();
        TranslationMethod method = null;
        if (child.isMethodCall()) {
            MethodCall<TranslationReference> methodCall = child.getMethodCall();
            method = (TranslationMethod) methodCall.getMethod();
            // Only methods with a return type can appear on the right of an assignment.
            boolean hasReturn = method.getMethodSignature().getReturnType() != null;
            if (!hasReturn) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            int transitionId = assignNewTransition();
            int afterCall = assignNewPC();
            output.print("case ");
            output.print(transitionId);
            output.println(':');
            output.increaseIndent();
            writeMethodCallEvent(methodCall, method);
            writePushStack(methodCall, method, afterCall);
            writeNextPC(method.getInitialPC());
            output.println("break;");
            output.decreaseIndent();
            addTransition(startPC, transitionId, null);
            // The assign transition below must leave the PC the call returns to, not the original
            // start.
            startPC = afterCall;
        }

        // assign transition
        int transitionId = assignNewTransition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        if (child.isMethodCall()) {
            output.println("returnValue = threadState.getReturnValue();");
            writePopStack();
            node.getIdf().writeAssignValue(output, new TranslationReturnValue((EnumerationType) method.getMethodSignature().getReturnType()));
        } else {
            node.getIdf().writeAssignValue(output, child.getVarname());
        }
        writeNextPC(endPC);
        output.println("event = EventCode.TAU_ACTION;");
        output.println("break;");
        output.decreaseIndent();
        addTransition(startPC, transitionId, null);

        return null;
    }

    /**
     * The body starts at the method's preassigned initial PC. For a void method, endPC gets an
     * implicit return transition, so running off the end of the body returns to the caller. A
     * method with a return type gets no such transition.
     */
    public Object visitParsedMethodDeclaration(TBPMethodDeclaration<TranslationReference> node) {
        currentMethod = (TranslationMethod) node.getMethod();
        startPC = currentMethod.getInitialPC();
        methodEncoders.add(currentMethod);

        if (currentMethod.getMethodSignature().getReturnType() == null) {
            endPC = assignNewPC();
            int transitionId = assignNewTransition();
            output.print("case ");
            output.print(transitionId);
            output.println(':');
            output.increaseIndent();
            writeMethodVoidReturn();
            writeMethodReturnVoidEvent(currentMethod);
            output.decreaseIndent();
            addTransition(endPC, transitionId, null);
        }
        node.getChild().visit(this);
        // Cleared so that a return outside a reaction body has no method.
        currentMethod = null;
        return null;
    }

    /**
     * The acquire transition is guarded by mutex == UNLOCKED and sets LOCKED in the same
     * transition. Testing and setting therefore happen in one step, and another thread cannot take
     * the mutex between them. The body runs from beforePC to afterPC. A separate unguarded
     * transition then sets UNLOCKED and continues to the original endPC.
     */
    public Object visitParsedSync(TBPSync<TranslationReference> node) {
        // mutex type
        TranslationEnumerationType mutexType = (TranslationEnumerationType) architecture.getTypes().get(EnumerationType.MUTEX_TYPE.getName());
        // mutex states
        TranslationConstant UNLOCKED = (TranslationConstant) mutexType.getEnums().get(EnumerationType.UNLOCKED.getName());
        TranslationConstant LOCKED = (TranslationConstant) mutexType.getEnums().get(EnumerationType.LOCKED.getName());

        // acquire mutex and visit body
        // guard
        ITBPCondition<TranslationReference> guard = new TBPEquals(node.getMutex(), UNLOCKED);

        int oldStartPC = startPC;
        int oldEndPC = endPC;
        int beforePC = assignNewPC();
        int afterPC = assignNewPC();
        // acquire mutex branch
        int transitionId = assignNewTransition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        node.getMutex().writeAssignValue(output, LOCKED);
        writeNextPC(beforePC);
        output.println("event = EventCode.TAU_ACTION;");
        output.println("break;");
        output.decreaseIndent();
        addTransition(oldStartPC, transitionId, guard);
        // visit body
        startPC = beforePC;
        endPC = afterPC;
        node.getChild(0).visit(this);

        // release mutex and return
        transitionId = assignNewTransition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        node.getMutex().writeAssignValue(output, UNLOCKED);
        writeNextPC(oldEndPC);
        output.println("event = EventCode.TAU_ACTION;");
        output.println("break;");
        output.decreaseIndent();
        // Leaves afterPC, the end the body was given.
        addTransition(afterPC, transitionId, null);

        return null;
    }

    public Object visitParsedWait(TBPWait<TranslationReference> node) {
        throw new NoSuchMethodError();
    }

    /**
     * A bare tau step, because startPC and endPC are distinct PCs; without it the thread could
     * never leave startPC.
     */
    public Object visitParsedImperativeNull(TBPImperativeNull<TranslationReference> node) {
        // write transition
        int transitionId = assignNewTransition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        writeNextPC(endPC);
        output.println("event = EventCode.TAU_ACTION;");
        output.println("break;");
        output.decreaseIndent();
        addTransition(startPC, transitionId, null);
        return null;
    }

    /**
     * Pushes a frame and jumps into the method, with endPC as the return address. A method with a
     * return value returns first to an extra PC. That PC only pops the frame, discarding the
     * value, and then continues to the original endPC.
     */
    public Object visitParsedEmit(TBPEmit<TranslationReference> node) {
        MethodCall<TranslationReference> methodCall = node.getMethodCall();
        TranslationMethod method = (TranslationMethod) methodCall.getMethod();
        boolean hasReturn = method.getMethodSignature().getReturnType() != null;

        // The pop transition is created before the call, because the call's return address is read
        // from endPC.
        if (hasReturn) {
            int transitionId = assignNewTransition();
            int popPC = assignNewPC();
            output.print("case ");
            output.print(transitionId);
            output.println(':');
            output.increaseIndent();
            writePopStack();
            writeNextPC(endPC);
            output.println("event = EventCode.TAU_ACTION;");
            output.println("break;");
            output.decreaseIndent();
            addTransition(popPC, transitionId, null);
            // endPC stays changed after this visit; enclosing nodes restore their own copy.
            this.endPC = popPC;
        }
        int transitionId = assignNewTransition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        writeMethodCallEvent(methodCall, method);
        writePushStack(methodCall, method, endPC);
        writeNextPC(method.getInitialPC());
        output.println("break;");
        output.decreaseIndent();
        addTransition(startPC, transitionId, null);
        return null;
    }

    public Object visitParsedAlternative(TBPAlternative<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object visitParsedParallel(TBPParallel<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object visitParsedParallelOr(TBPParallelOr<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object visitParsedSequence(TBPSequence<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object visitParsedAccept(TBPAccept<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object visitParsedNull(TBPProvisionNull<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object visitLimitedReentrancy(TBPLimitedReentrancy<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object visitParsedRepetition(TBPRepetition<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object visitUnlimitedReentrancy(TBPUnlimitedReentrancy<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object visitParsedProvisionContainerNode(TBPProvisionContainerNode<TranslationReference> node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The thread starts at its preassigned initial PC. Its end PC gets a transition that clears
     * the thread's slot, which terminates the thread.
     */
    public Object visitParsedThreadContainerNode(TBPThreadContainerNode<TranslationReference> node) {
        TranslationAutonomous thread = (TranslationAutonomous) node.getName();
        startPC = thread.getInitialPC();
        endPC = assignNewPC();
        int transitionId = assignNewTransition();
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        output.println("state.threads[threadId] = null;");
        output.println("event = EventCode.TAU_ACTION;");
        output.println("break;");
        output.decreaseIndent();
        addTransition(endPC, transitionId, null);

        node.getChild().visit(this);
        return null;
    }

    /**
     * Writes the generated executeTransition method. Every transition of every thread and reaction
     * becomes one case of its switch.
     */
    public Object visitSpecification(TBPSpecification<TranslationReference> node) {
        output.println();
        output.println();
        output.println("public long executeTransition(State state, int threadId, int transition) throws TBPPropertyViolationException {");
        output.increaseIndent();
        output.println("state.prepareThreadExecution(threadId);");
        output.println("ThreadState threadState = state.threads[threadId];");
        // Declared without a value, so every generated case must assign event or the generated
        // class does not compile. The default case throws instead.
        output.println("long event;");
        output.println("byte returnValue;");
        output.println();
        output.println("switch(transition) {");
        output.increaseIndent();
        // PCs below this count are the initial PCs already handed out by the architecture.
        this.numAssignedPC = architecture.getNumAssignedInitialPC();
        for (TBPThreadContainerNode<TranslationReference> thread : node.getThreads()) {
            thread.visit(this);
        }
        for (TBPMethodDeclaration<TranslationReference> reaction : node.getReactions()) {
            reaction.visit(this);
        }
        output.println("default: throw new UnsupportedOperationException(\"Transition number out of bounds.\");");
        output.decreaseIndent();
        output.println("}");
        output.println("event = advanceProvisions(state, event);");
        output.println("state.finishThreadExecution(threadId);");
        output.println("return event;");
        output.decreaseIndent();
        output.println("}");
        output.println();
        return null;
    }

    /**
     * Counter only; numbers are never reused.
     */
    private int assignNewPC() {
        return numAssignedPC++;
    }

    private int assignNewTransition() {
        return numAssignedTransitions++;
    }

    /**
     * Grows the table with null rows until index pc exists. Transitions at one PC keep the order
     * in which they were added.
     */
    private void addTransition(int pc, int transitionId, ITBPCondition<TranslationReference> guard) {
        List<Transition> state;
        if (pc >= transitions.size() || (state = transitions.get(pc)) == null) {
            state = new LinkedList<Transition>();
            while (transitions.size() <= pc) {
                transitions.add(null);
            }
            transitions.set(pc, state);
        }
        // The guard is stored as an index into guardKeeper. A null guard is passed through, and
        // the same happens for every unguarded transition.
        state.add(new Transition(transitionId, guardKeeper.indexGuard(guard)));
    }

    /**
     * One row per PC, followed by one extra null row after the last PC.
     */
    private void writeTransitionTable() {
        output.println("private static final Transition[][] transtionTable = new Transition[][]{");
        output.increaseIndent();
        for (List<Transition> state : transitions) {
            // A PC with no outgoing transitions gets a null row, so nextTransitions returns null
            // for it.
            if (state == null || state.size() == 0) {
                output.println("null,");
                continue;
            }
            output.print("new Transition[] {");
            boolean first = true;
            for (Transition t : state) {
                if (first) {
                    first = false;
                } else {
                    output.append(',');
                }
                output.print("new Transition(");
                output.print(t.transitionId);
                output.append(',');
                output.print(t.guardId);
                output.print(')');
            }
            output.println("},");
        }
        output.println("null");
        output.decreaseIndent();
        output.println("};");
    }

    /**
     * Writes the State constructor arguments: thread states, per-component variable stores, and
     * provision initial states. Each part is written as null when empty.
     */
    private void writeInitialState() {
        output.println("private static final State initialState = new State(");
        output.increaseIndent();

        if (architecture.getNumThreads() == 0) {
            output.println("null,");
        } else {
            // threads of all components
            output.print("new ThreadState[]{");

            boolean first = true;
            // Threads are listed component by component, in the iteration order of getComponents()
            // and then getThreads().
            for (Component c : architecture.getComponents()) {
                for (Autonomous t : c.getThreads().values()) {
                    TranslationAutonomous thread = (TranslationAutonomous) t;
                    if (first) {
                        first = false;
                    } else {
                        output.print(',');
                    }
                    // A thread without locals starts with no stack frame. Otherwise a frame holds
                    // the initial codes of its locals.
                    if (t.getLocals() == null || t.getLocals().isEmpty()) {
                        output.print("new ThreadState(null,");
                    } else {
                        output.print("new ThreadState(");
                        output.print("new StackFrame(null, new VariableStore(new byte[]{");
                        boolean f = true;
                        for (LocalVariable l : t.getLocals().values()) {
                            if (!f) {
                                output.print(", ");
                            } else {
                                f = false;
                            }
                            output.print(l.getInitialValue().getCode());
                        }
                        output.print("}), 0, null),");
                    }
                    output.print(thread.getInitialPC());
                    output.print(")");
                }
            }
            output.println("},");
        }
        // state variables of all components
        if (architecture.getNumStateVariableSets() == 0) {
            output.println("null,");
        } else {
            output.print("new VariableStore[]{");
            boolean firstSet = true;
            for (Component c : architecture.getComponents()) {
                Collection<StateVariable> vars = c.getStateVariables().values();
                // Components without state variables get no store, so store positions count only
                // components that have variables.
                if (vars == null || vars.size() <= 0) {
                    continue;
                }
                boolean first = true;

                if (firstSet) {
                    firstSet = false;
                } else {
                    output.print(',');
                }
                output.print("new VariableStore(new byte[]{");
                for (StateVariable var : vars) {
                    if (first) {
                        first = false;
                    } else {
                        output.print(',');
                    }
                    TranslationConstant initVal = (TranslationConstant) var.getInitialValue();
                    initVal.writeReadValue(output);
                }
                output.print("})");
            }
            // end variable store array
            output.println("},");
        }
        // provisions
        if (provisions == null || provisions.length == 0) {
            output.println("null");
        } else {
            output.print("new int[]{");
            boolean first = true;
            for (Observer prov : provisions) {
                if (first) {
                    first = false;
                } else {
                    output.print(',');
                }
                output.print(prov.initialState());
            }
            output.println("}");
        }

        output.decreaseIndent();
        output.println(");");
    }

    private void writeNextPC(int nextPC) {
        output.print("threadState.setProgramCounter(");
        output.print(nextPC);
        output.println(");");
    }

    /**
     * Pops the frame here, because a void return has no value to pass back.
     */
    private void writeMethodVoidReturn() {
        output.println("threadState.setProgramCounter(threadState.getReturnAddress());");
        output.println("threadState.popStackFrame();");
    }

    /**
     * Leaves the frame in place, so the caller can read the return value before popping.
     */
    private void writeMethodReturn(TranslationReference retValue) {
        output.print("threadState.setReturnValue(");
        retValue.writeReadValue(output);
        output.println(");");
        output.println("threadState.setProgramCounter(threadState.getReturnAddress());");
    }

    private void writePopStack() {
        output.println("threadState.popStackFrame();");
    }

    /**
     * Writes pushStackFrame(parameter store, local store, return address). Either store is null
     * when the method declares no parameters or locals. Locals start at their initial values, in
     * declaration order.
     */
    private void writePushStack(MethodCall<TranslationReference> call, TranslationMethod method, int retAddress) {
        LinkedHashMap<String, LocalVariable> locals = method.getLocals();
        LinkedHashMap<String, Parameter> params = method.getParameters();
        output.println("threadState.pushStackFrame(");
        output.increaseIndent();

        if (params != null && !params.isEmpty()) {
            output.print("new VariableStore(new byte[]{");
            // Presence is tested on the declared parameters, but the bytes come from the call's
            // arguments, so the two lists must match in length and order.
            writeReferenceList(call.getParamDecl());
            output.println("}),");
        } else {
            output.println("null,");
        }

        if (locals != null && !locals.isEmpty()) {
            output.print("new VariableStore(new byte[]{");
            boolean first = true;
            for (LocalVariable var : locals.values()) {
                TranslationConstant initVal = (TranslationConstant) var.getInitialValue();
                if (first) {
                    first = false;
                } else {
                    output.print(", ");
                }
                initVal.writeReadValue(output);
            }
            output.println("}),");
        } else {
            output.println("null,");
        }
        output.print(retAddress);
        output.println(");");
        output.decreaseIndent();
    }

    /**
     * Method encoder fields must be written before the encoder classes, because writing them fills
     * methodEncoderDemand. HashSet iteration order is unspecified, so the order of the generated
     * members can differ between runs.
     */
    private void writeMethodEncoders() {
        output.println();
        for (TranslationMethod method : this.methodEncoders) {
            writeMethodEncoder(method);
        }
        output.println();
        for (int numParams : this.methodEncoderDemand) {
            writeMethodEncoderClass(numParams);
        }
        output.println();
        output.print("public ");
        output.print(this.className);
        output.println("(Observer[] provisions, EventTable eventTable) {");
        output.increaseIndent();
        output.println("super(provisions, eventTable);");
        output.println();
        // The generated constructor assigns each encoder its method code from the event table.
        for (TranslationMethod m : methodEncoders) {
            m.writeReadValue(output);
            output.print(".setMethodCode(eventTable.encodeMethod(");
            m.writeReadValue(output);
            output.println(".getMethodName()));");
        }
        output.decreaseIndent();
        output.println("}");
    }

    /**
     * Declares a MethodEncoderN field, where N is the parameter count. Its arguments are the
     * return domain size (0 for void) and each parameter's domain size.
     */
    private void writeMethodEncoder(TranslationMethod method) {
        MethodSignature<Reference> sig = method.getMethodSignature();
        Collection<Reference> params = sig.getParams().keySet();

        output.print("private static final MethodEncoder");
        output.print(params.size());
        this.methodEncoderDemand.add(params.size());
        output.print(' ');
        method.writeReadValue(output);
        output.print(" = new MethodEncoder");
        output.print(params.size());
        output.print("(\"");
        output.print(method.getFullname());
        output.print("\", ");
        EnumerationType retType = (TranslationEnumerationType) sig.getReturnType();
        if (retType != null) {
            output.print(retType.getEnums().size());
        } else {
            output.print('0');
        }
        for (Reference paramRef : params) {
            TranslationParameter param = (TranslationParameter) paramRef;
            output.print(", ");
            output.print(param.getType().getEnums().size());
        }
        output.println(");");
    }

    /**
     * Generates MethodEncoderN with a constructor that takes N domain sizes and an
     * encodeMethodCallN that takes N parameter codes.
     */
    private void writeMethodEncoderClass(int params) {
        output.println();
        output.print("private static class MethodEncoder");
        output.print(params);
        output.println(" extends EventTableImpl.MethodEncoderImpl {");
        output.increaseIndent();
        output.print("public MethodEncoder");
        output.print(params);
        output.print("(String methodName, int retValDomain");
        for (int i = 0; i < params; i++) {
            output.print(", int dom");
            output.print(i);
        }
        output.println(") {");
        output.increaseIndent();
        output.print("super(methodName, retValDomain");
        for (int i = 0; i < params; i++) {
            output.print(", dom");
            output.print(i);
        }
        output.println(");");
        output.decreaseIndent();
        output.println("}");

        output.println();
        output.print("public long encodeMethodCall");
        output.print(params);
        if (params > 0) {
            output.print("(int param0");
            for (int i = 1; i < params; i++) {
                output.print(", int param");
                output.print(i);
            }
            output.println(") {");
        } else {
            output.println("() {");
        }
        output.increaseIndent();
        // Parameters are packed in mixed radix, with param0 as the lowest digit. For domains {3,
        // 4} and params (2, 1): 1*3 + 2 = 5, within 0..11. Codes are unique only while each param
        // is inside its domain and the product of all domains fits in an int. The asserts check
        // only the domains, and only when assertions are enabled. With no parameters the code
        // stays 0.
        output.println("int paramCode = 0;");
        for (int i = params - 1; i >= 0; i--) {
            output.print("assert (param");
            output.print(i);
            output.print(" < parameterDomains[");
            output.print(i);
            output.print("] && 0 <= param");
            output.print(i);
            output.println(");");
            output.print("paramCode += param");
            output.print(i);
            output.println(';');
            if (i != 0) {
                output.print("paramCode *= parameterDomains[");
                output.print(i - 1);
                output.println("];");
            }
        }
        output.println("return EventCode.encodeMethodCall(methodCode, paramCode);");
        output.decreaseIndent();
        output.println("}");
        output.decreaseIndent();
        output.println("}");
    }

    /**
     * The suffix N comes from the call's argument count, so it must equal the parameter count used
     * for this method's MethodEncoderN field. Written before the push, as the arguments are read
     * in the caller's frame.
     */
    private void writeMethodCallEvent(MethodCall<TranslationReference> call, TranslationMethod method) {
        List<TranslationReference> params = call.getParamDecl();
        output.print("event = ");
        method.writeReadValue(output);
        output.print(".encodeMethodCall");
        output.print(params.size());
        output.print('(');
        writeReferenceList(call.getParamDecl());
        output.println(");");
    }

    private void writeMethodReturnEvent(TranslationReference retValue, TranslationMethod method) {
        output.print("event = ");
        method.writeReadValue(output);
        output.print(".encodeMethodReturn(");
        retValue.writeReadValue(output);
        output.println(");");
        output.println("break;");
    }

    private void writeMethodReturnVoidEvent(TranslationMethod method) {
        output.print("event = ");
        method.writeReadValue(output);
        output.println(".encodeMethodReturn(EventCode.VOID_VALUE);");
        output.println("break;");
    }

    /**
     * Comma-separated read expressions, in list order; writes nothing for an empty list.
     */
    private void writeReferenceList(List<TranslationReference> list) {
        boolean first = true;
        for (TranslationReference ref : list) {
            if (first) {
                first = false;
            } else {
                output.print(", ");
            }
            ref.writeReadValue(output);
        }
    }
}
