/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.util;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dk.brics.automaton.Automaton;

import org.antlr.runtime.RecognitionException;
import org.ow2.dsrg.fm.tbplib.architecture.Architecture;
import org.ow2.dsrg.fm.tbplib.architecture.Autonomous;
import org.ow2.dsrg.fm.tbplib.architecture.Component;
import org.ow2.dsrg.fm.tbplib.architecture.Interface;
import org.ow2.dsrg.fm.tbplib.architecture.Method;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.event.EventTableImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.LTS;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSA;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAMethodImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSASpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAThreadImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSMethod;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSSpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSThread;
import org.ow2.dsrg.fm.tbplib.ltsa.Label;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.ltsa.ObserverImpl;
import org.ow2.dsrg.fm.tbplib.node.*;
import org.ow2.dsrg.fm.tbplib.node.guard.*;
import org.ow2.dsrg.fm.tbplib.node.visitor.SymbolCollectingVisitor;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitorAdapter;
import org.ow2.dsrg.fm.tbplib.parser.ParserFacade;
import org.ow2.dsrg.fm.tbplib.provision.actuator.visitor.VariableFactory;
import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.MethodCall;
import org.ow2.dsrg.fm.tbplib.reference.Parameter;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.reference.Variable;

/** The steps from component files to a composed, resolved specification and its automata. */
public class TransformationChain {

    /** Parses each file into a component of the architecture, named as in the file. */
    public static List<TBPSpecification<String>> parseFiles(Architecture arch, String[] fileNames)
            throws IOException, RecognitionException {
        List<TBPSpecification<String>> result = new ArrayList<TBPSpecification<String>>();
        for (String fileName : fileNames) {
            ParserResult res = ParserFacade.parseFile(fileName);
            TBPSpecification<String> spec = res.getSpecification();
            arch.addComponent(new Component(spec.getComponentInstance(), res.getTypes()));
            result.add(spec);
        }
        return result;
    }

    public static void collectSymbolsFromArchitecture(List<TBPSpecification<String>> specs, Architecture arch) {
        for (TBPSpecification<String> spec : specs) {
            SymbolCollectingVisitor visitor = new SymbolCollectingVisitor(arch);
            visitor.setComponent(arch.getComponent(spec.getComponentInstance()));
            spec.visit(visitor);
        }
    }

    /** Binds each unbound required interface to a provided interface of the same name. */
    public static void performImplicitBinding(Architecture arch) {
        for (Component c : arch.getComponents()) {
            for (Interface required : c.getRequiredInterfaces().values()) {
                for (Component other : arch.getComponents()) {
                    Interface provided = other.getProvidedInterface(required.getName());
                    if (!required.isBound() && provided != null) {
                        required.bindTo(provided);
                    }
                }
            }
        }
    }

    /** Replaces the names of the specifications by the very objects of the architecture. */
    public static List<TBPSpecification<Reference>> resolveArchitecture(List<TBPSpecification<String>> specs,
            Architecture arch) {
        List<TBPSpecification<Reference>> result = new ArrayList<TBPSpecification<Reference>>();
        for (TBPSpecification<String> spec : specs) {
            result.add((TBPSpecification<Reference>) spec.visit(new Resolver(arch, arch.getComponent(spec.getComponentInstance()))));
        }
        return result;
    }

    /** Registers every provided method with the types of its parameters and its return type. */
    public static void fillEventTable(Architecture arch, EventTable table) {
        for (Component c : arch.getComponents()) {
            for (Interface iface : c.getProvidedInterfaces().values()) {
                for (Method m : iface.getMethods().values()) {
                    List<EnumerationType> paramTypes = new ArrayList<EnumerationType>();
                    for (Parameter p : m.getParameters().values()) {
                        paramTypes.add(p.getType());
                    }
                    ((EventTableImpl) table).registerMethod(m.getFullname(), paramTypes,
                            (EnumerationType) m.getMethodSignature().getReturnType());
                }
            }
        }
    }

    /** One specification holding the variables, provisions, reactions and threads of all, in order. */
    public static TBPSpecification<Reference> performComposition(List<TBPSpecification<Reference>> specs, Object unused) {
        TBPSpecification<Reference> result = new TBPSpecification<Reference>("composition");
        for (TBPSpecification<Reference> spec : specs) {
            result.getVariables().addAll(spec.getVariables());
            result.getProvisions().addAll(spec.getProvisions());
            result.getReactions().addAll(spec.getReactions());
            result.getThreads().addAll(spec.getThreads());
        }
        return result;
    }

