/*
 * Translates a parsed TBP behavior specification into generated source code in which each
 * transition is one switch case that sets the next program counter and an event code. transformTBP
 * writes the preamble and walks the tree with this visitor. visitSpecification encloses the thread
 * and reaction bodies between one start and one end of the execute-transition code. Each node
 * visit prints its case blocks to output and links them with addTransition from a source PC, under
 * a guard or none. The fields startPC and endPC hold the entry and exit PCs of the fragment being
 * visited, and composite nodes allocate fresh PCs and reset these fields before each child visit,
 * so the order of field writes and child visits decides how fragments connect.
 */
package org.ow2.dsrg.fm.badger.translation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.ow2.dsrg.fm.badger.reference.TranslationArchitecture;
import org.ow2.dsrg.fm.badger.reference.TranslationAutonomous;
import org.ow2.dsrg.fm.badger.reference.TranslationConstant;
import org.ow2.dsrg.fm.badger.reference.TranslationEnumerationType;
import org.ow2.dsrg.fm.badger.reference.TranslationMethod;
import org.ow2.dsrg.fm.badger.reference.TranslationReference;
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
import org.ow2.dsrg.fm.tbplib.reference.MethodCall;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

/**
 * Every visit returns null, and the encoding is written to output as a side effect. The visitor is
 * stateful and not reentrant, because nested visits communicate only through startPC and endPC.
 */
public class BehaviorEncodingVisitor extends BehaviorClassWriter implements TBPVisitor<Object, TranslationReference> {

    /**
     * PC from which the fragment currently being visited starts. Each visit registers its first
     * transition from this PC.
     */
    private int startPC = 0;
    /**
     * PC that the current fragment must reach when it completes normally. A parent sets it before
     * visiting a child.
     */
    private int endPC = 0;

    public BehaviorEncodingVisitor(Observer[] provisions, TranslationArchitecture architecture) {
        // Convenience constructor that prints the generated code to standard output.
        this(new CodeWriter(System.out, true), provisions, architecture);
    }

    public BehaviorEncodingVisitor(CodeWriter output, Observer[] provisions, TranslationArchitecture architecture) {
        super(output, provisions, architecture);
    }

    /**
     * Each call gets a fresh GuardKeeper, so guards from an earlier translation do not carry over.
     * It returns false when the CodeWriter reports a write error at any point during preamble,
     * body or epilogue.
     */
    public boolean transformTBP(TBPSpecification<TranslationReference> tbp, String className, String packageName) {
        this.className = className;

        this.guardKeeper = new GuardKeeper();
        writePreamble(className, packageName);

        tbp.visit(this);

        writeEpilogue();
        return !output.checkError();
    }

