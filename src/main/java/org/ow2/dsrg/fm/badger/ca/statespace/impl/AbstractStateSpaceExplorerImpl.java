/*
 * Computes the successor transitions of one thread's local state within a global state, by walking
 * the outgoing edges of the LTSA node selected by the local program counter. Each edge whose
 * three-valued guard is not definitely false becomes one transition through a fixed pipeline:
 * observers run over the edge's labels, then provision automata, then assignments, and each stage
 * passes its possibly modified global and local states on to the next. Automaton states are stored
 * in ordinary variables, and subclasses supply the mapping between a state number and those
 * values, along with reference resolution and event codes. A shared invalid local state, whose
 * program counter comes from the repository, marks error outcomes and is never explored further.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.karpmiller.Transition;
import org.ow2.dsrg.fm.badger.ca.provision.ThreadObservationSystem;
import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LTSARepository;
import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LocationReference;
import org.ow2.dsrg.fm.badger.ca.statespace.StateSpaceExplorer;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateCode;
import org.ow2.dsrg.fm.badger.ca.util.EqualityComparator;
import org.ow2.dsrg.fm.badger.ca.util.Pair;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSA;
import org.ow2.dsrg.fm.tbplib.ltsa.Label;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPValue;
import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPAnd;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPBinaryScalarCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPEquals;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPInSet;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNondetCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNot;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNotEquals;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNotInSet;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPOr;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPSetCondition;
import org.ow2.dsrg.fm.tbplib.provision.ObservingProvisionAutomaton;

/**
 * Subclasses supply how references resolve to constants or variable names, how events are coded,
 * and how automaton state numbers are encoded into and decoded from variable values.
 */
public abstract class AbstractStateSpaceExplorerImpl<NN, VV, REFERENCE> implements StateSpaceExplorer<NN, VV>
{
    /**
     * Maps program counter values to LTSA nodes and back, and provides the per-node observation
     * systems and the invalid program counter.
     */
    private LTSARepository<?, REFERENCE, NN, VV> repository;
    /**
     * Single shared error state; each call to exploreSingleOption adds it at most once to the
     * taken states, and toString marks it IS_ERR to tell it apart from other InvalidLocalState
     * instances.
     */
    private LocalState<NN, VV> invalidLocalState;
    /**
     * Decides value equality for both equality and set-membership guards, so subclasses control
     * how values, including null, compare.
     */
    protected EqualityComparator<VV> valueComparator;

    /**
     * UNKNOWN reaching getValueOfReference makes it throw.
     */
    protected enum ReferenceType { CONSTANT, VARIABLE, UNKNOWN };
    /**
     * UNKNOWN from getVariableType triggers the containment fallback in
     * getVariableTypeWithFallBack, but encodeAutomatonState has no fallback and throws on it.
     */
    protected enum VariableType { LOCAL_VARIABLE, GLOBAL_VARIABLE, UNKNOWN };

    /**
     * Local state that holds only a program counter and no variables; it serves both as the shared
     * error state and as the isolated state created for provision automaton output symbols.
     */
    private class InvalidLocalState implements LocalState<NN, VV>, LocalStateCode
    {
        private int pc;
        private AbstractStateSpaceExplorerImpl<NN, VV, REFERENCE> owner;

        public InvalidLocalState(AbstractStateSpaceExplorerImpl<NN, VV, REFERENCE> owner, int pc)
        {
            this.pc = pc;
            this.owner = owner;
        }

        public VV getValueOfVariable(NN variableName)
        {
            return null;
        }

        public int getProgramCounterValue()
        {
            return this.pc;
        }

        public Map<NN, VV> getVariableValuation()
        {
            return Collections.emptyMap();
        }

        public LocalState<NN, VV> modify(int newProgramCounterValue)
        {
            // Delegates to the two-argument overload, which throws, so every modify overload on
            // this class fails.
            return this.modify(newProgramCounterValue, Collections.emptyMap());
        }

