/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ow2.dsrg.fm.tbplib.architecture.Method;
import org.ow2.dsrg.fm.tbplib.ltsa.visitor.FindMethodCallsVisitor;
import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.TBPMethodDeclaration;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPValue;
import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;
import org.ow2.dsrg.fm.tbplib.node.guard.*;
import org.ow2.dsrg.fm.tbplib.provision.actuator.visitor.VariableFactory;
import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.Parameter;
import org.ow2.dsrg.fm.tbplib.reference.Reference;

/** Inlines called reactions into the threads of an LTSA specification. */
public class LTSAInlineHepler<R> {
    private final FindMethodCallsVisitor<R> finder;
    private final VariableFactory<R> variableFactory;
    private final LTSAThread<TBPNode<R>, R> thread;
    private final List<R> occupiedNames = new ArrayList<R>();
    private final Map<Label<R>, LTSAMethod<TBPNode<R>, R>> calledMethods = new HashMap<Label<R>, LTSAMethod<TBPNode<R>, R>>();

    /** One in-lined invocation (or the thread itself): its copies, renamings and where it returns to. */
    private static class Invocation<R> {
        final Map<LTSA<TBPNode<R>, R>, LTSAImpl<TBPNode<R>, R>> copies = new IdentityHashMap<LTSA<TBPNode<R>, R>, LTSAImpl<TBPNode<R>, R>>();
        final Map<R, R> renaming = new HashMap<R, R>();
        /** The callee's fresh locals set back to their initial values on return. */
        final List<TBPAssignment<R>> resets = new ArrayList<TBPAssignment<R>>();
        final LTSAMethod<TBPNode<R>, R> method;
        final LTSA<TBPNode<R>, R> callStep;
        final Invocation<R> caller;
        final R resultTarget;

        Invocation(LTSAMethod<TBPNode<R>, R> method, LTSA<TBPNode<R>, R> callStep, Invocation<R> caller, R resultTarget) {
            this.method = method;
            this.callStep = callStep;
            this.caller = caller;
            this.resultTarget = resultTarget;
        }

        R rename(R reference) {
            return renaming.containsKey(reference) ? renaming.get(reference) : reference;
        }
    }

    private LTSAInlineHepler(FindMethodCallsVisitor<R> finder, VariableFactory<R> variableFactory, LTSAThread<TBPNode<R>, R> thread) {
        this.finder = finder;
        this.variableFactory = variableFactory;
        this.thread = thread;
        for (TBPVariableDefinition<R> local : thread.getLocalVariables()) {
            occupiedNames.add(local.getName());
        }
    }

    /**
     * Returns a new specification whose threads contain private copies of every (transitively)
     * called reaction, resolved by the finder: the call step passes the arguments to fresh locals
     * (from the variable factory) standing for the callee's parameters and locals; the callee's
     * return step stores the result into the target of a call-valued assignment, resets those
     * locals and goes on where the caller does. Recursion cannot be in-lined.
     */
    public static <R> LTSASpecification<TBPNode<R>, R> inline(LTSASpecification<TBPNode<R>, R> spec,
            FindMethodCallsVisitor<R> finder, VariableFactory<R> variableFactory) {
        LTSASpecification<TBPNode<R>, R> result = new LTSASpecification<TBPNode<R>, R>();
        for (LTSAThread<TBPNode<R>, R> t : spec.getThreads()) {
            LTSAThreadImpl<TBPNode<R>, R> thread = new LTSAThreadImpl<TBPNode<R>, R>(t.getName(), t.getLocalVariables(),
                    t.getReplicationFactor());
            thread.setCodeReference(t.getCodeReference());
            thread.setGuard(t.getGuard());
            LTSAInlineHepler<R> helper = new LTSAInlineHepler<R>(finder, variableFactory, thread);
            helper.calledMethods.putAll(t.visit(finder));
            Invocation<R> top = new Invocation<R>(null, null, null, null);
            for (LTSA<TBPNode<R>, R> next : t.getTransitions()) {
                thread.connectTransition(helper.copy(next, top));
            }
            result.addThread(thread);
        }
        return result;
    }