    /**
     * Splits the fragment at a new middle PC. For example, with start 3, end 7 and middle 8, the
     * left part is encoded 3→8 and the right part 8→7.
     */
    public Object visitParsedImperativeSequence(TBPImperativeSequence<TranslationReference> node) {
        int oldEndPC = this.endPC;
        int middlePC = assignNewPC();
        this.endPC = middlePC;
        node.getLeft().visit(this);

        // The right part starts where the left part ended. endPC is restored because the left part
        // was visited with endPC set to the middle PC.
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
     * Each case gets an unguarded-action branch from the entry PC to its own body PC. An extra
     * default branch is always emitted, so values that match no case still leave the entry PC.
     */
    public Object visitParsedSwitch(TBPSwitch<TranslationReference> node) {
        int oldStartPC = this.startPC;
        int oldEndPC = this.endPC;
        boolean isNondeterministic = node.isNondeterministic();
        Set<TranslationReference> cases = new HashSet<TranslationReference>();
        Iterator<TBPNode<TranslationReference>> it = node.getChildren().iterator();
        // The children iterator advances in step with the cases, so the i-th case is paired with
        // the i-th child.
        for (TranslationReference c : node.getCases()) {
            cases.add(c);
            int bodyPC = assignNewPC();

            // write branch to switch body
            int transitionId = assignNewTransition();
            // In a nondeterministic switch the branch has no guard, so any case may be taken.
            // Otherwise the branch requires the switch variable to equal the case.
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
            // endPC is reset for every case because a body visit can overwrite the field
            // (visitParsedEmit does), and every body must end at the switch's exit.
            this.endPC = oldEndPC;
            it.next().visit(this);
        }
        TBPNode<TranslationReference> defaultBranch = node.getDefaultBranch();

        // write branch to default
        int transitionId = assignNewTransition();
        // The default branch is guarded by the variable not being in the collected case set.
        // Duplicate cases collapse in the HashSet.
        ITBPCondition<TranslationReference> cond = isNondeterministic ? null : new TBPNotInSet(node.getValue().getVarname(), cases);
        output.print("case ");
        output.print(transitionId);
        output.println(':');
        output.increaseIndent();
        // Without a default body, unmatched values go straight from the entry PC to the exit PC.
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
     * Branches from the entry PC to a new then-PC under the condition, and to an else-PC, or to
     * the end, under its negation.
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
        // A nondeterministic condition leaves both branches unguarded, so either may be chosen. It
        // is never negated.
        boolean isDeterministic = !(cond instanceof TBPNondetCondition);
        // startPC still equals oldStartPC here, since nothing has reassigned it yet.
        addTransition(startPC, transitionId, isDeterministic ? cond : null);

        // visit 'then'
        this.startPC = thenPC;
        // The then-part is visited with the inherited endPC, so it rejoins at the if's exit.
        node.getChild(0).visit(this);

        // Without an else, the negated condition leads from the entry PC straight to the end.
        if (!node.hasElse()) { // no else branch
            addTransition(oldStartPC, writeTauCase(oldEndPC), isDeterministic ? cond.createNegation() : null);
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
        // The else branch uses the negated condition, so exactly one deterministic branch is
        // enabled.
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
     * Links the current PC to a return case rather than to endPC, so control does not continue to
     * endPC from this node.
     */
    public Object visitParsedReturn(TBPReturn<TranslationReference> node) {
        addTransition(startPC, writeReturnCase(node.getIdf()), null);
        return null;
    }

    /**
     * The loop head is the entry PC itself. For example, with start 5, end 9 and whilePC 11, the
     * encoding is 5→11 under the condition, the body 11→5, and 5→9 under the negated condition.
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
        // The body ends back at the loop head, where both guards are evaluated again on each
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
     * A value that is a method call is split into a call transition followed by an assignment
     * transition. Any other value yields a single assignment transition from startPC to endPC.
     */
    public Object visitParsedAssignment(TBPAssignment<TranslationReference> node) {
        TBPValue<TranslationReference> child = (TBPValue<TranslationReference>) node.getChild();
        TranslationMethod method = null;
        if (child.isMethodCall()) {
            MethodCall<TranslationReference> methodCall = child.getMethodCall();
            method = (TranslationMethod) methodCall.getMethod();
            boolean hasReturn = method.getMethodSignature().getReturnType() != null;
            if (!hasReturn) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            // For example, with start 4 and end 6, and a new PC 10, the call goes 4→10 and the
            // assignment goes 10→6.
            int afterCall = assignNewPC();
            addTransition(startPC, writeCallCase(methodCall, afterCall), null);
            startPC = afterCall;
        }

        // assign transition
        addTransition(startPC, writeAssignmentCase(node, endPC), null);

        return null;
    }

    /**
     * Encodes one reaction starting at the method's own initial PC. currentMethod is set for the
     * duration of the body visit and cleared afterwards.
     */
    public Object visitParsedMethodDeclaration(TBPMethodDeclaration<TranslationReference> node) {
        currentMethod = (TranslationMethod) node.getMethod();
        startPC = currentMethod.getInitialPC();
        methodEncoders.add(currentMethod);

        // For methods with no return type, a fresh end PC carries an unguarded return, so
        // finishing the body returns without an explicit return node.
        if (currentMethod.getMethodSignature().getReturnType() == null) {
            endPC = assignNewPC();
            addTransition(endPC, writeReturnCase(null), null);
        }
        node.getChild().visit(this);
        currentMethod = null;
        return null;
    }

    /**
     * Encodes a synchronized block as three steps: acquire the mutex, run the body, release the
     * mutex. The mutex type and its two states are looked up by name in the architecture.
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
        // Both PCs are allocated before the body is visited, so the body can be bound to the fixed
        // afterPC where the release transition starts.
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
        // The release has no guard and writes UNLOCKED before jumping to the block's original
        // exit.
        addTransition(afterPC, transitionId, null);

        return null;
    }

    public Object visitParsedWait(TBPWait<TranslationReference> node) {
        throw new NoSuchMethodError();
    }

    /**
     * Encodes an empty statement as a single unguarded step from startPC to endPC.
     */
    public Object visitParsedImperativeNull(TBPImperativeNull<TranslationReference> node) {
        addTransition(startPC, writeTauCase(endPC), null);
        return null;
    }

    /**
     * A call to a method that returns a value gets an extra pop step after it. For example, with
     * start 4, end 9 and popPC 12, the call goes 4→12 and the pop goes 12→9.
     */
    public Object visitParsedEmit(TBPEmit<TranslationReference> node) {
        MethodCall<TranslationReference> methodCall = node.getMethodCall();
        TranslationMethod method = (TranslationMethod) methodCall.getMethod();
        boolean hasReturn = method.getMethodSignature().getReturnType() != null;

        if (hasReturn) {
            int popPC = assignNewPC();
            addTransition(popPC, writePopCase(endPC), null);
            // The call transition below now targets popPC instead of the original end.
            this.endPC = popPC;
        }
        addTransition(startPC, writeCallCase(methodCall, endPC), null);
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
     * A thread runs from its own initial PC to a fresh end PC whose transition writes the
     * thread-end case.
     */
    public Object visitParsedThreadContainerNode(TBPThreadContainerNode<TranslationReference> node) {
        TranslationAutonomous thread = (TranslationAutonomous) node.getName();
        startPC = thread.getInitialPC();
        endPC = assignNewPC();
        addTransition(endPC, writeThreadEndCase(), null);

        node.getChild().visit(this);
        return null;
    }

    /**
     * All threads are encoded before any reaction, inside a single start/end pair of
     * execute-transition code.
     */
    public Object visitSpecification(TBPSpecification<TranslationReference> node) {
        writeExecuteTransitionStart();
        for (TBPThreadContainerNode<TranslationReference> thread : node.getThreads()) {
            thread.visit(this);
        }
        for (TBPMethodDeclaration<TranslationReference> reaction : node.getReactions()) {
            reaction.visit(this);
        }
        writeExecuteTransitionEnd();
        return null;
    }
}