        public LocalState<NN, VV> modify(Map<NN, VV> newVariableValues)
        {
            return this.modify(this.getProgramCounterValue(), newVariableValues);
        }

        public LocalState<NN, VV> modify(int newProgramCounterValue, Map<NN, VV> newVariableValues)
        {
            throw new UnsupportedOperationException("Unable to modify invalid local state.");
        }

        @Override
        public boolean contains(NN v)
        {
            return false;
        }

        @Override
        public int hashCode()
        {
            // Equal program counters give equal hashes, which equals relies on.
            return this.pc;
        }

        @Override
        public boolean equals(Object o)
        {
            // Two instances are equal when they have the same class and the same program counter;
            // the owner is not compared, so an isolated state whose pc equals the invalid pc
            // equals the shared error state.
            return o == this || (o != null && o.getClass().equals(this.getClass()) && o.hashCode() == this.hashCode());
        }

        @Override
        public String toString()
        {
            // Only the owner's shared error state prints IS_ERR; an isolated state with pc 5
            // prints "PC=5, IS_CTR=1".
            return String.format("PC=%d, %s=1", this.pc, this.owner != null && this.owner.invalidLocalState == this ? "IS_ERR" : "IS_CTR");
        }
    }

    /**
     * Default reports every variable as UNKNOWN; subclasses override it to fix each variable's
     * scope, which encodeAutomatonState requires.
     */
    protected VariableType getVariableType(NN var)
    {
        return VariableType.UNKNOWN;
    }

    protected abstract VV getConstant(REFERENCE reference);
    protected abstract NN getVariableName(REFERENCE reference);
    protected abstract ReferenceType getReferenceType(REFERENCE reference);
    /**
     * The resulting code is what observers and provision automata test with observesEvent and step
     * on.
     */
    protected abstract long getEventCode(Label<REFERENCE> label, GlobalState<NN, VV> s, LocalState<NN, VV> l);

    /**
     * Must return exactly one value per name, in the same order, or encodeAutomatonState throws.
     */
    public abstract List<VV> encodeStateNumber(int stateNumber, List<NN> variableNames);
    /**
     * Receives each automaton variable paired with its current value, in the automaton's variable
     * order, and returns the state number they represent.
     */
    protected abstract int decodeStateNumber(List<Pair<NN, VV>> values);

    public AbstractStateSpaceExplorerImpl(LTSARepository<?, REFERENCE, NN, VV> ltsaRepository, EqualityComparator<VV> valueComparator)
    {
        this.repository = ltsaRepository;
        // The repository must be set first because the invalid program counter is read from it
        // here.
        this.invalidLocalState = new InvalidLocalState(this, this.repository.getInvalidStateProgramCounterValue());
        this.valueComparator = valueComparator;
    }

    /**
     * Returns at most one transition per outgoing edge of the current node, keeping every edge
     * whose guard evaluates to TRUE or BOTH.
     */
    public Collection<Transition<NN, VV>> explore(GlobalState<NN, VV> s,
            LocalState<NN, VV> l) 
    {
        // Compared by program counter only, so any local state at the invalid pc is terminal and
        // has no successors.
        if(l.getProgramCounterValue() == this.invalidLocalState.getProgramCounterValue())
        {
            return Collections.emptyList();
        }

        LTSA<?, REFERENCE> ltsaTransition = this.repository.get(l.getProgramCounterValue());
        // Sized to the number of outgoing edges, the most transitions this call can produce.
        Collection<Transition<NN, VV>> transitions = new ArrayList<Transition<NN, VV>>(ltsaTransition.getTransitions().size());

        for(LTSA<?, REFERENCE> successor:ltsaTransition.getTransitions())
        {
            // A guard that is undetermined (BOTH) is explored, so both branches of a
            // nondeterministic choice appear as transitions.
            if(this.evaluateGuard(successor.getGuard(), s, l))
            {
                Transition<NN, VV> transition = this.exploreSingleOption(ltsaTransition, successor, s, l);
                if(transition != null)
                {
                    transitions.add(transition);
                }
            }
        }

        return transitions;
    }

