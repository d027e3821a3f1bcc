/*
 * Checks a multi-component system by reading a line-based architecture file, turning the parsed
 * specifications into one composed behaviour, building an interpreter from its LTS form and
 * traversing its state space. ArchitectureReader does all parsing in its constructor. It fills the
 * architecture and one specification per component, which main then passes through a fixed order
 * of transformation steps. A property violation found during traversal is printed to standard
 * output.
 */
package org.ow2.dsrg.fm.badger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.RecognitionException;
import org.ow2.dsrg.fm.badger.reference.TranslationArchitecture;
import org.ow2.dsrg.fm.badger.reference.TranslationReference;
import org.ow2.dsrg.fm.badger.simulation.TBPPropertyViolationException;
import org.ow2.dsrg.fm.badger.simulation.transition.BehaviorInterpreter;
import org.ow2.dsrg.fm.badger.traversal.Traversal;
import org.ow2.dsrg.fm.badger.util.CheckingChain;
import org.ow2.dsrg.fm.tbplib.TBPLibLog;
import org.ow2.dsrg.fm.tbplib.architecture.Architecture;
import org.ow2.dsrg.fm.tbplib.architecture.Component;
import org.ow2.dsrg.fm.tbplib.architecture.Interface;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.event.EventTableImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSSpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.node.ParserResult;
import org.ow2.dsrg.fm.tbplib.node.TBPSpecification;
import org.ow2.dsrg.fm.tbplib.node.visitor.SymbolCollectingVisitor;
import org.ow2.dsrg.fm.tbplib.parser.ParserFacade;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.util.TransformationChain;

/**
 * Main class for testing runs with more than one component
 * 
 */
public class CheckArch {

	/**
	 * Holds what the constructor parsed; both getters return null if the file had no
	 * "architecture" line.
	 */
	public static class ArchitectureReader {
		Architecture arch;
		List<TBPSpecification<String>> tbps;
		String dir;

		public Architecture getArch() {
			return arch;
		}

		public List<TBPSpecification<String>> getTbps() {
			return tbps;
		}

		/**
		 * The 1-based number of the line read last, blank and comment lines included.
		 */
		int lineCount = 0;

		/**
		 * A non-static inner class, so the message can append the enclosing reader's current
		 * lineCount, e.g. "Component db not found at 7".
		 */
		public class ArchParseException extends Exception {
			public ArchParseException(String msg) {
				super(msg + " at " + lineCount);
			}
		}

		public ArchitectureReader(String fname) throws IOException,
				RecognitionException, ArchParseException {
			BadgerLog.logger.info("Parsing architecture file:" + fname);
			
			// store base directory where architecture file is located
			File f = new File(fname);
			// getParent returns null for a bare name such as "arch.txt", hence the fallback to the
			// working directory.
			dir=f.getParent();
			
			if (dir==null)
				// Use the current directory
				dir = ".";
		
			// open file for reading line by line
			BufferedReader r = new BufferedReader(new FileReader(fname));
			String line;

			try {
				while ((line = r.readLine()) != null) {
					lineCount++;
					line = line.trim();
					// comments and empty lines skipped
					if (line.startsWith("#") || line.isEmpty())
						continue;

					// keywords and arguments
					String[] tokens = line.split("\\s+");
					String keyword = tokens[0];

					// process line
					if (keyword.equals("architecture")) {
						// The "architecture" line must come before any "component" or "bind" line,
						// because those use the arch and tbps objects created here.
						createArchitecture(tokens[1]);
					} else if (keyword.equals("component")) {
						addComponent(tokens[1], tokens[2]);
					} else if (keyword.equals("bind")) {
						bind(tokens[1], tokens[2]);
					}

				}
			} finally {
				// Closing in finally releases the file even when a parse exception leaves the
				// constructor.
				r.close();
			}

		}

		/**
		 * Allows only one architecture per file and creates the list that addComponent appends to.
		 */
		void createArchitecture(String name) throws ArchParseException {
			if (arch != null) {
				throw new ArchParseException("Multiple architectures in file");
			}
			arch = new TranslationArchitecture(name);
			tbps = new ArrayList<TBPSpecification<String>>(10);
		}

