/*
 * Builds the structures used to check threads against provisions. Each provision is turned either
 * into a compact provision automaton or into an observer, and the result is kept in a list. Each
 * thread is then turned into an LTSA by one lazily created CompactLTSAFactory. A thread gets only
 * the automata and observers that observe a method code among its labels: automata get new
 * thread-local state variables, and observers get global state variables that are created once and
 * cached. Provisions must be registered before the threads that should see them, and
 * getLTSARepository must come last, because it clears the builder's state and stops the factory.
 */
package org.ow2.dsrg.fm.badger.ca.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ow2.dsrg.fm.badger.ca.provision.AutomataSymbolTransformer;
import org.ow2.dsrg.fm.badger.ca.provision.ThreadObservationSystem;
import org.ow2.dsrg.fm.badger.ca.statespace.LTSARepository;
import org.ow2.dsrg.fm.badger.ca.statespace.LocationReference;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateEncoder;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateEncoderFactory;
import org.ow2.dsrg.fm.badger.ca.statespace.impl.ltsa.CompactLTSAFactory;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAThread;
import org.ow2.dsrg.fm.tbplib.ltsa.Label;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.ltsa.visitor.CollectLTSALabelsVisitor;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPProvisionContainerNode;
import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;
import org.ow2.dsrg.fm.tbplib.node.visitor.TranslateProvisionToCallSequencesVisitor;
import org.ow2.dsrg.fm.tbplib.provision.CallSequence;
import org.ow2.dsrg.fm.tbplib.provision.CompactProvisionAutomaton;
import org.ow2.dsrg.fm.tbplib.provision.DynamicProvisionAutomaton;
import org.ow2.dsrg.fm.tbplib.provision.ObservingProvisionAutomaton;
import org.ow2.dsrg.fm.tbplib.provision.actuator.visitor.VariableDescriptor;
import org.ow2.dsrg.fm.tbplib.provision.actuator.visitor.VariableFactory;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.reference.Variable;
import org.ow2.dsrg.fm.tbplib.util.TransformationChain;

public class CAbsStructuresBuilder {
	/**
	 * Shared by the automaton symbol transformer and by thread transformation, so both draw on the
	 * same factory.
	 */
	private CompactLTSAFactory<TBPNode<Reference>, Reference, Variable, Byte> ltsaFactory;
	private LocalStateEncoder<Variable, Byte> emptyThreadLocalStateEncoder;
	private LocalStateEncoderFactory<Variable, Byte> encoderFactory;
	private List<ObservingProvisionAutomaton<LocationReference>> provisionAutomata;
	private List<Observer> provisionObservers;
	/**
	 * Maps each observer to its global encoding variables, so every thread observed by the same
	 * observer reuses one set of variables.
	 */
	private Map<Observer, Pair<Observer,List<Variable>>> observerPairCache;
	private CollectLTSALabelsVisitor<TBPNode<Reference>, Reference> labelsCollector;
	
	/**
	 * Largest domain size of one state-encoding variable; larger state counts are split over
	 * several variables.
	 */
	private static final int MAX_TYPE_SIZE = 100;
	
	
	public CAbsStructuresBuilder(LocalStateEncoderFactory<Variable, Byte> encoderFactory){
		this.encoderFactory = encoderFactory;
		provisionAutomata = new LinkedList<ObservingProvisionAutomaton<LocationReference>>();
		provisionObservers = new LinkedList<Observer>();
		observerPairCache = new HashMap<Observer, Pair<Observer,List<Variable>>>();
	}
	
	private CompactLTSAFactory<TBPNode<Reference>, Reference, Variable, Byte> getLTSAFactory(){
		if(ltsaFactory == null){
			ltsaFactory = new CompactLTSAFactory<TBPNode<Reference>, Reference, Variable, Byte>();
		}
		return ltsaFactory;
	}
	
	/**
	 * Encoder over no variables, created once and reused for every provision automaton's symbol
	 * transformation.
	 */
	private LocalStateEncoder<Variable, Byte> getEmptyThreadEncoder(){
		if(emptyThreadLocalStateEncoder == null){
			emptyThreadLocalStateEncoder = encoderFactory.create(Collections.emptyList());
		}
		return emptyThreadLocalStateEncoder;
	}
	
	private CollectLTSALabelsVisitor<TBPNode<Reference>, Reference> getLabelsCollector(){
		if(labelsCollector == null){
			labelsCollector = new CollectLTSALabelsVisitor<TBPNode<Reference>, Reference>();
		}
		return labelsCollector;
	}
	