    private Transition<NN,VV> exploreSingleOption(final LTSA<?,REFERENCE> pred, final LTSA<?,REFERENCE> transition, final GlobalState<NN,VV> s, final LocalState<NN,VV> l)
    {
        List<LocalState<NN,VV>> extraAbandonedLocalStates = new LinkedList<LocalState<NN,VV>>();
        List<LocalState<NN,VV>> extraTakenLocalStates = new LinkedList<LocalState<NN,VV>>();

        //observers first, then provision automata, then assignments
        List<LocalState<NN,VV>> takenErrorStates = new LinkedList<LocalState<NN,VV>>();
        // The same takenErrorStates list goes to both automaton stages, and each stage only adds
        // the error state if the list is still empty, so one transition carries at most one error
        // state.
        Pair<GlobalState<NN,VV>,LocalState<NN,VV>> pObs = this.executeObservers(transition, s, l, extraTakenLocalStates, takenErrorStates);

        //scheduling of new local states (automata)
        Pair<GlobalState<NN,VV>,LocalState<NN,VV>> pPA = this.executeProvisionAutomata(transition, pObs.getFirst(), pObs.getSecond(), extraAbandonedLocalStates, extraTakenLocalStates, takenErrorStates);

        //assignments
        Pair<GlobalState<NN,VV>,LocalState<NN,VV>> pAs = this.executeAssignments(transition, pPA.getFirst(), pPA.getSecond());

        // The pre-transition local state is abandoned after any states abandoned by Down output
        // symbols.
        extraAbandonedLocalStates.add(l);
        // Taken states end up ordered as Up output states, then the final local state, then the
        // error state; the final local state is still taken even when an automaton step failed.
        extraTakenLocalStates.add(pAs.getSecond());
        extraTakenLocalStates.addAll(takenErrorStates);

        return new ImmutableTransitionImpl<NN,VV>(extraAbandonedLocalStates, pAs.getFirst(), extraTakenLocalStates);

    }

    /**  returns true also if the evaluation is indeterminate **/
    private boolean evaluateGuard(ITBPCondition<REFERENCE> guard, GlobalState<NN, VV> s,
            LocalState<NN, VV> l) 
    {
        if(guard == null)
        {
            //null condition evaluates to true
            return true;
        }

        // Only TBPNondetCondition produces BOTH, and NOT keeps BOTH as BOTH, so a negated
        // nondeterministic guard also passes.
        ThreeStateLogic result = this.evaluateGuard3S(guard, s, l);
        return result == ThreeStateLogic.BOTH || result == ThreeStateLogic.TRUE;
    }

    /**
     * Runs every observer registered at the target node over the edge's labels in order, stores
     * each observer's new state back into its variables, and returns the updated state pair.
     */
    private Pair<GlobalState<NN,VV>,LocalState<NN,VV>> executeObservers(LTSA<?,REFERENCE> transition,
            GlobalState<NN, VV> s, LocalState<NN, VV> l, List<LocalState<NN,VV>> extraTakenLocalStates, List<LocalState<NN,VV>> takenErrorStates)
    {
        // Seeded from the list so an error already recorded is not added a second time.
        boolean tmpErrorStateTaken = !takenErrorStates.isEmpty();
        // Observers are looked up by the program counter of the edge's target node, not the
        // current one.
        Collection<Pair<Observer,List<NN>>> observers = this.getObservers(this.repository.getProgramCounterValue(transition));
        for(Pair<Observer,List<NN>> op:observers)
        {
            boolean stateDecoded = false;
            int state = 0;
            Observer o = op.getFirst();

            for(Label<REFERENCE> label:transition.getLabels())
            {
                // Event codes are computed against the states as already updated by earlier
                // observers in this loop, because s and l are reassigned after each observer.
                long eventCode = this.getEventCode(label, s, l);
                if(!o.observesEvent(eventCode))
                {
                    //ignore this event
                    continue;
                }
                else if(!stateDecoded)
                {
                    //decode lazily
                    state = this.decodeAutomatonState(op.getSecond(), s, l);
                    stateDecoded = true;
                }

                // Each observed event steps from the previous result: if decoding gives 0 and the
                // first event maps 0 to 4, the second event is applied from 4; -1 signals a
                // rejected event.
                state = o.nextState(state, eventCode);
                if(state == -1)
                {
                    //invalid transition
                    if(!tmpErrorStateTaken)
                    {
                        takenErrorStates.add(this.invalidLocalState);
                        tmpErrorStateTaken = true;
                    }
                    // After a rejection the observer's variables keep their old values instead of
                    // storing -1.
                    stateDecoded = false; //do not encode variables
                    break; //no reason to continue checking for events
                }
            }

            if(stateDecoded)
            {
                //decode is only true if any event ever combined with the observer; otherwise, no state change
                Pair<GlobalState<NN,VV>,LocalState<NN,VV>> p = this.encodeAutomatonState(op.getSecond(), false, state, s, l);
                s = p.getFirst();
                l = p.getSecond();
            }
        }

        return new Pair<GlobalState<NN,VV>,LocalState<NN,VV>>(s,l);
    }