    /**
     * Rewrites in place each statement that assigns or passes "?" into nested nondeterministic
     * ifs, one branch per constant of the type: if (?) {..A..} else { if (?) {..B..} else {..C..} }.
     */
    public static void replaceArbitraryValuesInImperativePartsByAlternatives(TBPSpecification<Reference> spec) {
        for (TBPThreadContainerNode<Reference> t : spec.getThreads()) {
            replaceArbitrary(t);
        }
        for (TBPMethodDeclaration<Reference> r : spec.getReactions()) {
            replaceArbitrary(r);
        }
    }

    private static void replaceArbitrary(TBPNode<Reference> node) {
        List<TBPNode<Reference>> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            TBPNode<Reference> child = children.get(i);
            TBPNode<Reference> replaced = expandArbitrary(child);
            if (replaced != child) {
                children.set(i, replaced);
            } else if (!(child instanceof TBPAssignment) && !(child instanceof TBPEmit)) {
                replaceArbitrary(child);
            }
        }
    }

    /** The statement itself when it holds no "?", else the alternatives over the first "?". */
    private static TBPNode<Reference> expandArbitrary(TBPNode<Reference> node) {
        MethodCall<Reference> call = null;
        if (node instanceof TBPEmit) {
            call = ((TBPEmit<Reference>) node).getMethodCall();
        } else if (node instanceof TBPAssignment) {
            TBPAssignment<Reference> a = (TBPAssignment<Reference>) node;
            TBPValue<Reference> value = (TBPValue<Reference>) a.getChild();
            if (value.isArbitrary()) {
                List<TBPNode<Reference>> branches = new ArrayList<TBPNode<Reference>>();
                for (Constant c : ((Variable) a.getIdf()).getType().getEnums().values()) {
                    branches.add(new TBPAssignment<Reference>(a.getIdf(), new TBPValue<Reference>(c)));
                }
                return alternatives(branches);
            }
            call = value.getMethodCall();
        }
        int index = (call == null) ? -1 : call.getParamDecl().indexOf(null);
        if (index < 0) {
            return node;
        }
        Parameter param = (Parameter) ((Method) call.getMethod()).getParameters().values().toArray()[index];
        List<TBPNode<Reference>> branches = new ArrayList<TBPNode<Reference>>();
        for (Constant c : param.getType().getEnums().values()) {
            List<Reference> args = new ArrayList<Reference>(call.getParamDecl());
            args.set(index, c);
            MethodCall<Reference> newCall = new MethodCall<Reference>(call.getMethod(), args);
            branches.add(expandArbitrary(node instanceof TBPEmit ? new TBPEmit<Reference>(newCall)
                    : new TBPAssignment<Reference>(((TBPAssignment<Reference>) node).getIdf(), new TBPValue<Reference>(newCall))));
        }
        return alternatives(branches);
    }

    private static TBPNode<Reference> alternatives(List<TBPNode<Reference>> branches) {
        TBPNode<Reference> result = branches.get(branches.size() - 1);
        for (int i = branches.size() - 2; i >= 0; i--) {
            result = new TBPIf<Reference>(new TBPNondetCondition<Reference>(), branches.get(i), result);
        }
        return result;
    }

    /**
     * One observer per provision, in order. Unlimited reentrancy is bounded by the number of
     * threads of the specifications.
     */
    public static List<Observer> transformProvisions(List<TBPSpecification<Reference>> specs, EventTable table) {
        int threads = 0;
        for (TBPSpecification<Reference> spec : specs) {
            threads += spec.getThreads().size();
        }
        List<Observer> result = new ArrayList<Observer>();
        for (TBPSpecification<Reference> spec : specs) {
            for (TBPProvisionContainerNode<Reference> p : spec.getProvisions()) {
                result.add(transformProvision(p, table, threads));
            }
        }
        return result;
    }

    /** A finite observer of the provision; it refuses unlimited reentrancy. */
    public static Observer transformProvision(TBPProvisionContainerNode<Reference> provision, EventTable table) {
        return transformProvision(provision, table, -1);
    }

    private static Observer transformProvision(TBPProvisionContainerNode<Reference> provision, EventTable table,
            int reentrancyBound) {
        ProvisionToAutomaton visitor = new ProvisionToAutomaton(table, reentrancyBound);
        Automaton a = provision.getChild().visit(visitor);
        return new ObserverImpl(a, visitor.methods, (EventTableImpl) table);
    }

    /** Provided interfaces that no required interface is bound to, and required interfaces left unbound. */
    public static void findUnboundInterfaces(Architecture arch, List<Interface> unboundProvided, List<Interface> unboundRequired) {
        Set<Interface> bound = new HashSet<Interface>();
        for (Component c : arch.getComponents()) {
            for (Interface required : c.getRequiredInterfaces().values()) {
                if (required.isBound()) {
                    bound.add(required.getBoundInterface());
                } else {
                    unboundRequired.add(required);
                }
            }
        }
        for (Component c : arch.getComponents()) {
            for (Interface provided : c.getProvidedInterfaces().values()) {
                if (!bound.contains(provided)) {
                    unboundProvided.add(provided);
                }
            }
        }
    }

    /**
     * Each provision that accepts a method of one of the interfaces that no thread or reaction
     * calls (directly, as the component's own provided interface), with those of its interfaces.
     */
    public static Map<TBPProvisionContainerNode<Reference>, Collection<Interface>> findProvisionsForInterfaces(
            List<TBPSpecification<Reference>> specs, List<Interface> interfaces) {
        Set<Interface> called = new HashSet<Interface>();
        for (TBPSpecification<Reference> spec : specs) {
            for (TBPNode<Reference> code : spec.getThreads()) {
                interfacesOf(code, called);
            }
            for (TBPNode<Reference> code : spec.getReactions()) {
                interfacesOf(code, called);
            }
        }
        Map<TBPProvisionContainerNode<Reference>, Collection<Interface>> result = new LinkedHashMap<TBPProvisionContainerNode<Reference>, Collection<Interface>>();
        for (TBPSpecification<Reference> spec : specs) {
            for (TBPProvisionContainerNode<Reference> p : spec.getProvisions()) {
                Set<Interface> found = new LinkedHashSet<Interface>();
                interfacesOf(p, found);
                found.retainAll(interfaces);
                found.removeAll(called);
                if (!found.isEmpty()) {
                    result.put(p, found);
                }
            }
        }
        return result;
    }

    /** Adds the interfaces of the methods that the node and its descendants accept or call. */
    private static void interfacesOf(TBPNode<Reference> node, Set<Interface> found) {
        Reference method = node instanceof TBPAccept ? ((TBPAccept<Reference>) node).getMethod()
                : node instanceof TBPEmit ? ((TBPEmit<Reference>) node).getMethodCall().getMethod()
                : node instanceof TBPValue && ((TBPValue<Reference>) node).isMethodCall()
                        ? ((TBPValue<Reference>) node).getMethodCall().getMethod() : null;
        if (method != null) {
            found.add(((Method) method).getInterface());
        }
        for (TBPNode<Reference> child : node.getChildren()) {
            interfacesOf(child, found);
        }
    }

    /** Removes the provisions from the specifications (in place) and returns the specifications. */
    public static List<TBPSpecification<Reference>> removeProvisionsFromSpecifications(
            List<TBPSpecification<Reference>> specs, Set<TBPProvisionContainerNode<Reference>> provisions) {
        for (TBPSpecification<Reference> spec : specs) {
            spec.getProvisions().removeAll(provisions);
        }
        return specs;
    }

    /**
     * One environment specification per provision, mapped to the provision's interfaces. Its threads
     * make exactly the calls the provision allows, with every argument value: parallel parts
     * (|, ||) become threads of their own, A|N| a thread repeating A replicated N times, A|*| the
     * same replicated without bound (-1). Parallelism inside a sequence, alternative or repetition
     * cannot be made by independent threads and is refused.
     */
    public static Map<LTSASpecification<TBPNode<Reference>, Reference>, Collection<Interface>> transformProvisionsToActuators(
            Map<TBPProvisionContainerNode<Reference>, Collection<Interface>> provisions, VariableFactory<Reference> factory) {
        Map<LTSASpecification<TBPNode<Reference>, Reference>, Collection<Interface>> result = new LinkedHashMap<LTSASpecification<TBPNode<Reference>, Reference>, Collection<Interface>>();
        for (Map.Entry<TBPProvisionContainerNode<Reference>, Collection<Interface>> e : provisions.entrySet()) {
            LTSASpecification<TBPNode<Reference>, Reference> spec = new LTSASpecification<TBPNode<Reference>, Reference>();
            addActuators(spec, e.getKey().getName(), e.getKey().getChild(), 1);
            result.put(spec, e.getValue());
        }
        return result;
    }

    private static void addActuators(LTSASpecification<TBPNode<Reference>, Reference> spec, String name,
            TBPNode<Reference> provision, int replicationFactor) {
        if (provision instanceof TBPParallel || provision instanceof TBPParallelOr) {
            // A || B allows the prefixes of A | B, and a thread may stop anywhere.
            addActuators(spec, name, provision.getChild(0), replicationFactor);
            addActuators(spec, name, provision.getChild(1), replicationFactor);
        } else if (provision instanceof TBPLimitedReentrancy || provision instanceof TBPUnlimitedReentrancy) {
            addActuators(spec, name, new TBPRepetition<Reference>(provision.getChild(0)),
                    provision instanceof TBPLimitedReentrancy ? ((TBPLimitedReentrancy<Reference>) provision).getLimit() : -1);
        } else {
            LTSAThreadImpl<TBPNode<Reference>, Reference> thread = new LTSAThreadImpl<TBPNode<Reference>, Reference>(
                    new Autonomous(name + "_actuator_" + spec.getThreads().size()), null, replicationFactor);
            thread.setCodeReference(provision);
            actuatorCalls(provision, Collections.<LTSA<TBPNode<Reference>, Reference>>singletonList(thread));
            spec.addThread(thread);
        }
    }

    /** Connects the calls of a sequential provision after the given steps; returns the steps it ends with. */
    private static List<LTSA<TBPNode<Reference>, Reference>> actuatorCalls(TBPNode<Reference> provision,
            List<LTSA<TBPNode<Reference>, Reference>> from) {
        List<LTSA<TBPNode<Reference>, Reference>> ends = new ArrayList<LTSA<TBPNode<Reference>, Reference>>();
        if (provision instanceof TBPAccept) {
            Method m = (Method) ((TBPAccept<Reference>) provision).getMethod();
            List<List<Reference>> argumentLists = new ArrayList<List<Reference>>();
            argumentLists.add(new ArrayList<Reference>());
            for (Parameter p : m.getParameters().values()) {
                List<List<Reference>> longer = new ArrayList<List<Reference>>();
                for (List<Reference> arguments : argumentLists) {
                    for (Constant c : p.getType().getEnums().values()) {
                        longer.add(new ArrayList<Reference>(arguments));
                        longer.get(longer.size() - 1).add(c);
                    }
                }
                argumentLists = longer;
            }
            for (List<Reference> arguments : argumentLists) {
                LTSAImpl<TBPNode<Reference>, Reference> call = actuatorStep(provision, from);
                call.getLabels().add(new Label<Reference>(true, m.getInterface(), m, arguments, null));
                ends.add(call);
            }
        } else if (provision instanceof TBPSequence) {
            ends = actuatorCalls(provision.getChild(1), actuatorCalls(provision.getChild(0), from));
        } else if (provision instanceof TBPAlternative) {
            ends.addAll(actuatorCalls(provision.getChild(0), from));
            ends.addAll(actuatorCalls(provision.getChild(1), from));
        } else if (provision instanceof TBPRepetition) {
            LTSAImpl<TBPNode<Reference>, Reference> loop = actuatorStep(provision, from);
            for (LTSA<TBPNode<Reference>, Reference> end : actuatorCalls(provision.getChild(0),
                    Collections.<LTSA<TBPNode<Reference>, Reference>>singletonList(loop))) {
                end.connectTransition(loop);
            }
            ends.add(loop);
        } else if (provision instanceof TBPProvisionNull) {
            ends.addAll(from);
        } else {
            throw new UnsupportedOperationException("An actuator makes parallel calls (|, ||, |N|, |*|) only outside "
                    + "sequences, alternatives and repetitions; found " + provision + ".");
        }
        return ends;
    }

    private static LTSAImpl<TBPNode<Reference>, Reference> actuatorStep(TBPNode<Reference> code, List<LTSA<TBPNode<Reference>, Reference>> from) {
        LTSAImpl<TBPNode<Reference>, Reference> step = new LTSAImpl<TBPNode<Reference>, Reference>();
        step.setCodeReference(code);
        for (LTSA<TBPNode<Reference>, Reference> f : from) {
            f.connectTransition(step);
        }
        return step;
    }

    /**
     * Threads and reactions as LTSA: a call (emit or call-valued assignment, which stays as the
     * target of the result for the in-lining) gets a call label; a reaction returns on a step with
     * a return label, its return statements or a step added after each last statement.
     */
    public static <R> LTSASpecification<TBPNode<R>, R> transformToLTSA(LTSSpecification<R> lts) {
        LTSASpecification<TBPNode<R>, R> result = new LTSASpecification<TBPNode<R>, R>();
        for (LTSThread<R> t : lts.getThreads()) {
            TBPThreadContainerNode<R> c = t.getLabel();
            LTSAThreadImpl<TBPNode<R>, R> thread = new LTSAThreadImpl<TBPNode<R>, R>(c.getName(), c.getLocals(), 1);
            thread.setCodeReference(c);
            toLTSA(t, thread, null);
            result.addThread(thread);
        }
        for (LTSMethod<R> m : lts.getMethods()) {
            LTSAMethodImpl<TBPNode<R>, R> method = new LTSAMethodImpl<TBPNode<R>, R>(m.getLabel());
            toLTSA(m, method, m.getLabel().getMethod());
            result.addMethod(method);
        }
        return result;
    }

    private static <R> void toLTSA(LTS<?, R> root, LTSAImpl<TBPNode<R>, R> rootStep, R method) {
        Map<LTS<?, R>, LTSAImpl<TBPNode<R>, R>> steps = new IdentityHashMap<LTS<?, R>, LTSAImpl<TBPNode<R>, R>>();
        steps.put(root, rootStep);
        Deque<LTS<?, R>> todo = new ArrayDeque<LTS<?, R>>();
        todo.push(root);
        while (!todo.isEmpty()) {
            LTS<?, R> node = todo.pop();
            boolean isReturn = node.getLabel() instanceof TBPReturn;
            for (LTS<?, R> next : isReturn ? Collections.<LTS<?, R>>emptyList() : node.getTransitions()) {
                if (!steps.containsKey(next)) {
                    steps.put(next, step(next.getLabel(), next.getGuard(), method));
                    todo.push(next);
                }
                steps.get(node).connectTransition(steps.get(next));
            }
            if (method != null && !isReturn && node.getTransitions().isEmpty()) {
                steps.get(node).connectTransition(step(new TBPReturn<R>(null), null, method));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <R> LTSAImpl<TBPNode<R>, R> step(TBPNode<R> statement, ITBPCondition<R> guard, R method) {
        LTSAImpl<TBPNode<R>, R> step = new LTSAImpl<TBPNode<R>, R>();
        step.setCodeReference(statement);
        step.setGuard(guard);
        MethodCall<R> call = statement instanceof TBPEmit ? ((TBPEmit<R>) statement).getMethodCall() : null;
        if (statement instanceof TBPAssignment) {
            step.getAssignments().add((TBPAssignment<R>) statement);
            call = ((TBPValue<R>) ((TBPAssignment<R>) statement).getChild()).getMethodCall();
        }
        if (call != null) {
            step.getLabels().add(new Label<R>(true, (R) ((Method) call.getMethod()).getInterface(), call.getMethod(), call.getParamDecl(), null));
        } else if (statement instanceof TBPReturn) {
            step.getLabels().add(new Label<R>(false, (R) ((Method) method).getInterface(), method, null, ((TBPReturn<R>) statement).getIdf()));
        }
        return step;
    }

    /** Copies a specification of names into one of the architecture's objects. */
    private static class Resolver implements TBPVisitor<Object, String> {
        private final Architecture arch;
        private final Component component;
        /** The thread or reaction being resolved. */
        private Method method;

        Resolver(Architecture arch, Component component) {
            this.arch = arch;
            this.component = component;
        }

        /** A variable, parameter or state variable of that name, else null. */
        private Reference variable(String name) {
            if (method != null && method.getLocals().containsKey(name)) {
                return method.getLocals().get(name);
            }
            if (method != null && method.getParameters().containsKey(name)) {
                return method.getParameters().get(name);
            }
            return component.getStateVariables().get(name);
        }

        private static EnumerationType typeOf(Reference r) {
            return r instanceof Variable ? ((Variable) r).getType()
                    : r instanceof Parameter ? ((Parameter) r).getType()
                    : r instanceof Constant ? ((Constant) r).getType() : null;
        }

        /** A variable, else a constant of the expected type (of any type when that is null). */
        private Reference value(String name, EnumerationType expected) {
            if (name == null) {
                return null;
            }
            Reference r = variable(name);
            if (r == null && expected != null) {
                r = arch.getTypes().get(expected.getName()).getEnums().get(name);
            }
            for (EnumerationType t : arch.getTypes().values()) {
                if (r == null) {
                    r = t.getEnums().get(name);
                }
            }
            if (r == null) {
                throw new IllegalArgumentException("Unknown name '" + name + "' in component " + component.getName());
            }
            return r;
        }

        /** The provided method reached by a call of "iface.method". */
        private Method target(String fullName) {
            String[] name = fullName.split("\\.");
            Interface iface = component.getRequiredInterface(name[0]);
            if (iface == null) {
                iface = component.getProvidedInterface(name[0]);
            } else if (iface.isBound()) {
                iface = iface.getBoundInterface();
            }
            return iface.getMethods().get(name[1]);
        }

        @SuppressWarnings("unchecked")
        private <N> N resolve(TBPNode<String> node) {
            return (N) node.visit(this);
        }

        private MethodCall<Reference> call(MethodCall<String> call) {
            Method m = target(call.getMethod());
            List<Reference> args = new ArrayList<Reference>();
            Object[] params = m.getParameters().values().toArray();
            for (int i = 0; i < call.getParamDecl().size(); i++) {
                args.add(value(call.getParamDecl().get(i), ((Parameter) params[i]).getType()));
            }
            return new MethodCall<Reference>(m, args);
        }

        private ITBPCondition<Reference> condition(ITBPCondition<String> c) {
            if (c instanceof TBPAnd) {
                return new TBPAnd<Reference>(condition(((TBPAnd<String>) c).getLeft()), condition(((TBPAnd<String>) c).getRight()));
            } else if (c instanceof TBPOr) {
                return new TBPOr<Reference>(condition(((TBPOr<String>) c).getLeft()), condition(((TBPOr<String>) c).getRight()));
            } else if (c instanceof TBPNot) {
                return new TBPNot<Reference>(condition(((TBPNot<String>) c).getOperand()));
            } else if (c instanceof TBPBinaryScalarCondition) {
                TBPBinaryScalarCondition<String> b = (TBPBinaryScalarCondition<String>) c;
                Reference left = variable(b.getLeft());
                Reference right = value(b.getRight(), typeOf(left));
                left = value(b.getLeft(), typeOf(right));
                return c instanceof TBPEquals ? new TBPEquals<Reference>(left, right) : new TBPNotEquals<Reference>(left, right);
            } else if (c instanceof TBPSetCondition) {
                TBPSetCondition<String> s = (TBPSetCondition<String>) c;
                Reference left = value(s.getLeft(), null);
                Set<Reference> set = new LinkedHashSet<Reference>();
                for (String e : s.getSet()) {
                    set.add(value(e, typeOf(left)));
                }
                return c instanceof TBPInSet ? new TBPInSet<Reference>(left, set) : new TBPNotInSet<Reference>(left, set);
            }
            return new TBPNondetCondition<Reference>();
        }

        private List<TBPVariableDefinition<Reference>> locals(List<TBPVariableDefinition<String>> defs) {
            List<TBPVariableDefinition<Reference>> result = new ArrayList<TBPVariableDefinition<Reference>>();
            for (TBPVariableDefinition<String> d : defs) {
                Variable v = method.getLocals().get(d.getName());
                result.add(new TBPVariableDefinition<Reference>(v.getType(), v, v.getInitialValue()));
            }
            return result;
        }

        public Object visitSpecification(TBPSpecification<String> node) {
            TBPSpecification<Reference> spec = new TBPSpecification<Reference>(node.getComponentInstance());
            for (TBPVariableDefinition<String> d : node.getVariables()) {
                Variable v = component.getStateVariables().get(d.getName());
                spec.getVariables().add(new TBPVariableDefinition<Reference>(v.getType(), v, v.getInitialValue()));
            }
            for (TBPProvisionContainerNode<String> p : node.getProvisions()) {
                spec.getProvisions().add(resolve(p));
            }
            for (TBPMethodDeclaration<String> r : node.getReactions()) {
                spec.getReactions().add(resolve(r));
            }
            for (TBPThreadContainerNode<String> t : node.getThreads()) {
                spec.getThreads().add(resolve(t));
            }
            return spec;
        }

        public Object visitParsedThreadContainerNode(TBPThreadContainerNode<String> node) {
            method = component.getThreads().get(node.getName());
            return new TBPThreadContainerNode<Reference>(method, locals(node.getLocals()), resolve(node.getChild()));
        }

        public Object visitParsedMethodDeclaration(TBPMethodDeclaration<String> node) {
            String[] name = node.getMethod().split("\\.");
            method = component.getProvidedInterface(name[0]).getMethods().get(name[1]);
            return new TBPMethodDeclaration<Reference>(method, locals(node.getLocals()), resolve(node.getChild()));
        }

        public Object visitParsedProvisionContainerNode(TBPProvisionContainerNode<String> node) {
            return new TBPProvisionContainerNode<Reference>(node.getName(), resolve(node.getChild()));
        }

        public Object visitVariableDefinition(TBPVariableDefinition<String> node) {
            throw new UnsupportedOperationException("Variable definitions are resolved with their holder.");
        }

        public Object visitParsedImperativeSequence(TBPImperativeSequence<String> node) {
            return new TBPImperativeSequence<Reference>(resolve(node.getLeft()), resolve(node.getRight()));
        }

        public Object visitParsedSwitch(TBPSwitch<String> node) {
            Reference value = value(node.getValue().getVarname(), null);
            List<Reference> cases = new ArrayList<Reference>();
            for (String c : node.getCases()) {
                cases.add(value(c, typeOf(value)));
            }
            List<TBPNode<Reference>> bodies = new ArrayList<TBPNode<Reference>>();
            for (int i = 0; i < cases.size(); i++) {
                bodies.add(resolve(node.getChild(i)));
            }
            TBPNode<Reference> def = node.getDefaultBranch() == null ? null : resolve(node.getDefaultBranch());
            return new TBPSwitch<Reference>(new TBPValue<Reference>(value), cases, bodies, def, node.isNondeterministic());
        }

        public Object visitParsedIf(TBPIf<String> node) {
            return new TBPIf<Reference>(condition(node.getCondition()), resolve(node.getChild(0)),
                    node.hasElse() ? resolve(node.getChild(1)) : null);
        }

        public Object visitParsedWhile(TBPWhile<String> node) {
            return new TBPWhile<Reference>(condition(node.getCondition()), resolve(node.getChild()));
        }

        public Object visitParsedValue(TBPValue<String> node) {
            throw new UnsupportedOperationException("Values are resolved with their assignment.");
        }

        public Object visitParsedReturn(TBPReturn<String> node) {
            return new TBPReturn<Reference>(value(node.getIdf(),
                    (EnumerationType) method.getMethodSignature().getReturnType()));
        }

        public Object visitParsedAssignment(TBPAssignment<String> node) {
            Reference idf = value(node.getIdf(), null);
            TBPValue<String> v = (TBPValue<String>) node.getChild();
            TBPValue<Reference> value = v.isMethodCall() ? new TBPValue<Reference>(call(v.getMethodCall()))
                    : new TBPValue<Reference>(value(v.getVarname(), typeOf(idf)));
            return new TBPAssignment<Reference>(idf, value);
        }

        public Object visitParsedImperativeNull(TBPImperativeNull<String> node) {
            return new TBPImperativeNull<Reference>();
        }

        public Object visitParsedEmit(TBPEmit<String> node) {
            return new TBPEmit<Reference>(call(node.getMethodCall()));
        }

        public Object visitParsedAlternative(TBPAlternative<String> node) {
            return new TBPAlternative<Reference>(resolve(node.getLeft()), resolve(node.getRight()));
        }

        public Object visitParsedParallel(TBPParallel<String> node) {
            return new TBPParallel<Reference>(resolve(node.getLeft()), resolve(node.getRight()));
        }

        public Object visitParsedParallelOr(TBPParallelOr<String> node) {
            return new TBPParallelOr<Reference>(resolve(node.getLeft()), resolve(node.getRight()));
        }

        public Object visitParsedSequence(TBPSequence<String> node) {
            return new TBPSequence<Reference>(resolve(node.getLeft()), resolve(node.getRight()));
        }

        public Object visitParsedAccept(TBPAccept<String> node) {
            String[] name = node.getMethod().split("\\.");
            return new TBPAccept<Reference>(component.getProvidedInterface(name[0]).getMethods().get(name[1]));
        }

        public Object visitParsedNull(TBPProvisionNull<String> node) {
            return new TBPProvisionNull<Reference>();
        }

        public Object visitLimitedReentrancy(TBPLimitedReentrancy<String> node) {
            return new TBPLimitedReentrancy<Reference>(resolve(node.getChild(0)), node.getLimit());
        }

        public Object visitUnlimitedReentrancy(TBPUnlimitedReentrancy<String> node) {
            return new TBPUnlimitedReentrancy<Reference>(resolve(node.getChild(0)));
        }

        public Object visitParsedRepetition(TBPRepetition<String> node) {
            return new TBPRepetition<Reference>(resolve(node.getChild(0)));
        }

        public Object visitParsedSync(TBPSync<String> node) {
            return new TBPSync<Reference>(value(node.getMutex(), null), resolve(node.getChild(0)));
        }

        public Object visitParsedWait(TBPWait<String> node) {
            return new TBPWait<Reference>(value(node.getMutex(), null));
        }
    }

    /** The language of a provision over the symbols of ObserverImpl. */
    private static class ProvisionToAutomaton extends TBPVisitorAdapter<Automaton, Reference> {
        private final EventTable table;
        private final int reentrancyBound;
        final Set<Integer> methods = new LinkedHashSet<Integer>();

        ProvisionToAutomaton(EventTable table, int reentrancyBound) {
            this.table = table;
            this.reentrancyBound = reentrancyBound;
        }

        /** Every interleaving of n sequences of any number of instances. */
        private Automaton instances(TBPNode<Reference> child, int n) {
            Automaton one = child.visit(this).repeat();
            Automaton result = Automaton.makeEmptyString();
            for (int i = 0; i < n; i++) {
                result = result.shuffle(one);
                result.minimize();
            }
            return result;
        }

        public Automaton visitParsedAccept(TBPAccept<Reference> node) {
            int code = table.encodeMethod(((Method) node.getMethod()).getFullname());
            methods.add(code);
            return Automaton.makeChar(ObserverImpl.symbol(code, true)).concatenate(
                    Automaton.makeChar(ObserverImpl.symbol(code, false)));
        }

        public Automaton visitParsedNull(TBPProvisionNull<Reference> node) {
            return Automaton.makeEmptyString();
        }

        public Automaton visitParsedSequence(TBPSequence<Reference> node) {
            return node.getLeft().visit(this).concatenate(node.getRight().visit(this));
        }

        public Automaton visitParsedAlternative(TBPAlternative<Reference> node) {
            return node.getLeft().visit(this).union(node.getRight().visit(this));
        }

        public Automaton visitParsedParallel(TBPParallel<Reference> node) {
            return node.getLeft().visit(this).shuffle(node.getRight().visit(this));
        }

        public Automaton visitParsedParallelOr(TBPParallelOr<Reference> node) {
            Automaton left = node.getLeft().visit(this);
            Automaton right = node.getRight().visit(this);
            return left.union(right).union(left.shuffle(right));
        }

        public Automaton visitParsedRepetition(TBPRepetition<Reference> node) {
            return node.getChild(0).visit(this).repeat();
        }

        public Automaton visitLimitedReentrancy(TBPLimitedReentrancy<Reference> node) {
            return instances(node.getChild(0), node.getLimit());
        }

        public Automaton visitUnlimitedReentrancy(TBPUnlimitedReentrancy<Reference> node) {
            if (reentrancyBound < 0) {
                throw new UnsupportedOperationException(
                        "Unlimited reentrancy (|*|) cannot be checked by a finite observer; use -ca.");
            }
            return instances(node.getChild(0), reentrancyBound);
        }
    }
}
