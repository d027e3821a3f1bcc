/*
 * Checks one or more specification files without an architecture file. Each argument is parsed as
 * a component into a fixed architecture named "testing-arch", and its symbols are collected. The
 * program then runs the same resolution, event-table, provision and composition steps as the
 * architecture checker, in the same order. It builds the interpreter directly from the composed
 * specification instead of from an LTS form.
 */
package org.ow2.dsrg.fm.badger;

import java.util.Arrays;
import java.util.List;

import org.ow2.dsrg.fm.badger.reference.TranslationArchitecture;
import org.ow2.dsrg.fm.badger.simulation.TBPPropertyViolationException;
import org.ow2.dsrg.fm.badger.simulation.transition.BehaviorInterpreter;
import org.ow2.dsrg.fm.badger.traversal.Traversal;
import org.ow2.dsrg.fm.badger.util.CheckingChain;
import org.ow2.dsrg.fm.tbplib.architecture.Architecture;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.event.EventTableImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.node.TBPSpecification;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.util.TransformationChain;

/**
 * Main class for testing runs with only one component
 * 
 */
public class CheckSingle {

	/**
	 * Accepts any number of specification file names, at least one.
	 */
	public static void main(String[] args) throws Exception {
		
		
		if (args.length < 1) {
			BadgerLog.logger.severe("No input files!");
			return;
		}
		
		BadgerLog.logger.info("Parsing files: " + Arrays.toString(args));

		EventTable table = new EventTableImpl();
		Architecture arch = new Architecture("testing-arch");
		
		List<TBPSpecification<String>> tbps = TransformationChain.parseFiles(arch, args);
		
		// Symbols must be collected before the translation wrapper is built and names are resolved
		// against it.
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

		TransformationChain
				.replaceArbitraryValuesInImperativePartsByAlternatives(tbpComp);

		BadgerLog.logger.info("Transformation to Java");
		// The composition goes straight to Java code without the LTS step; a null result signals
		// failure.
		BehaviorInterpreter interpreter = CheckingChain.transformToJava(
				tbpComp, provisions, tArch, table);

		if (interpreter == null) {
			BadgerLog.logger.severe("Transformation to Java has failed.");
			return;
		}


		BadgerLog.logger.info("Traversing the composite state space");
		Traversal tr = new Traversal(interpreter, table);

		// A property violation is printed to standard output; other exceptions propagate out of
		// main.
		try {
			tr.traverse();
		} catch (TBPPropertyViolationException ex) {
			ex.printError(System.out);
		}
	}

}