    /**
     * Mirrors executeObservers for provision automata, but each accepted step may also produce
     * output symbols that add isolated states to the abandoned or taken lists.
     */
    private Pair<GlobalState<NN,VV>,LocalState<NN,VV>> executeProvisionAutomata(LTSA<?,REFERENCE> transition,
            GlobalState<NN, VV> s, LocalState<NN, VV> l,
            List<LocalState<NN,VV>> extraAbandonedLocalStates,
            List<LocalState<NN,VV>> extraTakenLocalStates,
            List<LocalState<NN,VV>> takenErrorStates)
    {
        Collection<Pair<ObservingProvisionAutomaton<LocationReference>,List<NN>>> provisionAutomata = this.getProvisionAutomataSystem(this.repository.getProgramCounterValue(transition));
        // Also true when the observer stage already recorded the error state, which keeps this
        // stage from adding a second one.
        boolean tmpErrorStateTaken = !takenErrorStates.isEmpty();
        for(Pair<ObservingProvisionAutomaton<LocationReference>,List<NN>> op:provisionAutomata)
        {
            boolean stateDecoded = false;
            int state = 0;
            ObservingProvisionAutomaton<LocationReference> opa = op.getFirst();

            for(Label<REFERENCE> label:transition.getLabels())
            {
                long eventCode = this.getEventCode(label, s, l);
                if(!opa.observesEvent(eventCode))
                {
                    //ignore this event
                    continue;
                }
                else if(!stateDecoded)
                {
                    //decode lazily
                    state = this.decodeAutomatonState(op.getSecond(), s, l);
                    stateDecoded = true;
                }

                org.ow2.dsrg.fm.tbplib.provision.Transition<LocationReference> opaTransition = opa.getTransition(state, eventCode);
                // A missing transition and a target of -1 are treated alike as a rejected event.
                if(opaTransition == null || opaTransition.getTargetState() == -1)
                {
                    //invalid transition
                    if(!tmpErrorStateTaken)
                    {
                        takenErrorStates.add(this.invalidLocalState);
                        tmpErrorStateTaken = true;
                    }
                    // Output symbols from steps before the rejection stay in the abandoned and
                    // taken lists; only the variable update is skipped.
                    stateDecoded = false; //do not encode variables
                    break; //no reason to continue checking for events
                }
                else
                {
                    //state successfully moved
                    state = opaTransition.getTargetState();

                    //possibly move something up or down
                    for(org.ow2.dsrg.fm.tbplib.provision.Transition.OutputSymbol<LocationReference> os:opaTransition.getOutputSymbols())
                    {
                        switch(os.getDirection())
                        {
                        case Down:
                            //abandon
                            extraAbandonedLocalStates.add(this.createIsolatedLocalState(os.getSymbol().getLocationProgramCounter(), s, l));
                            break;
                        case Up:
                            //take
                            extraTakenLocalStates.add(this.createIsolatedLocalState(os.getSymbol().getLocationProgramCounter(), s, l));
                            break;
                        default:
                            //ignore
                            break;
                        }
                    }
                }
            }

            if(stateDecoded)
            {
                //decode is only true if any event ever combined with the opa; otherwise, no state change
                Pair<GlobalState<NN,VV>,LocalState<NN,VV>> p = this.encodeAutomatonState(op.getSecond(), true, state, s, l);
                s = p.getFirst();
                l = p.getSecond();
            }

        }

        return new Pair<GlobalState<NN,VV>,LocalState<NN,VV>>(s,l);
    }

