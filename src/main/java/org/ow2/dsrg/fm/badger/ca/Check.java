/*
 * Runs a verification pipeline over specification files and reports error traces. It parses the
 * files into an architecture, resolves symbols and bindings, and composes the components. The
 * composition is turned into an LTS and then into LTSA threads, and method calls are in-lined.
 * Provisions are compiled into observers, and a depth-first Karp-Miller tree is built from the
 * initial variable valuation. main parses the parameters, picks a stats collector and calls
 * perform, which must run its steps in this order because each one consumes the previous step's
 * output. Debug flags write intermediate automata, trees and fragments as DOT files through
 * openFile. The stats collector is shared by the fragment writer and the timing code, and when
 * stats are requested a shutdown hook writes it to a file.
 */
package org.ow2.dsrg.fm.badger.ca;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.RecognitionException;
import org.ow2.dsrg.fm.badger.BadgerLog;
import org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode;
import org.ow2.dsrg.fm.badger.ca.karpmiller.Context;
import org.ow2.dsrg.fm.badger.ca.karpmiller.TreeConstruction;
import org.ow2.dsrg.fm.badger.ca.karpmiller.opt.TreeConstructionEarlierEnd;
import org.ow2.dsrg.fm.badger.ca.karpmiller.util.KarpMillerTree;
import org.ow2.dsrg.fm.badger.ca.karpmiller.util.KarpMillerTreeWriter;
import org.ow2.dsrg.fm.badger.ca.statespace.ContextAdapter;
import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LocationReference;
import org.ow2.dsrg.fm.badger.ca.statespace.StateSpaceExplorer;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.impl.PlainLocalStateEncoderFactoryImpl;
import org.ow2.dsrg.fm.badger.ca.statespace.impl.GlobalStateImpl;
import org.ow2.dsrg.fm.badger.ca.statespace.impl.StateSpaceExplorerImpl;
import org.ow2.dsrg.fm.badger.ca.stats.StatsCollector;
import org.ow2.dsrg.fm.badger.ca.stats.ValueHandler;
import org.ow2.dsrg.fm.badger.ca.stats.util.AppearanceValueHandler;
import org.ow2.dsrg.fm.badger.ca.stats.util.CounterValueHandler;
import org.ow2.dsrg.fm.badger.ca.stats.util.IntervalValueHandler;
import org.ow2.dsrg.fm.badger.ca.stats.util.ValueDictionary;
import org.ow2.dsrg.fm.badger.ca.util.CAbsStructuresBuilder;
import org.ow2.dsrg.fm.badger.ca.util.LocalStateFactory;
import org.ow2.dsrg.fm.badger.translation.LTSEncodingVisitor;
import org.ow2.dsrg.fm.tbplib.architecture.Architecture;
import org.ow2.dsrg.fm.tbplib.architecture.Interface;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.event.EventTableImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.Automaton;
import org.ow2.dsrg.fm.tbplib.ltsa.AutomatonToDot;
import org.ow2.dsrg.fm.tbplib.ltsa.DFA;
import org.ow2.dsrg.fm.tbplib.ltsa.LTS;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSA;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAInlineHepler;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAMethod;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSASpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAThread;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSSpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.ltsa.visitor.FindMethodCallsVisitor;
import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.TBPAtomic;
import org.ow2.dsrg.fm.tbplib.node.TBPEmit;
import org.ow2.dsrg.fm.tbplib.node.TBPImperativeSequence;
import org.ow2.dsrg.fm.tbplib.node.TBPMethodDeclaration;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPProvisionContainerNode;
import org.ow2.dsrg.fm.tbplib.node.TBPSpecification;
import org.ow2.dsrg.fm.tbplib.node.TBPUnlimitedReentrancy;
import org.ow2.dsrg.fm.tbplib.node.TBPValue;
import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;
import org.ow2.dsrg.fm.tbplib.provision.ObservingProvisionAutomaton;
import org.ow2.dsrg.fm.tbplib.provision.ProvisionAutomaton;
import org.ow2.dsrg.fm.tbplib.provision.Transition;
import org.ow2.dsrg.fm.tbplib.provision.actuator.visitor.VariableFactory;
import org.ow2.dsrg.fm.tbplib.provision.actuator.visitor.VariableFactoryImpl;
import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.reference.Variable;
import org.ow2.dsrg.fm.tbplib.util.TransformationChain;

/**
 * Holds only static members: the command-line entry point, the pipeline in perform, and helpers
 * for file output, provision classification, naming automata for debug output, statistics and DOT
 * labels.
 */
public class Check {

	/**
	 * Key of the value that counts retained paths; createStatsCollector registers it and the
	 * fragment writer looks it up by this name, so the two places must use the same constant.
	 */
	private static final String PATHS_COUNTER_NAME = "paths";
	/**
	 * Key of the running maximum depth of constructed configuration nodes, fed by the fragment
	 * writer.
	 */
	private static final String DEPTH_COUNTER_NAME = "max-depth";
	/**
	 * Key of the depth histogram that receives the depth of each added node.
	 */
	private static final String DEPTH_HISTO_NAME = "depth";
	/**
	 * Key of the interval value that receives the start and end timestamps of the tree
	 * construction.
	 */
	private static final String TIME_INTERVAL_NAME = "time";
	
