/*
 * Builds the initial map from thread local states to instance counters. Each thread with a nonzero
 * replication factor contributes a local state made of its program counter value and a valuation,
 * mapped to a Counter holding the replication factor. The valuation holds the code of each local's
 * initial constant. For each provision automaton that the repository attaches to the thread, it
 * also holds that automaton's initial state, encoded over the automaton's variables.
 */
package org.ow2.dsrg.fm.badger.ca.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.karpmiller.Counter;
import org.ow2.dsrg.fm.badger.ca.provision.ThreadObservationSystem;
import org.ow2.dsrg.fm.badger.ca.statespace.LTSARepository;
import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LocationReference;
import org.ow2.dsrg.fm.badger.ca.statespace.StateSpaceExplorer;
import org.ow2.dsrg.fm.badger.ca.statespace.impl.LocalStateImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSASpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAThread;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;
import org.ow2.dsrg.fm.tbplib.provision.ObservingProvisionAutomaton;
import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.reference.Variable;

public class LocalStateFactory {
	public static Map<LocalState<Variable, Byte>, Counter> createLocals(LTSASpecification<TBPNode<Reference>, Reference> specification, LTSARepository<?, Reference, Variable, Byte> repository, StateSpaceExplorer<Variable, Byte> explorer){
		Map<LocalState<Variable, Byte>, Counter> locals = new HashMap<LocalState<Variable,Byte>, Counter>();
		Map<Variable, Byte> valuation = new HashMap<Variable, Byte>();
		
		for (LTSAThread<TBPNode<Reference>, Reference> thread : specification.getThreads()) {
			int replicationFactor = thread.getReplicationFactor();

			if (replicationFactor == 0) {
				// Skip threads that are never instantiated
				continue;
			}

			// One valuation map is reused, so it is cleared here to drop the previous thread's
			// values.
			valuation.clear();
			for (TBPVariableDefinition<Reference> localVariable : thread.getLocalVariables()) {
				Constant constant = (Constant) localVariable.getInitialValue();
				Variable variable = (Variable) localVariable.getName();
				valuation.put(variable, constant.getCode());
			}

			ThreadObservationSystem<Variable> tos = repository.getThreadObservationSystem(repository.getProgramCounterValue(thread));
			// A null observation system adds no automaton variables, leaving only the initial
			// constants.
			if (tos != null) {
				// Provision Automata
				for (Pair<ObservingProvisionAutomaton<LocationReference>, List<Variable>> c : tos.getProvisionAutomata()) {
					ObservingProvisionAutomaton<LocationReference> opa = c.getFirst();
					List<Variable> vars = c.getSecond();
					int initialState = opa.initialState();

					// The explorer spreads the initial state number across vars; the values are
					// then paired with the variables position by position.
					List<Byte> vals = explorer.encodeStateNumber(initialState, vars);

					Iterator<Variable> varsIt = vars.iterator();
					Iterator<Byte> valsIt = vals.iterator();
					while (valsIt.hasNext() && varsIt.hasNext()) {
						valuation.put(varsIt.next(), valsIt.next());
					}

					// Checked only with assertions enabled; both lists must be the same length,
					// otherwise the loop above drops the longer list's tail without notice.
					assert valsIt.hasNext() == varsIt.hasNext();
				}
			}

			LocalState<Variable, Byte> localState = new LocalStateImpl<Variable, Byte>().modify(repository.getProgramCounterValue(thread), valuation);
			locals.put(localState, new Counter(replicationFactor));
		}
		return locals;
	}

}