	public LTSARepository<TBPNode<Reference>, Reference, Variable, Byte> getLTSARepository(){
		// Assume that CAbsStructuresBuilder is no longer used after calling this method
		CompactLTSAFactory<TBPNode<Reference>, Reference, Variable, Byte> tmpFactory = getLTSAFactory();
		
		// Releases everything but the factory. Afterwards transformProvision,
		// transformProvisionWithUnlimitedParallel and transformThread would reach the nulled lists
		// or encoderFactory.
		emptyThreadLocalStateEncoder = null;
		encoderFactory = null;
		provisionAutomata = null;
		provisionObservers = null;
		observerPairCache = null;
		labelsCollector = null;
		
		// A second call finds the factory already stopped and returns it without stopping it
		// again.
		if(tmpFactory != null && !tmpFactory.isStopped()){
			tmpFactory.stopFactory();
		}
		return tmpFactory;
	}
	
	/**
	 * The provision becomes call sequences via the event table, then a dynamic automaton that
	 * merges sequences, then a compact automaton whose symbols are built with the shared factory
	 * and the empty encoder. The result is remembered so later transformThread calls can attach
	 * it.
	 */
	public ObservingProvisionAutomaton<LocationReference> transformProvisionWithUnlimitedParallel(TBPProvisionContainerNode<Reference> provisionContainer, EventTable eventTable){
		TranslateProvisionToCallSequencesVisitor<Reference> toCallSeqVisitor = new TranslateProvisionToCallSequencesVisitor<Reference>(eventTable);
		Collection<CallSequence> intermediateProvision = provisionContainer.<Collection<CallSequence>>visit(toCallSeqVisitor);
		DynamicProvisionAutomaton<CallSequence> dpa = new DynamicProvisionAutomaton<CallSequence>(intermediateProvision, CallSequence.MERGING_FACTORY, CallSequence.COMPARATOR);
		CompactProvisionAutomaton<LocationReference> compactPA = CompactProvisionAutomaton.compactProvisionAutomaton(dpa, new AutomataSymbolTransformer<CallSequence, Variable, Byte>(getLTSAFactory(), getEmptyThreadEncoder()), eventTable);
		provisionAutomata.add(compactPA);
		return compactPA;
	}
	
	/**
	 * The transformation chain does the whole conversion; the observer is remembered so that later
	 * threads can attach it with global state variables.
	 */
	public Observer transformProvision(TBPProvisionContainerNode<Reference> provisionContainer, EventTable eventTable){
		Observer result = TransformationChain.transformProvision(provisionContainer, eventTable);
		provisionObservers.add(result);
		return result;
	}
	
	/**
	 * A set is used, so labels sharing a method code yield it once.
	 */
	private Collection<Integer> mapLabelsToMethodCodes(Collection<Label<Reference>> labels, EventTable eventTable){
		Set<Integer> methodCodes = new HashSet<Integer>();
		for(Label<?> label : labels){
			methodCodes.add(label.getMethodCode(eventTable));
		}
		return methodCodes;
	}
	
	/**
	 * Each variable holds up to MAX_TYPE_SIZE values, the last one the rest. For example, 12345
	 * yields sizes 100, 100 and 2 for _state_0_O_, _state_1_O_ and _state_2_O_. A count of zero
	 * or less yields an empty list.
	 */
	private List<Variable> createStateEncodingGlobalVariables(int numberOfStates, VariableFactory<Reference> variableFactory){
		
		List<Variable> encodingVariables = new LinkedList<Variable>();
		
		int index = 0;
		while(numberOfStates > 0){
			int currentSize = Math.min(numberOfStates, MAX_TYPE_SIZE);
			// The count still to encode becomes the ceiling of numberOfStates / MAX_TYPE_SIZE, and
			// a count of at most MAX_TYPE_SIZE ends the loop after this variable.
			numberOfStates = numberOfStates > MAX_TYPE_SIZE ? (numberOfStates + MAX_TYPE_SIZE - 1) / MAX_TYPE_SIZE : 0;
			
			VariableDescriptor<Reference> vDesc = variableFactory.createStateVariable(String.format("_state_%d_O_", index), currentSize);
			
			encodingVariables.add((Variable)vDesc.getIdentifier());
			
			index++;
		}
		return encodingVariables;
	}
	