    private LTSAImpl<TBPNode<R>, R> copy(LTSA<TBPNode<R>, R> step, Invocation<R> in) {
        LTSAImpl<TBPNode<R>, R> copy = in.copies.get(step);
        if (copy != null) {
            return copy;
        }
        copy = new LTSAImpl<TBPNode<R>, R>();
        in.copies.put(step, copy);
        copy.setCodeReference(step.getCodeReference());
        copy.setGuard(rename(step.getGuard(), in));
        Label<R> call = null;
        R returned = null;
        for (Label<R> l : step.getLabels()) {
            List<R> parameters = new ArrayList<R>();
            for (R p : l.getParameters()) {
                parameters.add(in.rename(p));
            }
            copy.getLabels().add(new Label<R>(l.isMethodCall(), l.getInterface(), l.getMethod(), parameters, in.rename(l.getReturnValue())));
            call = l.isMethodCall() ? l : call;
            returned = l.isMethodCall() ? returned : in.rename(l.getReturnValue());
        }
        R resultTarget = null;
        for (TBPAssignment<R> a : step.getAssignments()) {
            TBPValue<R> value = (TBPValue<R>) a.getChild();
            if (value.isMethodCall()) {
                resultTarget = in.rename(a.getIdf());
            } else {
                copy.getAssignments().add(new TBPAssignment<R>(in.rename(a.getIdf()), new TBPValue<R>(in.rename(value.getVarname()))));
            }
        }
        if (call != null) {
            Invocation<R> callee = invoke(call, step, in, resultTarget, copy);
            for (LTSA<TBPNode<R>, R> next : callee.method.getTransitions()) {
                copy.connectTransition(copy(next, callee));
            }
        } else if (in.method != null && step.getTransitions().isEmpty()) {
            if (in.resultTarget != null) {
                copy.getAssignments().add(new TBPAssignment<R>(in.resultTarget, new TBPValue<R>(returned)));
            }
            copy.getAssignments().addAll(in.resets);
            for (LTSA<TBPNode<R>, R> next : in.callStep.getTransitions()) {
                copy.connectTransition(copy(next, in.caller));
            }
        } else {
            for (LTSA<TBPNode<R>, R> next : step.getTransitions()) {
                copy.connectTransition(copy(next, in));
            }
        }
        return copy;
    }

    /** A new invocation of the called method; the call step's copy passes the arguments. */
    @SuppressWarnings("unchecked")
    private Invocation<R> invoke(Label<R> call, LTSA<TBPNode<R>, R> callStep, Invocation<R> caller, R resultTarget,
            LTSAImpl<TBPNode<R>, R> callCopy) {
        LTSAMethod<TBPNode<R>, R> method = calledMethods.get(call);
        for (Invocation<R> i = caller; i != null; i = i.caller) {
            if (i.method == method) {
                throw new UnsupportedOperationException("A recursive call of " + call.getMethod() + " cannot be in-lined.");
            }
        }
        calledMethods.putAll(method.visit(finder));
        Invocation<R> callee = new Invocation<R>(method, callStep, caller, resultTarget);
        TBPMethodDeclaration<R> declaration = (TBPMethodDeclaration<R>) method.getCodeReference();
        Method m = (Method) declaration.getMethod();
        int i = 0;
        for (Parameter p : m.getParameters().values()) {
            R local = fresh(m, (R) p, p.getType(), 0, callee);
            callCopy.getAssignments().add(new TBPAssignment<R>(local, new TBPValue<R>(caller.rename(call.getParameters().get(i++)))));
        }
        for (TBPVariableDefinition<R> local : declaration.getLocals()) {
            fresh(m, local.getName(), (EnumerationType) local.getType(), ((Constant) local.getInitialValue()).getCode(), callee);
        }
        return callee;
    }

    /** A fresh thread local standing for a parameter or local of the callee in this invocation. */
    private R fresh(Method m, R original, EnumerationType type, int initialCode, Invocation<R> callee) {
        TBPVariableDefinition<R> definition = variableFactory.createLocalVariable(m.getName() + "_" + ((Reference) original).getName(),
                type.getEnums().size(), initialCode, occupiedNames);
        occupiedNames.add(definition.getName());
        thread.getLocalVariables().add(definition);
        callee.renaming.put(original, definition.getName());
        callee.resets.add(new TBPAssignment<R>(definition.getName(), new TBPValue<R>(definition.getInitialValue())));
        return definition.getName();
    }

    private static <R> ITBPCondition<R> rename(ITBPCondition<R> c, Invocation<R> in) {
        if (c instanceof TBPAnd) {
            return new TBPAnd<R>(rename(((TBPAnd<R>) c).getLeft(), in), rename(((TBPAnd<R>) c).getRight(), in));
        } else if (c instanceof TBPOr) {
            return new TBPOr<R>(rename(((TBPOr<R>) c).getLeft(), in), rename(((TBPOr<R>) c).getRight(), in));
        } else if (c instanceof TBPNot) {
            return new TBPNot<R>(rename(((TBPNot<R>) c).getOperand(), in));
        } else if (c instanceof TBPBinaryScalarCondition) {
            R left = in.rename(((TBPBinaryScalarCondition<R>) c).getLeft());
            R right = in.rename(((TBPBinaryScalarCondition<R>) c).getRight());
            return c instanceof TBPEquals ? new TBPEquals<R>(left, right) : new TBPNotEquals<R>(left, right);
        } else if (c instanceof TBPSetCondition) {
            Set<R> set = new LinkedHashSet<R>();
            for (R r : ((TBPSetCondition<R>) c).getSet()) {
                set.add(in.rename(r));
            }
            R left = in.rename(((TBPSetCondition<R>) c).getLeft());
            return c instanceof TBPInSet ? new TBPInSet<R>(left, set) : new TBPNotInSet<R>(left, set);
        }
        return c;
    }
}
