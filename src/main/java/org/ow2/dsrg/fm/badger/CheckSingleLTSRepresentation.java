package org.ow2.dsrg.fm.badger;

import java.util.Arrays;
import java.util.List;

import org.ow2.dsrg.fm.badger.reference.TranslationArchitecture;
import org.ow2.dsrg.fm.badger.reference.TranslationReference;
import org.ow2.dsrg.fm.badger.simulation.TBPPropertyViolationException;
import org.ow2.dsrg.fm.badger.simulation.transition.BehaviorInterpreter;
import org.ow2.dsrg.fm.badger.traversal.Traversal;
import org.ow2.dsrg.fm.badger.util.CheckingChain;
import org.ow2.dsrg.fm.tbplib.architecture.Architecture;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.event.EventTableImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSSpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.node.TBPSpecification;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.util.TransformationChain;

/**
 * Main class for testing runs with only one component - LTS representation is
 * used for generation of Java code
 * 
 */
public class CheckSingleLTSRepresentation {

	/**
	 * Creates an interpreted representation of the behavior
	 * 
	 * @param arch
	 *            architecture the specifications were parsed into
	 * @param tbps
	 *            parsed specifications of the components
	 * @param table
	 *            event table to be filled
	 * @return initialized BehaviorInterpreter - program ready for traversal
	 * @throws Exception
	 */
	private static BehaviorInterpreter createInterpreterFromParsedArchitecture(
			Architecture arch, List<TBPSpecification<String>> tbps,
			EventTable table) throws Exception {

		// Runs the shared pipeline in order: symbols, implicit binding, resolution, event table,
		// provisions, composition, LTS, then Java. The table passed in is filled as a side effect.
		// The result may be null, and callers check for that.
		TransformationChain.collectSymbolsFromArchitecture(tbps, arch);

		TranslationArchitecture tArch = new TranslationArchitecture(arch);

		BadgerLog.logger.info("Implicit binding");
		TransformationChain.performImplicitBinding(tArch);

		BadgerLog.logger.info("Resolving symbols");
		List<TBPSpecification<Reference>> ref_tbps = TransformationChain
				.resolveArchitecture(tbps, tArch);

		TransformationChain.fillEventTable(arch, table);

		BadgerLog.logger.info("Transformation of provisions");
		List<Observer> provisions = TransformationChain.transformProvisions(
				ref_tbps, table);

		BadgerLog.logger.info("Creating composition of components");
		TBPSpecification tbpComp = TransformationChain.performComposition(
				ref_tbps, null);

		// The composed specification is changed in place before it is converted to an LTS.
		TransformationChain
				.replaceArbitraryValuesInImperativePartsByAlternatives(tbpComp);

		BadgerLog.logger.info("Transformation to LTS represenation");
		LTSSpecification<TranslationReference> ltsSpecification = CheckingChain
				.transformToLTS(tbpComp, tArch);

		BadgerLog.logger.info("Transformation to Java");
		return CheckingChain
				.transformFromLTSToJava(ltsSpecification, provisions, tArch,
						table);
	}

	/**
	 * Creates an interpreted representation of the behavior
	 * 
	 * @param args
	 *            to be interpreted as file names of TBPs
	 * @return interpreter for traversal purposes
	 * @throws Exception
	 */
	public static BehaviorInterpreter createInterpreterFromFiles(String[] args,
			EventTable table) throws Exception {
		// Each argument is one TBP file, and all of them are parsed into a single architecture.
		BadgerLog.logger.info("Parsing files: " + Arrays.toString(args));

		Architecture arch = new Architecture("testing-arch");

		List<TBPSpecification<String>> tbps = TransformationChain.parseFiles(
				arch, args);

		return createInterpreterFromParsedArchitecture(arch, tbps, table);
	}

	/**
	 * Creates an interpreted representation of the behavior
	 * 
	 * @param filename
	 *            to be interpreted as file name of a TBP
	 * @return interpreter for traversal purposes
	 * @throws Exception
	 */
	public static BehaviorInterpreter createInterpreterFromFile(
			String filename, EventTable table) throws Exception {
		// Same as createInterpreterFromFiles for a single file, without the parsing log message.
		Architecture arch = new Architecture("testing-arch");

		List<TBPSpecification<String>> tbps = TransformationChain.parseFiles(
				arch, new String[] { filename });

		return createInterpreterFromParsedArchitecture(arch, tbps, table);
	}

	public static void main(String[] args) throws Exception {

		if (args.length < 1) {
			BadgerLog.logger.severe("No input files!");
			return;
		}

		// The same table is shared by interpreter creation and traversal, so traversal sees the
		// events registered while the interpreter was built.
		EventTable table = new EventTableImpl();
		BehaviorInterpreter interpreter = createInterpreterFromFiles(args, table);

		if (interpreter == null) {
			BadgerLog.logger.severe("Transformation to Java has failed.");
			return;
		}

		BadgerLog.logger.info("Traversing the composite state space");
		Traversal tr = new Traversal(interpreter, table);

		try {
			tr.traverse();
		} catch (TBPPropertyViolationException ex) {
			ex.printError(System.out);
		}
	}

}