	/**
	 * Same splitting as the global variant, but each variable is a thread-local one with initial
	 * value 0 and a name outside occupiedNames. For 250 states: size 100, then (250 + 99) / 100 =
	 * 3 gives size 3, then the loop ends.
	 */
	private List<Variable> createStateEncodingLocalVariables(int numberOfStates, List<Reference> occupiedNames, VariableFactory<Reference> variableFactory){
		List<Variable> encodingVariables = new LinkedList<Variable>();
		int index = 0;
		while(numberOfStates > 0){
			int currentSize = Math.min(numberOfStates, MAX_TYPE_SIZE);
			numberOfStates = numberOfStates > MAX_TYPE_SIZE ? (numberOfStates + MAX_TYPE_SIZE - 1) / MAX_TYPE_SIZE : 0;
			
			TBPVariableDefinition<Reference> varDef = variableFactory.createLocalVariable(String.format("_state_%d_PA_", index), currentSize, 0, occupiedNames);
			// The caller passes one list for all automata of a thread, so recording the name here
			// keeps later automata from reusing it.
			occupiedNames.add(varDef.getName());
			encodingVariables.add((Variable)varDef.getName());
			
			index++;
		}
		return encodingVariables;
	}
	
	private ThreadObservationSystem<Variable> createObservationSystem(LTSAThread<TBPNode<Reference>, Reference> thread, EventTable eventTable, VariableFactory<Reference> variableFactory){
		final List<Pair<ObservingProvisionAutomaton<LocationReference>,List<Variable>>> provisionAutomataWithEncodings = new LinkedList<Pair<ObservingProvisionAutomaton<LocationReference>,List<Variable>>>();
		final List<Pair<Observer,List<Variable>>> provisionObserversWithEncodings = new LinkedList<Pair<Observer,List<Variable>>>();
		// Seeded with the thread's own variable names so that the encoding variables avoid them.
		List<Reference> localVariableNames = new LinkedList<Reference>();
		for(TBPVariableDefinition<Reference> localVariableDefinition : thread.getLocalVariables()){
			localVariableNames.add(localVariableDefinition.getName());
		}
		// The thread's labels are reduced to method codes once, then tested against each automaton
		// and observer; one matching code is enough.
		Collection<Integer> methodCodes = mapLabelsToMethodCodes(thread.<Collection<Label<Reference>>>visit(getLabelsCollector()), eventTable);
		for(ObservingProvisionAutomaton<LocationReference> opa : provisionAutomata){
			boolean observes = false;
			for(Integer methodCode : methodCodes){
				if(opa.observesMethod(methodCode)){
					observes = true;
					break;
				}
			}
			// Each matching automaton gets new local variables for this thread; nothing is cached,
			// unlike observers below.
			if(observes){
				provisionAutomataWithEncodings.add(new Pair<ObservingProvisionAutomaton<LocationReference>,List<Variable>>(opa,createStateEncodingLocalVariables(opa.getNumberOfState(), localVariableNames, variableFactory)));
			}
		}
		for(Observer observer : provisionObservers){
			boolean observes = false;
			for(Integer methodCode : methodCodes){
				if(observer.observesMethod(methodCode)){
					observes = true;
					break;
				}
			}
			if(observes){
				// An observer attached to an earlier thread reuses its cached pair, so its global
				// variables are created once across all threads.
				Pair<Observer,List<Variable>> withEncoding = observerPairCache.get(observer);
				if(withEncoding == null){
					withEncoding = new Pair<Observer,List<Variable>>(observer, createStateEncodingGlobalVariables(observer.getNumberOfState(), variableFactory));
					observerPairCache.put(observer, withEncoding);
				}
				provisionObserversWithEncodings.add(withEncoding);
			}
		}
		// The anonymous system captures both lists and returns them as they are on every call.
		return new ThreadObservationSystem<Variable>(){

			public Collection<Pair<ObservingProvisionAutomaton<LocationReference>, List<Variable>>> getProvisionAutomata() {
				return provisionAutomataWithEncodings;
			}

			public Collection<Pair<Observer, List<Variable>>> getObservers() {
				return provisionObserversWithEncodings;
			}
			
		};
	}
	
	/**
	 * The thread's encoder covers its own locals followed by each attached automaton's encoding
	 * variables, in attachment order. Observer variables are global and are left out of it.
	 */
	public LTSAThread<TBPNode<Reference>, Reference> transformThread(LTSAThread<TBPNode<Reference>, Reference> thread, EventTable eventTable, VariableFactory<Reference> variableFactory){
		ThreadObservationSystem<Variable> tos = createObservationSystem(thread, eventTable, variableFactory);
		List<Variable> localVariables = new LinkedList<Variable>();
		for(TBPVariableDefinition<Reference> varDefinition : thread.getLocalVariables()){
			localVariables.add((Variable)varDefinition.getName());
		}
		for(Pair<?,List<Variable>> pair : tos.getProvisionAutomata()){
			localVariables.addAll(pair.getSecond());
		}
		return getLTSAFactory().create(thread, tos, encoderFactory.create(localVariables));
	}
}