    /**
     * Returns null for a null name; a name of UNKNOWN type, found in neither state, makes
     * HandleUnsupportedType throw.
     */
    private VV getValueOfVariable(NN n, GlobalState<NN, VV> s,
            LocalState<NN, VV> l) {
        VV v = null;
        if(n != null)
        {
            VariableType t = this.getVariableTypeWithFallBack(n, s, l);
            switch(t)
            {
            case GLOBAL_VARIABLE:
                v = s.getValueOfVariable(n);
                break;
            case LOCAL_VARIABLE:
                v = l.getValueOfVariable(n);
                break;
            default:
                this.HandleUnsupportedType(t);
                break;
            }
        }
        //else : null is returned in this case
        return v;
    }

    /**
     * Moves the local state to the target node's program counter and applies the edge's
     * assignments with parallel semantics: every right-hand side reads s and l before any change
     * is applied, so "a := b, b := a" swaps the two values.
     */
    private Pair<GlobalState<NN,VV>,LocalState<NN,VV>> executeAssignments(LTSA<?,REFERENCE> transition,
            GlobalState<NN, VV> s, LocalState<NN, VV> l)
    {
        // The target node's program counter becomes the new local pc even when there are no
        // assignments.
        int newPCValue = this.repository.getProgramCounterValue(transition);

        Map<NN,VV> changedGlobalValues = new HashMap<NN,VV>();
        Map<NN,VV> changedLocalValues = new HashMap<NN,VV>();
        // If two assignments target the same variable, the later one wins because the HashMap
        // keeps the last put.
        for(TBPAssignment<REFERENCE> a:transition.getAssignments())
        {
            NN n = this.getVariableName(a.getIdf());
            // With assertions disabled, an unknown name instead reaches HandleUnsupportedType
            // below and throws.
            assert s.contains(n) || l.contains(n); //if this assertion fails, an "unbound" value referenced for the first time
            VariableType t = this.getVariableTypeWithFallBack(n, s, l);

            switch(t)
            {
            case GLOBAL_VARIABLE:
                this.addAssignments(changedGlobalValues, n, a, s, l);
                break;
            case LOCAL_VARIABLE:
                this.addAssignments(changedLocalValues, n, a, s, l);
                break;
            default:
                this.HandleUnsupportedType(t);
                break;
            }
        }

        // The local state is always rebuilt because its program counter changes, while the global
        // state is only rebuilt when a global variable changed.
        LocalState<NN, VV> newLocalState = l.modify(newPCValue, changedLocalValues);
        GlobalState<NN, VV> newGlobalState = changedGlobalValues.isEmpty() ? s : s.modify(changedGlobalValues);

        return new Pair<GlobalState<NN,VV>,LocalState<NN,VV>>(newGlobalState, newLocalState);
    }

    /**
     * Supports only a plain value child, a constant or a variable reference resolved through
     * getValueOfReference; any other right-hand side throws.
     */
    private void addAssignments(Map<NN,VV> newValues, NN name, TBPAssignment<REFERENCE> a, GlobalState<NN, VV> s, LocalState<NN, VV> l)
    {
        TBPNode<REFERENCE> childNode = a.getChild();
        if(childNode instanceof TBPValue<?>)
        {
            @SuppressWarnings("unchecked")
            TBPValue<REFERENCE> childValue = (TBPValue<REFERENCE>)childNode;
            assert !childValue.isMethodCall();
            newValues.put(name, this.getValueOfReference(childValue.getVarname(), s, l));
        }
        else
        {
            //other operations are not supported at the moment
            throw new RuntimeException("Bad value type in TBPAssignment.");
        }
    }