	/**
	 * Entry point: parses the parameters and performs the check.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		
		// Any exception from parsing or from perform is caught here and printed with its stack
		// trace to standard error instead of propagating out of main.
		try {
			// Parameters
			Parameters p = Parameters.parse(args);
			// Parameters.parse may return null, in which case no check is performed.
			if (p != null) {

				// Stats collector
				StatsCollector s;
				// With stats enabled, the collector gets its four registered handlers, and the
				// hook writes it when the JVM shuts down, so the file is produced after perform
				// returns or throws.
				if (p.getPrintStats()) {
					s = createStatsCollector();
					registerStatsWriterHook(p.getStatsFileName(), s);
				} else {
					// Without stats, a bare ValueDictionary with no registered handlers is passed
					// on.
					s = new ValueDictionary();
				}

				// perform the actual check
				perform(p, s);
			}
		} catch (Exception e) {
			System.err.printf("Uncaught exception %s: %s", e.getClass().toString(), e.getMessage());
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Performs check.
	 * @param params
	 * @param stats
	 * @throws IOException
	 * @throws RecognitionException
	 */
	public static void perform(Parameters params, StatsCollector stats) throws IOException, RecognitionException {

		// -------------------------------------------------------------------------------------------------
		// First, we have to parse input files.
		// -------------------------------------------------------------------------------------------------
		BadgerLog.logger.info("Parsing files: " + Arrays.toString(params.getFileNames()));
		// The event table starts empty; fillEventTable populates it below, and it is used later by
		// provision compilation, the state space explorer and edge labels.
		EventTable table = new EventTableImpl();
		Architecture arch = new Architecture("testing-arch");
		// Each parsed file contributes to the shared architecture object, which the following
		// steps query and modify.
		List<TBPSpecification<String>> tbps = TransformationChain.parseFiles(arch, params.getFileNames());
		
		// -------------------------------------------------------------------------------------------------
		// We collect symbols from it, this way we build a symbol table.
		// -------------------------------------------------------------------------------------------------		
		TransformationChain.collectSymbolsFromArchitecture(tbps, arch);
		
		// -------------------------------------------------------------------------------------------------
		// Perform implicit binding. If no bindings are present then assume that name matching stands for the binding (no arguments check in current version)
		// -------------------------------------------------------------------------------------------------
		BadgerLog.logger.info("Implicit binding");
		// Runs after symbol collection because binding by name needs the collected symbols.
		TransformationChain.performImplicitBinding(arch);

		// -------------------------------------------------------------------------------------------------
		// We resolve symbols and attach symbol table reference to AST nodes. Symbol dictionary will be lost after this step.
		// -------------------------------------------------------------------------------------------------		
		BadgerLog.logger.info("Resolving symbols");
		// From here on the Reference-based specifications are used; the String-based list is no
		// longer read.
		List<TBPSpecification<Reference>> ref_tbps = TransformationChain.resolveArchitecture(tbps, arch);

		// -------------------------------------------------------------------------------------------------
		// Now, as we have resolved all symbols, we can transfer method signatures to event table and allocate event numbers for them.
		// -------------------------------------------------------------------------------------------------		
		TransformationChain.fillEventTable(arch, table);
		
		// -------------------------------------------------------------------------------------------------
		// Lets scan architecture for unbound provided interfaces.
		// -------------------------------------------------------------------------------------------------		
		List<Interface> unboundProvidedInterfaces = new LinkedList<Interface>();
		// Both lists are filled by findUnboundInterfaces, but only the provided-interface list is
		// used afterwards.
		List<Interface> unboundRequiredInterfaces = new LinkedList<Interface>();
		TransformationChain.findUnboundInterfaces(arch, unboundProvidedInterfaces, unboundRequiredInterfaces);
		
		// -------------------------------------------------------------------------------------------------
		// Lets find all provisions that provide these now unused interfaces (provisions will be removed from TBPSpecificationNodes).
		// -------------------------------------------------------------------------------------------------
		Map<TBPProvisionContainerNode<Reference>, Collection<Interface>> unboundProvisionsMap = TransformationChain.findProvisionsForInterfaces(ref_tbps, unboundProvidedInterfaces);
					
		// -------------------------------------------------------------------------------------------------
		// Perform composition (lets not remove unused components)
		// -------------------------------------------------------------------------------------------------
		BadgerLog.logger.info("Creating composition of components");
		// Provisions for unbound provided interfaces are removed before composition. They come
		// back below as separate actuators.
		ref_tbps = TransformationChain.removeProvisionsFromSpecifications(ref_tbps, unboundProvisionsMap.keySet());
		// The composition is built from the specifications with the unbound provisions already
		// stripped out.
		TBPSpecification<Reference> tbpComp = TransformationChain.performComposition(ref_tbps, null);

		// -------------------------------------------------------------------------------------------------
		// Replace arbitrary values by alternate statement
		// -------------------------------------------------------------------------------------------------
		TransformationChain.replaceArbitraryValuesInImperativePartsByAlternatives(tbpComp);
		
		// -------------------------------------------------------------------------------------------------
		// Transform provisions (lets use variables from the original tbpComp)
		// -------------------------------------------------------------------------------------------------
		VariableFactory<Reference> variableFactory = new VariableFactoryImpl(tbpComp.getVariables());
		// One variable factory, built from the composition's variables, is shared by the
		// actuators, the in-liner and the thread transformation so they all refer to the same
		// variables.
		Map<LTSASpecification<TBPNode<Reference>, Reference>, Collection<Interface>> provisionActuatorsMap = TransformationChain.transformProvisionsToActuators(unboundProvisionsMap, variableFactory);
		
		// -------------------------------------------------------------------------------------------------
		// Perform transformation to LTS
		// -------------------------------------------------------------------------------------------------
		BadgerLog.logger.info("Transformation to LTS represenation");
		// The encoder receives the LOCKED and UNLOCKED constants as its two arguments.
		LTSSpecification<Reference> ltsSpecification = new LTSEncodingVisitor<Reference>(EnumerationType.LOCKED,
				EnumerationType.UNLOCKED).transformTBP(tbpComp);

		if (params.getPrintDebugInfo()) {
			// -------------------------------------------------------------------------------------------------
			// Print LTS into DOT
			// -------------------------------------------------------------------------------------------------
			BadgerLog.logger.info("Writing LTS to DOT.");
			// Debug output only; the DOT file name is the debug prefix followed by LTS.dot.
			AutomatonToDot.printLTSSpecificationToDot(ltsSpecification, getLTSALabelFactory(), new FileOutputStream(
						params.getDebugInfoFileNamePrefix() +"LTS.dot"));
		}
		
		// -------------------------------------------------------------------------------------------------
		// Perform transformation to LTSA
		// -------------------------------------------------------------------------------------------------
		BadgerLog.logger.info("Transformation to LTSA represenation");
		// The LTSA specification created here is extended with the actuators below before
		// in-lining.
		LTSASpecification<TBPNode<Reference>, Reference> ltsaSpecification = TransformationChain.transformToLTSA(
				ltsSpecification);
				
		// -------------------------------------------------------------------------------------------------
		// Add provision actuators
		// -------------------------------------------------------------------------------------------------
		for (LTSASpecification<TBPNode<Reference>, Reference> provisionActuator : provisionActuatorsMap.keySet()) {
			// Threads and methods of every actuator are merged into the main specification, so the
			// in-liner's method lookup also finds actuator methods; the interface collections in
			// the map values are not read here.
			for (LTSAThread<TBPNode<Reference>, Reference> thread : provisionActuator.getThreads()) {
				ltsaSpecification.addThread(thread);
			}
			for (LTSAMethod<TBPNode<Reference>, Reference> method : provisionActuator.getMethods()) {
				ltsaSpecification.addMethod(method);
			}
		}
		
		if (params.getPrintDebugInfo()) {
			// -------------------------------------------------------------------------------------------------
			// Print LTSA into DOT
			// -------------------------------------------------------------------------------------------------		
			BadgerLog.logger.info("Writing LTSA to DOT.");
			AutomatonToDot.printLTSASpecificationToDot(ltsaSpecification, getLTSALabelFactory(),
					new FileOutputStream(params.getDebugInfoFileNamePrefix() + "LTSA.dot"));
		}
		
		// -------------------------------------------------------------------------------------------------
		// In-line the LTSA
		// -------------------------------------------------------------------------------------------------
		
		FindMethodCallsVisitor<Reference> finder = new FindMethodCallsVisitor<Reference>() {
			// Resolves a call by scanning all methods of the merged specification and returning
			// the first whose code is a TBPMethodDeclaration with an equal method reference; the
			// interface and parameters are not compared.
			@Override
			protected LTSAMethod<TBPNode<Reference>, Reference> resolveCalledMethod(Reference iface, Reference method,
					List<Reference> parameters) {

				LTSAMethod<TBPNode<Reference>, Reference> theMethod = null;
				for (LTSAMethod<TBPNode<Reference>, Reference> m : ltsaSpecification.getMethods()) {
					TBPNode<Reference> code = m.getCodeReference();
					// Methods whose code is not a declaration cannot match and are skipped.
					if (!(code instanceof TBPMethodDeclaration))
						continue;
					@SuppressWarnings("unchecked")
					TBPMethodDeclaration<Reference> md = (TBPMethodDeclaration<Reference>) code;
					if (md.getMethod().equals(method)) {
						theMethod = m;
						break;
					}
				}
				// An unresolved call aborts in-lining with a RuntimeException, which propagates
				// out of perform.
				if (theMethod == null) {
					// exception is ok if there is a result of local method
					// resolution otherwise not!
					throw new RuntimeException("No suitable method found!");
				}

				return theMethod;
			}
		};
		
		
		BadgerLog.logger.info("In-lining the LTSA represenation");
		// In-lining uses the finder above to replace calls and the shared variable factory for any
		// variables it needs.
		LTSASpecification<TBPNode<Reference>, Reference> inlinedLtsaSpecification = LTSAInlineHepler.inline(ltsaSpecification,
					finder, variableFactory);

		if (params.getPrintDebugInfo()) {
			// -------------------------------------------------------------------------------------------------
			// Print LTSA into DOT
			// -------------------------------------------------------------------------------------------------		
			BadgerLog.logger.info("Writing in-lined LTSA to DOT.");
			AutomatonToDot.printLTSASpecificationToDot(inlinedLtsaSpecification, getLTSALabelFactory(),
					new FileOutputStream(params.getDebugInfoFileNamePrefix() + "LTSA_inlined.dot"));
		}
		
		// -------------------------------------------------------------------------------------------------
		// Rapair the spec (add program counter)
		// -------------------------------------------------------------------------------------------------
		
		// builds and stores CA representation
		BadgerLog.logger.info("Creating CAbsStructuresBuilder.");
		// The builder accumulates the LTSA repository as provisions and threads are transformed;
		// the state space explorer and context read that repository afterwards.
		CAbsStructuresBuilder caBuilder = new CAbsStructuresBuilder(new PlainLocalStateEncoderFactoryImpl<Variable, Byte>());

		// Lets compile provisions.
		BadgerLog.logger.info("Transforming provisions.");
		// Both maps are filled only in debug mode and otherwise stay null; addToMap creates them
		// lazily.
		Map<String, DFA> observers = null;
		Map<String, DFA> observationAutomata = null;
		for (TBPProvisionContainerNode<Reference> prov : tbpComp.getProvisions()) {
			// Finite observers when forced (-fa) or, unless counter automata are forced (-ca), for a
			// provision without unlimited reentrancy.
			boolean useFA = params.getForceFiniteAutomata()
					|| (!params.getForceCounterAutomata() && !hasUnlimitedReentrancy(prov));
			// Example: with neither -fa nor -ca and a provision containing a
			// TBPUnlimitedReentrancy node anywhere below it, useFA is false and the counter-based
			// transformation is used; with -fa it is always true.
			if (useFA) {
				// The returned observer is kept here only for debug output.
				Observer o = caBuilder.transformProvision(prov, table);
				if (params.getPrintDebugInfo()) {
					observers = addToMap(observers, prov.getName(), o);
				}
			} else {
				// Used when finite automata are not forced and either counter automata are forced
				// or the provision has unlimited reentrancy.
				ObservingProvisionAutomaton<LocationReference> opa = caBuilder.transformProvisionWithUnlimitedParallel(prov, table);
				if (params.getPrintDebugInfo()) {
					observationAutomata = addToMap(observationAutomata, prov.getName(), opa);
				}
			}
		}
		
		// DOT output for provisions happens only if at least one map was created and is non-empty,
		// which requires debug mode.
		if ((observers != null && !observers.isEmpty()) || (observationAutomata != null && !observationAutomata.isEmpty())) {
			BadgerLog.logger.info("Writing provisions to dot.");
			AutomatonToDot.LabelFactory<Reference> tmpLabelFactory = getProvisionAutomataLabelFactory(table);
			if (observers != null && !observers.isEmpty()) {
				// Finite observers go to the prefix plus DFAs.dot and counter-based automata to
				// the prefix plus PAs.dot, both with edge labels decoded through the event table.
				AutomatonToDot.printDFAsToDot(observers, tmpLabelFactory,
					new FileOutputStream(String.format("%sDFAs.dot", params.getDebugInfoFileNamePrefix())));
			}
			if (observationAutomata != null && !observationAutomata.isEmpty()) {
				AutomatonToDot.printDFAsToDot(observationAutomata, tmpLabelFactory,
					new FileOutputStream(String.format("%sPAs.dot", params.getDebugInfoFileNamePrefix())));
			}
		}
		
		BadgerLog.logger.info("Transforming LTSAThreads (setting program counter values).");
		// The new specification holds only the transformed threads; methods of the in-lined
		// specification are not copied into it.
		LTSASpecification<TBPNode<Reference>, Reference> transformedSpecification = new LTSASpecification<TBPNode<Reference>, Reference>();
		for (LTSAThread<TBPNode<Reference>, Reference> t : inlinedLtsaSpecification.getThreads()) {
			// Each thread is transformed with the same event table and variable factory used for
			// the provisions.
			transformedSpecification.addThread(caBuilder.transformThread(t, table, variableFactory));
		}

		if (params.getPrintDebugInfo()) {
			BadgerLog.logger.info("Writing transformed LTSA threads to dot.");
			AutomatonToDot.printLTSASpecificationToDot(transformedSpecification, getLTSALabelFactory(),
					new FileOutputStream(params.getDebugInfoFileNamePrefix() + "LTSA_withPC.dot"));
		}
		
		if (params.getPrintDebugInfo()) {
			String fileName = params.getDebugInfoFileNamePrefix() + "LTSARepository.txt";
			BadgerLog.logger.fine(String.format("Writing LTSA repository content to file %s.", fileName));
			// Dumps the textual form of the repository that the explorer will use.
			FileWriter fw = new FileWriter(fileName);
			fw.write(caBuilder.getLTSARepository().toString());
			fw.close();
		}

		// ---------------------------------------------------------------------
		// Prepare Karp-Miller analysis context.
		// ---------------------------------------------------------------------
		// Initialize the state space explorer
		StateSpaceExplorer<Variable, Byte> sse = new StateSpaceExplorerImpl(caBuilder.getLTSARepository(), table);

		// Prepare the initial configuration 
		BadgerLog.logger.info("Creating initial configuration for Karp-Miller Tree construction.");
		// Maps each state variable to the byte code of its initial constant and becomes the
		// initial global state.
		Map<Variable, Byte> valuation = new HashMap<Variable, Byte>();
		
		// Reset all values to their implicit initial state
		for (TBPVariableDefinition<Reference> var : variableFactory.getStateVariables()) {
			// Assumes the name of each state variable definition is a Variable.
			Variable v = (Variable)var.getName();
			Constant c;
			// Mutex-typed variables always start UNLOCKED regardless of any declared initial
			// value; any other variable's initial value must be a Constant or the cast fails.
			if (v.getType() == EnumerationType.MUTEX_TYPE) {
				c = EnumerationType.UNLOCKED;
			} else {
				c = (Constant)var.getInitialValue();
			}
			valuation.put(v, c.getCode());
		}
		// The valuation is applied to a fresh global state to give the root configuration.
		GlobalState<Variable, Byte> g = new GlobalStateImpl<Variable, Byte>().modify(valuation);
		// The context joins the repository, the explorer, the initial global state and the local
		// states created for the transformed threads.
		Context<Variable, Byte> ctx = new ContextAdapter<Variable, Byte>(caBuilder.getLTSARepository(), sse, g, LocalStateFactory
				.createLocals(transformedSpecification, caBuilder.getLTSARepository(), sse));
		
		// The tree construction adds nodes to this collection; its type decides whether nodes are
		// kept, counted or written out.
		Collection<ConfigurationNode<Variable, Byte>> allNodes = null;
		
		// allNodes stays null when no tree output is requested. Whenever getPrintKMTree() is true,
		// one of the two branches below creates a list that stores every node, so the
		// allNodes.size() call below is safe to reach.
		if (!params.getPrintKMTree() && !params.getPrintKMTreeFragments()) {
			// The Karp-Miller tree nodes won't be retained.
			BadgerLog.logger.fine("Karp-Miller tree won't be retained at all.");
		} else if (params.getPrintKMTreeFragments()) {
			// The Karp-Miller tree nodes will be retained and written partially as DOT into supplied dir.
			
			BadgerLog.logger.fine("Preparing Karp-Miller tree container with logging capability.");
			// Collection handed to the tree construction that updates statistics on every add,
			// keeps nodes only when the whole tree will be printed, and buffers them to write DOT
			// fragments in batches.
			class FragmentWriter extends LinkedList<ConfigurationNode<Variable, Byte>> implements Flushable {
				private static final long serialVersionUID = 1309997014711397031L;

				/**
				 * Batch width; when it is zero or negative the buffer stays null and no batch
				 * fragments are written.
				 */
				private int bufferSize = params.getKMTreeFragmentWidth();
				/**
				 * Incremented once per written tree rather than once per flush, so file numbers
				 * keep growing across flushes.
				 */
				private int batchNo = 0;
				private int added = 0;
				private int maxDepth = 0;
				/**
				 * True only when the whole tree is also printed; otherwise nodes are not stored
				 * and size() stays 0.
				 */
				private boolean keepAllNodes = params.getPrintKMTree();
				private ArrayList<ConfigurationNode<Variable, Byte>> buffer 
					= params.getKMTreeFragmentWidth() > 0 ? new ArrayList<ConfigurationNode<Variable, Byte>>(bufferSize) : null;
				/**
				 * Handlers are looked up once, when the writer is created.
				 */
				private ValueHandler maxDCtr = stats.getValue(DEPTH_COUNTER_NAME);
				private ValueHandler depthHisto = stats.getValue(DEPTH_HISTO_NAME);
				private ValueHandler paths = stats.getValue(PATHS_COUNTER_NAME);
				
				@Override
				public boolean add(ConfigurationNode<Variable, Byte> n) {
					boolean result = true;
					// When nodes are not stored, add still reports true so the construction
					// proceeds.
					if (keepAllNodes)
						result = super.add(n);
					
					// Updating statistics
					int depth = n.depth();
					// Tracks the running maximum; after nodes of depths 3, 5 and 2, maxDepth is 5
					// and added is 3.
					if (depth > maxDepth) 
						maxDepth = n.depth();
					++added;
					
					// All three statistics are updated on every add: the maximum so far, the
					// current depth and the running count.
					maxDCtr.adjustValue(maxDepth);
					depthHisto.adjustValue(depth);
					paths.adjustValue(added);
										
					// Writing current portion of paths, if enabled.
					if (buffer != null) {
						buffer.add(n);
						// Once the buffer holds bufferSize paths, the whole batch is written and emptied.
						if (buffer.size() >= bufferSize) {
							// With width 100, the 100th buffered node triggers a write of all 100
							// and the buffer is emptied.
							flush();
						}
					}
					return result;
				}

				/** Writes the buffered paths (also the last, partial batch) as tree fragments. */
				public void flush() {
					// Nothing is written for a null or empty buffer, so a final flush after an
					// exact multiple of the width produces no file.
					if (buffer == null || buffer.isEmpty()) {
						return;
					}
					BadgerLog.logger.info(String.format("Flushing portion of tree consisting of %d paths.", buffer.size()));
					// write down these nodes of the tree
					int ix = 0;
					// The buffered paths may form several trees; for example, a first flush
					// yielding two trees writes fragments 00001-00001 and 00002-00002, and a later
					// one yielding one tree writes 00003-00001.
					for (KarpMillerTree<Variable, Byte> tree : KarpMillerTree.build(buffer)) {
						String fileName = String.format("%s%cTree-Fragment-%05d-%05d.dot", params.getKMTreeFragmentsDir(), 
								File.separatorChar, ++batchNo, ++ix);
						// A failed write is logged as a warning and skipped, so tree construction
						// continues.
						try {
							OutputStream o = openFile(fileName);
							KarpMillerTreeWriter.writeAsDot(o, tree);
							o.close();
							BadgerLog.logger.fine(String.format("Part of Karp-Miler tree printed to file %s.", fileName));
						} catch (Exception e) {
							BadgerLog.logger.warning(String.format("Unable to write a part of tree to file %s. because of exception %s: %s", fileName, e.getClass().getName(), e.getMessage()));
						}
					}
					// Clearing after the writes starts the next batch empty.
					buffer.clear();
				}
			}
			// The directory is created before any fragment file is opened.
			new File(params.getKMTreeFragmentsDir()).mkdirs();
			allNodes = new FragmentWriter();
		} else {
			BadgerLog.logger.fine("Preparing Karp-Miller tree container without logging capability.");
			// Plain list: every node is stored, which the whole-tree output below needs.
			allNodes = new LinkedList<ConfigurationNode<Variable, Byte>>();
		}
			
		BadgerLog.logger.info("Starting Karp-Miller Tree construction.");
		// Depth-first search with unlimited depth; with continue-after-violation the search does
		// not stop at the first error, otherwise it stops on error.
		TreeConstruction<Variable, Byte> KMTCA = new TreeConstructionEarlierEnd<Variable, Byte>(new TreeConstruction.Settings(
				TreeConstruction.SearchStrategy.DepthFirst, params.getContinueAfterViolation() ?
						TreeConstruction.StopStrategy.DoNotStop : TreeConstruction.StopStrategy.StopOnError, TreeConstruction.Settings.DEPTH_UNLIMITED),
				allNodes);
		
		// Start
		ValueHandler timeInterval = stats.getValue(TIME_INTERVAL_NAME);
		
		// The interval handler receives wall-clock milliseconds before and after construction.
		timeInterval.adjustValue(new Date().getTime());
		// Returns the nodes that end error traces; the tree's nodes go to allNodes along the way.
		Collection<ConfigurationNode<Variable, Byte>> errorTraces = KMTCA.constructTree(ctx);
		timeInterval.adjustValue(new Date().getTime());
		
		BadgerLog.logger.info(String.format("Karp-Miller Tree construction finished with %d error trace nodes.",
				errorTraces.size()));
		// Shared counter for numbering output files, reset to 0 after each group of files.
		int ix = 0;
		
		// Now, we optionally write Karp-Miller tree fragments for error traces.
		if (params.getPrintKMTreeFragments()) {
			((Flushable) allNodes).flush();
			// The flush just before this writes the last partial batch; then each error node is
			// built into trees from a singleton collection, and files are numbered 1, 2, … across
			// all error nodes.
			for (ConfigurationNode<Variable, Byte> n : errorTraces) {
				for (KarpMillerTree<Variable, Byte> tree : KarpMillerTree.build(Collections.singleton(n)))
					KarpMillerTreeWriter.writeAsDot(
							openFile(String.format("%s%cError-Trace-Fragment-%d.dot", params.getKMTreeFragmentsDir(), File.separatorChar, ++ix)), tree);
			}
			ix = 0;
		}
		
		if (params.getPrintDebugInfo()) {
			// Writing just error trace to dot.
			
			for (KarpMillerTree<Variable, Byte> tree : KarpMillerTree.build(errorTraces)) {
				// All error traces are built together into trees, numbered from 1.
				KarpMillerTreeWriter.writeAsDot(openFile(String.format("%sError-Trace-Tree-%d.dot", params.getDebugInfoFileNamePrefix(), ++ix)), tree);
			}
			BadgerLog.logger.info(String.format("%d Error trace(s) written to DOT.", ix));
			ix = 0;
			
		}

		// When fragments are also requested, the fragment writer keeps every node because
		// keepAllNodes is set from this same flag.
		if (params.getPrintKMTree()) {
			// If requested, we will write the whole Karp-Miller tree as well.
			
			BadgerLog.logger.info(String.format("Karp-Miller Tree construction finished - printing tree of %d distinct paths.",
					allNodes.size()));
			
			// Every retained node is built into trees and written as KMTree-1.dot, KMTree-2.dot
			// and so on.
			for (KarpMillerTree<Variable, Byte> tree : KarpMillerTree.build(allNodes))
				KarpMillerTreeWriter.writeAsDot(openFile(String.format("%sKMTree-%d.dot", params.getDebugInfoFileNamePrefix(), ++ix)), tree);
	
			BadgerLog.logger.info(String.format("%d Karp-Miller Tree(s) written to DOT.", ix));
			ix = 0;
		}
	}
	
	
	/**
	 * Utility method to simplify log code.
	 * Never returns null.
	 * @param fname
	 * @return Output stream, or a stream discarding all data if the file cannot be opened.
	 */
	private static OutputStream openFile(String fname) {
		// Never returns null: if opening fails, the warning is logged and a stream that ignores
		// all writes is returned, so callers write into nothing without an error.
		OutputStream o = null;
		
		try {
			o = new FileOutputStream(fname);
		} catch (FileNotFoundException fne) {
			BadgerLog.logger.warning(String.format("File %s not found.", fname));
		} catch(Exception e){
			BadgerLog.logger.warning(String.format("Unable to open file %s. Exception %s: %s.", fname, e.getClass().getName(), e.getMessage()));
		} finally {
			if (o == null)
				o = new OutputStream() {
					@Override
					public void write(int b) throws IOException {
					}
				};
		}
		
		return o;
	}
	
	
	/**
	 * Recursively searches the node and all its descendants; returns true as soon as any of them
	 * is a TBPUnlimitedReentrancy.
	 */
	private static boolean hasUnlimitedReentrancy(TBPNode<Reference> node) {
		return node instanceof TBPUnlimitedReentrancy || node.getChildren().stream().anyMatch(Check::hasUnlimitedReentrancy);
	}