		/**
		 * Resolves the specification file against the architecture file's directory, e.g. dir
		 * "specs" and "c1.tbp" give "specs/c1.tbp". It tags the parsed specification with the
		 * instance name and keeps it in file order. It then registers the component and walks the
		 * specification with that component set, so that its symbols are collected into the
		 * architecture.
		 */
		void addComponent(String instanceName, String filename)
				throws IOException, RecognitionException {
			// instantiate new component
			TBPLibLog.logger.info("Parsing file: \"" + filename + "\"");

			// parse file
			String absFileName = dir + File.separator + filename;
			ParserResult res = ParserFacade.parseFile(absFileName);
			TBPSpecification<String> tbp = res.getSpecification();
			tbp.setComponentInstance(instanceName);

			// add to list
			tbps.add(tbp);

			// create component
			Component c = new Component(instanceName, res.getTypes());
			arch.addComponent(c);

			// collect symbols
			SymbolCollectingVisitor visitor = new SymbolCollectingVisitor(arch);
			visitor.setComponent(c);
			tbp.visit(visitor);

		}

		/**
		 * Turns an unknown instance name into a parse error that carries the current line number.
		 */
		Component getComponent(String n) throws ArchParseException {
			Component ret = arch.getComponent(n);
			if (ret == null) {
				throw new ArchParseException("Component " + n + " not found");
			}
			return ret;
		}

		/**
		 * Both arguments must be "instance.interface", e.g. "bind a.out b.in" binds a's required
		 * interface out to b's provided interface in. A name with no dot or with two dots fails
		 * the length check. The checks run left to right, so the first missing element is the one
		 * reported. Both components must already have been declared on earlier lines.
		 */
		void bind(String from, String to) throws ArchParseException {
			String[] fromTokens = from.split("\\.");
			String[] toTokens = to.split("\\.");
			if (fromTokens.length != 2) {
				throw new ArchParseException(
						"Wrong format of required interface");
			}
			if (toTokens.length != 2) {
				throw new ArchParseException(
						"Wrong format of provided interface");
			}
			Component fromComponent = getComponent(fromTokens[0]);
			Interface requiredIface = fromComponent
					.getRequiredInterface(fromTokens[1]);
			if (requiredIface == null) {
				throw new ArchParseException("Required interface "
						+ fromTokens[0] + "." + fromTokens[1] + " not found");
			}
			Component toComponent = getComponent(toTokens[0]);

			Interface providedIface = toComponent.getProvidedInterface(toTokens[1]);
			if (providedIface == null) {
				throw new ArchParseException("ProvidedIface interface "
						+ toTokens[0] + "." + toTokens[1] + " not found");
			}

			requiredIface.bindTo(providedIface);
						
		}
	}

	/**
	 * Takes exactly one argument, the architecture file; parse and I/O errors propagate out of
	 * main.
	 */
	public static void main(String[] args) throws Exception {


		if (args.length != 1) {
			BadgerLog.logger.severe("No input files!");
			return;
		}

		ArchitectureReader ar = new ArchitectureReader(args[0]);
		
		EventTable table = new EventTableImpl();
		List<TBPSpecification<String>> tbps = ar.getTbps();
		Architecture arch = ar.getArch();

		// Later steps use the translation wrapper, but the event table is filled from the plain
		// architecture.
		TranslationArchitecture tArch = new TranslationArchitecture(arch);
		
		BadgerLog.logger.info("Implicit binding");
		TransformationChain.performImplicitBinding(tArch);

		BadgerLog.logger.info("Resolving symbols");
		List<TBPSpecification<Reference>> ref_tbps = TransformationChain
				.resolveArchitecture(tbps, tArch);

		// The table is filled after symbol resolution and before transforming provisions, which
		// need it.
		TransformationChain.fillEventTable(arch, table);

		BadgerLog.logger.info("Transformation of provisions");
		List<Observer> provisions = TransformationChain.transformProvisions(
				ref_tbps, table);

		BadgerLog.logger.info("Creating composition of components");
		TBPSpecification tbpComp = TransformationChain.performComposition(
				ref_tbps, null);

		TransformationChain
				.replaceArbitraryValuesInImperativePartsByAlternatives(tbpComp);

		BadgerLog.logger.info("Transformation to LTS represenation");
		LTSSpecification<TranslationReference> ltsSpecification = CheckingChain
				.transformToLTS(tbpComp, tArch);
		
		BadgerLog.logger.info("Transformation to Java");
		BehaviorInterpreter interpreter = CheckingChain.transformFromLTSToJava(ltsSpecification, provisions, tArch, table);

		// A null interpreter means generation failed; the run stops without traversing.
		if (interpreter == null) {
			BadgerLog.logger.severe("Transformation to Java has failed.");
			return;
		}

		BadgerLog.logger.info("Traversing the composite state space");
		Traversal tr = new Traversal(interpreter, table);
		
		// Only property violations are caught and printed; any other exception escapes main.
		try {
			tr.traverse();
		} catch (TBPPropertyViolationException ex) {
			ex.printError(System.out);
		}
		
	}
	
	
}