    /**
     * Returns an empty set both when no observation system exists at the pc and when it has no
     * provision automata, so callers can always iterate.
     */
    private Collection<Pair<ObservingProvisionAutomaton<LocationReference>,List<NN>>> getProvisionAutomataSystem(int pc)
    {
        ThreadObservationSystem<NN> tos = this.repository.getThreadObservationSystem(pc);
        Collection<Pair<ObservingProvisionAutomaton<LocationReference>,List<NN>>> pas = null;
        if(tos != null)
        {
            pas = tos.getProvisionAutomata();
        }

        if(pas == null)
        {
            //when no provisioning systems exist, or observer system is empty,
            //return an empty collection
            pas = Collections.emptySet();
        }

        return pas;
    }

    /**
     * Returns an empty set when the repository has no observation system for this pc.
     */
    private Collection<Pair<Observer,List<NN>>> getObservers(int pc)
    {
        ThreadObservationSystem<NN> tos = this.repository.getThreadObservationSystem(pc);
        Collection<Pair<Observer,List<NN>>> os = null;
        if(tos != null)
        {
            os = tos.getObservers();
        }
        else
        {
            //if tos is null, no observers exist
            os = Collections.emptySet();
        }

        return os;
    }

    /**
     * Builds a variable-free state at the given program counter; the s and l arguments are not
     * consulted.
     */
    private LocalState<NN, VV> createIsolatedLocalState(int programCounter, GlobalState<NN, VV> s,
            LocalState<NN, VV> l)
    {
        return new InvalidLocalState(this, programCounter);
    }

    /**
     * Three-valued result where BOTH means the guard can go either way.
     */
    private enum ThreeStateLogic { TRUE, FALSE, BOTH };
    /**
     * FALSE dominates, then BOTH: TRUE AND BOTH gives BOTH, FALSE AND BOTH gives FALSE.
     */
    private ThreeStateLogic combineAND(ThreeStateLogic a, ThreeStateLogic b)
    {
        return a == ThreeStateLogic.FALSE || b == ThreeStateLogic.FALSE ? ThreeStateLogic.FALSE : //AND
            a == ThreeStateLogic.BOTH || b == ThreeStateLogic.BOTH ? ThreeStateLogic.BOTH : //TRUE or BOTH-> BOTH
                ThreeStateLogic.TRUE;
    }
    /**
     * TRUE dominates, then BOTH: FALSE OR BOTH gives BOTH, TRUE OR BOTH gives TRUE.
     */
    private ThreeStateLogic combineOR(ThreeStateLogic a, ThreeStateLogic b)
    {
        return a == ThreeStateLogic.TRUE || b == ThreeStateLogic.TRUE ? ThreeStateLogic.TRUE : //OR
            a == ThreeStateLogic.BOTH || b == ThreeStateLogic.BOTH ? ThreeStateLogic.BOTH : //FALSE or BOTH-> BOTH
                ThreeStateLogic.FALSE;
    }
    /**
     * Swaps TRUE and FALSE and leaves BOTH unchanged.
     */
    private ThreeStateLogic combineNOT(ThreeStateLogic a)
    {
        return a == ThreeStateLogic.FALSE ? ThreeStateLogic.TRUE :
            a == ThreeStateLogic.TRUE ? ThreeStateLogic.FALSE :
                ThreeStateLogic.BOTH;
    }