	/**
	 * Creates the map when it is null and returns it, so callers must reassign the result. The key
	 * combines the name, the automaton's simple class name and its hash code in hex, for example
	 * "P (Observer@1a2b)". A null or empty name becomes UnnamedProvision. On collision, a counter
	 * starting at 0 is inserted after the name, giving "P0 (...)", then "P1 (...)".
	 */
	private static Map<String, DFA> addToMap(Map<String, DFA> map, String name, DFA automaton) {
		Map<String, DFA> currentMap = (map != null) ? map : new HashMap<String, DFA>();
		String nameBase = (name != null && !name.isEmpty()) ? name : "UnnamedProvision";
		int offset = 0;
		String tmpName = String.format("%s (%s@%h)", nameBase, (automaton != null) ? automaton.getClass().getSimpleName() : "null", automaton);
		while (currentMap.containsKey(tmpName)) {
			tmpName = String.format("%s%d (%s@%h)", nameBase, offset++, (automaton != null) ? automaton.getClass().getSimpleName() : "null", automaton);
		}
		currentMap.put(tmpName, automaton);
		return currentMap;
	}
	
	/**
	 * Registers a shutdown hook thread that writes the collector's string form to the given file;
	 * an IOException there is rethrown as a RuntimeException inside the hook thread.
	 */
	private static void registerStatsWriterHook(final String fileName, final StatsCollector s) {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			private StatsCollector stats = s;
					
			@Override
			public void run() {
				try {
					FileWriter fw = new FileWriter(fileName);
					fw.write(stats.toString());
					fw.close();
				} catch (IOException ioe) {
					throw new RuntimeException(String.format("Stats-Hook: unable to flush stats to file %s.", fileName), ioe);
				}
			}
		}));
	}
	
	/**
	 * Registers the four named values read by perform and the fragment writer: two counters, an
	 * interval, and an appearance handler for depth created with bounds 0 and 500.
	 */
	private static StatsCollector createStatsCollector() {
		StatsCollector c = new ValueDictionary();
		c.registerValue(new CounterValueHandler(DEPTH_COUNTER_NAME));
		c.registerValue(new CounterValueHandler(PATHS_COUNTER_NAME));
		c.registerValue(new IntervalValueHandler(TIME_INTERVAL_NAME));
		c.registerValue(new AppearanceValueHandler(DEPTH_HISTO_NAME, 0L, 500L));
		return c;
	}
	
	/**
	 * Labels for provision automata. For a ProvisionAutomaton a node is "state:symbol", and an
	 * edge is "event:name" followed by " [++(s)]" or " [--(s)]" per output symbol. For example,
	 * event 3 decoded as x with an Up symbol s gives "3:x [++(s)]".
	 */
	private static AutomatonToDot.LabelFactory<Reference> getProvisionAutomataLabelFactory(final EventTable eventTable) {
		return new AutomatonToDot.LabelFactory<Reference>(){

			// Event table used to decode event numbers into names in edge labels.
			private EventTable tab = eventTable;
			
			public String createNodeLabel(Automaton a, int state) {
				String label = String.format("%d", state);
				if (a instanceof ProvisionAutomaton){
					// The state symbol is appended after a colon, or an empty string if it is
					// null.
					Object sym = ((ProvisionAutomaton)a).getStateSymbol(state);
					label += ":";
					label += ((sym != null) ? sym.toString() : "") ;
				}
				return label;
			}

			public String createEdgeLabel(Automaton a, int sourceState, long event, int targetState) {
				String result = String.format("%d:%s", event, tab.decodeEventName(event));
				if (a instanceof ProvisionAutomaton){
					// Only non-null transitions with output symbols add suffixes; null symbols are
					// skipped.
					Transition<?> t = ((ProvisionAutomaton)a).getTransition(sourceState, event);
					if (t != null && t.getOutputSymbols() != null) {
						for (Transition.OutputSymbol<?> sym : t.getOutputSymbols()){
							if (sym != null && sym.getSymbol() != null){
								result += " [";
								// Up symbols are marked ++ and all other directions --.
								result += (sym.getDirection() == Transition.OutputSymbolDirection.Up) ? "++(" : "--(";
								result += sym.getSymbol().toString();
								result += ")]";
							}
						}
					}
				}
				return result;
			}
			
			public String referenceToString(Reference reference) {
				return reference.toString();
			}

			// Both transition-label methods return an empty string.
			public String createTransitionLabel(LTS<? extends TBPNode<Reference>, Reference> transition) {
				// NOT USED!!!
				return "";
			}

			public String createTransitionLabel(LTSA<?, Reference> transition) {
				// NOT USED!!!		
				return "";
			}
		};
	}
	
	/**
	 * Labels for LTS and LTSA graphs. References print their name, or an empty string for null. An
	 * emit prints its method call's full name, and other labels give null. Assignments print as "x
	 * := value", and an atomic block prints its sequence of assignments.
	 */
	private static AutomatonToDot.LabelFactory<Reference> getLTSALabelFactory(){
		return new AutomatonToDot.LTSALabelFactoryBase<Reference> (){

			public String referenceToString(Reference reference) {				
				return (reference != null) ? reference.getName() : "";
			}
			
			protected String ltsLabelToString(TBPNode<Reference> label){
				String result = null;
				// Only emit nodes produce a label; every other node yields null.
				if (label != null && label instanceof TBPEmit<?>){
					@SuppressWarnings("unchecked")
					TBPEmit<Reference> emit = (TBPEmit<Reference>)label;
					result = emit.getMethodCall().getFullname();
				}
				return result;
			}
			
			protected String ltsAssignmentToString(TBPNode<Reference> label){
				String result = null;
				if (label != null && label instanceof TBPAssignment<?>){
					@SuppressWarnings("unchecked")
					TBPAssignment<Reference> a = (TBPAssignment<Reference>)label;
					
					// Used when the assigned child is not a TBPValue.
					String value = "<unknown>";
					if (a.getChild() != null && a.getChild() instanceof TBPValue<?>){
						@SuppressWarnings("unchecked")
						TBPValue<Reference> v = (TBPValue<Reference>) a.getChild();
						// A value is shown as the called method's full name, or otherwise as the
						// referenced variable's name.
						if (v.isMethodCall()) value = v.getMethodCall().getFullname();
						else value = referenceToString(v.getVarname());
					}
					
					result = referenceToString(a.getIdf()) + " := " + value;
				} else if (label != null && label instanceof TBPAtomic<?> && label.getChild(0) != null && label.getChild(0) instanceof TBPImperativeSequence<?>){
					result = "";
					@SuppressWarnings("unchecked")
					TBPImperativeSequence<Reference> atomic = (TBPImperativeSequence<Reference>)label.getChild(0);
					for (TBPNode<Reference> n : atomic.getChildren()){
						if (!result.isEmpty()){
							result += "; ";
						}
						
						// Each child is rendered recursively; a child that renders as null or
						// empty becomes "* := *". For example, an assignment a := b followed by an
						// emit gives "a := b; * := *".
						String nAssignment = ltsAssignmentToString(n);
						if (nAssignment != null && !nAssignment.isEmpty()){
							result += nAssignment;
						} else {
							result += "* := *";
						}
					}
										
					// An empty sequence yields null rather than an empty label.
					if (result.isEmpty()){
						result = null;
					}
				}
				
				return result;
			}
		};
	}
}