    /**
     * Recursively evaluates a guard tree; both operands of AND and OR are always evaluated, so an
     * unsupported subguard throws even when the other side already decides the result.
     */
    private ThreeStateLogic evaluateGuard3S(ITBPCondition<REFERENCE> guard, GlobalState<NN, VV> s, LocalState<NN, VV> l)
    {
        if(guard instanceof TBPAnd<?>)
        {
            return this.combineAND(
                    this.evaluateGuard3S(((TBPAnd<REFERENCE>)guard).getLeft(), s, l),
                    this.evaluateGuard3S(((TBPAnd<REFERENCE>)guard).getRight(), s, l));
        }
        else if(guard instanceof TBPOr<?>)
        {
            return this.combineOR(
                    this.evaluateGuard3S(((TBPOr<REFERENCE>)guard).getLeft(), s, l),
                    this.evaluateGuard3S(((TBPOr<REFERENCE>)guard).getRight(), s, l));
        }
        else if(guard instanceof TBPNot<?>)
        {
            return this.combineNOT(this.evaluateGuard3S(((TBPNot<REFERENCE>)guard).getOperand(), s, l));
        }
        else if(guard instanceof TBPEquals<?>)
        {
            // Equality and set tests only ever yield TRUE or FALSE; the negated forms below reuse
            // them through combineNOT.
            return this.GuardEvaluateEquals(((TBPBinaryScalarCondition<REFERENCE>)guard).getLeft(),
                    ((TBPBinaryScalarCondition<REFERENCE>)guard).getRight(), s, l);
        }
        else if(guard instanceof TBPNotEquals<?>)
        {
            return this.combineNOT(this.GuardEvaluateEquals(((TBPBinaryScalarCondition<REFERENCE>)guard).getLeft(),
                    ((TBPBinaryScalarCondition<REFERENCE>)guard).getRight(), s, l));
        }
        else if(guard instanceof TBPInSet<?>)
        {
            return this.GuardEvaluateInSet(((TBPSetCondition<REFERENCE>)guard).getLeft(),
                    ((TBPSetCondition<REFERENCE>)guard).getSet(), s, l);
        }
        else if(guard instanceof TBPNotInSet<?>)
        {
            return this.combineNOT(this.GuardEvaluateInSet(((TBPSetCondition<REFERENCE>)guard).getLeft(),
                    ((TBPSetCondition<REFERENCE>)guard).getSet(), s, l));
        }
        else if(guard instanceof TBPNondetCondition<?>)
        {
            return ThreeStateLogic.BOTH;
        }
        else
        {
            // Any condition class not listed above aborts exploration.
            throw new UnsupportedOperationException("Unkown guard type.");
        }
    }

    private ThreeStateLogic GuardEvaluateEquals(REFERENCE left, REFERENCE right,
            GlobalState<NN, VV> s, LocalState<NN, VV> l) 
    {
        // Both references are resolved against the current states, then compared by
        // valueComparator.
        return this.valueComparator.equals(this.getValueOfReference(left, s, l), this.getValueOfReference(right, s, l)) ? ThreeStateLogic.TRUE : ThreeStateLogic.FALSE;
    }

    /**
     * Returns TRUE at the first set member whose value equals the tested value, and FALSE after
     * the last; an empty set gives FALSE.
     */
    private ThreeStateLogic GuardEvaluateInSet(REFERENCE v,
            Collection<REFERENCE> set, GlobalState<NN, VV> s,
            LocalState<NN, VV> l) 
    {
        VV value = this.getValueOfReference(v, s, l);
        for(REFERENCE r:set)
        {
            if(this.valueComparator.equals(value, this.getValueOfReference(r, s, l)))
            {
                return ThreeStateLogic.TRUE;
            }
            // else : continue checking other references in set
        }

        return ThreeStateLogic.FALSE;
    }

    private VariableType getVariableTypeWithFallBack(NN n, GlobalState<NN, VV> s,
            LocalState<NN, VV> l) {
        // A declared type wins; otherwise the global state is checked before the local one, so a
        // name present in both counts as global.
        VariableType t = this.getVariableType(n);
        if(t == VariableType.UNKNOWN)
        {
            //no variable kind information is available, so the kind is derived
            //from the state that contains the variable
            if(s.contains(n))
            {
                t = VariableType.GLOBAL_VARIABLE;
            }
            else if(l.contains(n))
            {
                t = VariableType.LOCAL_VARIABLE;
            }
            else
            {
                //freshly introduced variables
                t = VariableType.UNKNOWN;
            }
        }

        return t;
    }

    /**
     * Resolves a reference to a variable's current value or to a constant; subclasses may call it
     * for their own lookups.
     */
    protected VV getValueOfReference(REFERENCE r, GlobalState<NN, VV> s,
            LocalState<NN, VV> l) 
    {
        VV value = null;
        ReferenceType rt = this.getReferenceType(r);
        switch(rt)
        {
        case VARIABLE:
            NN n = this.getVariableName(r);
            value = this.getValueOfVariable(n, s, l);
            break;
        case CONSTANT:
            value = this.getConstant(r);
            break;
        default:
            this.HandleUnsupportedType(rt);
            break;
        }
        return value;
    }

    /**
     * Converts a state number into variable values through encodeStateNumber and writes each value
     * into the global or local state by the variable's declared scope, rebuilding a state only if
     * it changes.
     */
    private Pair<GlobalState<NN,VV>,LocalState<NN,VV>> encodeAutomatonState(List<NN> variables, boolean local,
            int stateNumber, GlobalState<NN, VV> s, LocalState<NN, VV> l) 
    {
        List<VV> values = this.encodeStateNumber(stateNumber, variables);
        Map<NN, VV> globalStateModifications = new HashMap<NN, VV>(variables.size());
        Map<NN, VV> localStateModifications = new HashMap<NN, VV>(variables.size());

        ListIterator<NN> nameIterator = variables.listIterator();
        ListIterator<VV> valueIterator = values.listIterator();
        // The size check guards the paired iteration below, which advances both iterators
        // together.
        if(variables.size() != values.size())
        {
            throw new RuntimeException("Number of variable values differs from number of variable names during encoding automaton state.");
        }

        while(nameIterator.hasNext())
        {
            NN n = nameIterator.next();
            VV v = valueIterator.next();

            // Uses the declared type without the containment fallback, so every automaton variable
            // needs a declared scope or this throws.
            VariableType vt = this.getVariableType(n);
            //NOTE : local flag not used, since the type of variable defines its scope!
            switch(vt)
            {
            case GLOBAL_VARIABLE:
                globalStateModifications.put(n, v);
                break;
            case LOCAL_VARIABLE:
                localStateModifications.put(n, v);
                break;
            default:
                this.HandleUnsupportedType(vt);
                break;
            }
        }

        return new Pair<GlobalState<NN,VV>,LocalState<NN,VV>>(globalStateModifications.isEmpty() ? s : s.modify(globalStateModifications),
                localStateModifications.isEmpty() ? l : l.modify(localStateModifications));
    }

    /**
     * Pairs each automaton variable, in list order, with its current value from whichever state
     * holds it, and lets the subclass turn the pairs into a state number.
     */
    private int decodeAutomatonState(List<NN> variableNames, GlobalState<NN, VV> s, LocalState<NN, VV> l)
    {
        assert variableNames != null;
        ArrayList<Pair<NN,VV>> values = new ArrayList<Pair<NN,VV>>(variableNames.size());
        for(NN n:variableNames)
        {
            values.add(new Pair<NN,VV>(n, this.getValueOfVariable(n, s, l)));
        }

        return this.decodeStateNumber(values);
    }

    /**
     * Always throws, so the break after each call in the switches above is never reached.
     */
    private void HandleUnsupportedType(VariableType vt)
    {
        throw new RuntimeException("Unsupported variable type: " + vt.toString());
    }

    /**
     * Always throws, ending the whole exploration call.
     */
    private void HandleUnsupportedType(ReferenceType rt)
    {
        throw new RuntimeException("Unsupported reference type: " + rt.toString());
    }

}
