/*
 * Turns a TBP specification into a runnable BehaviorInterpreter, either straight from the TBP tree
 * or through an intermediate LTS. Both generating methods write Java source for a fresh class into
 * a working directory, compile it with the platform's system compiler, load it with a class loader
 * rooted at that directory and construct it with the observer array and event table. A static
 * counter shared by both gives each generated class a distinct name. Failures are logged and
 * turned into a null result instead of being thrown.
 */
package org.ow2.dsrg.fm.badger.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.logging.Level;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.ow2.dsrg.fm.badger.reference.TranslationArchitecture;
import org.ow2.dsrg.fm.badger.reference.TranslationConstant;
import org.ow2.dsrg.fm.badger.reference.TranslationEnumerationType;
import org.ow2.dsrg.fm.badger.reference.TranslationReference;
import org.ow2.dsrg.fm.badger.simulation.transition.BehaviorInterpreter;
import org.ow2.dsrg.fm.badger.translation.BehaviorEncodingVisitor;
import org.ow2.dsrg.fm.badger.translation.BehaviorFromLTSEncodingVisitor;
import org.ow2.dsrg.fm.badger.translation.LTSEncodingVisitor;
import org.ow2.dsrg.fm.tbplib.TBPLibLog;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSSpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.node.TBPSpecification;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class CheckingChain {

    /**
     * Source roots: WORKING_DIR serves transformToJava and TEST_WORKING_DIR serves
     * transformFromLTSToJava; each is also the class loader's root.
     */
    private static String WORKING_DIR = "output/";
    private static String TEST_WORKING_DIR = "output_test/";
    /**
     * Path under the root that matches GENERATION_PACKAGE, so the compiled class sits where a
     * package-based lookup finds it.
     */
    private static String GENERATION_DIR = "org/ow2/dsrg/fm/badger/generated/";
    private static String GENERATION_PACKAGE = "org.ow2.dsrg.fm.badger.generated";
    private static String GENERATION_CLASS = "Generated";
    /**
     * Incremented before each generation, giving Generated1, Generated2 and so on; shared by both
     * methods, so names do not repeat within one run.
     */
    private static int numberGenerated = 0;

    /**
     * Builds the LTS with the locked and unlocked constants of the architecture's mutex
     * enumeration handed to the visitor.
     */
    public static LTSSpecification<TranslationReference> transformToLTS(TBPSpecification<TranslationReference> tbp, TranslationArchitecture arch) {

        /*
         * First, we translate the TBP into a LTS. We can already use the
         * Translationreference for that.
         */
        TranslationEnumerationType mutexType = (TranslationEnumerationType) arch.getTypes().get(EnumerationType.MUTEX_TYPE.getName());
        TranslationReference lockedConst = (TranslationConstant) mutexType.getEnums().get(EnumerationType.LOCKED.getName());
        TranslationReference unlockedConst = (TranslationConstant) mutexType.getEnums().get(EnumerationType.UNLOCKED.getName());

        LTSEncodingVisitor<TranslationReference> visitor
                = new LTSEncodingVisitor<TranslationReference>(lockedConst, unlockedConst);

        return visitor.transformTBP(tbp);

    }

    /**
     * Returns an interpreter built from the LTS, or null if writing, compiling, loading or
     * instantiating fails; the generated class must have a public constructor taking (Observer[],
     * EventTable).
     */
    public static BehaviorInterpreter transformFromLTSToJava(LTSSpecification<TranslationReference> lts, List<Observer> provisions, TranslationArchitecture arch, EventTable table) {
        try {
            String className = GENERATION_CLASS + (++numberGenerated);
            String fileName = TEST_WORKING_DIR + GENERATION_DIR + className + ".java";
            // The same array goes to both the code generator and the generated class's
            // constructor.
            Observer[] provs = provisions.toArray(new Observer[provisions.size()]);
            // Gathers the compiler's standard output and error so a failed build can be logged in
            // full.
            ByteArrayOutputStream bfr = new ByteArrayOutputStream();
            (new File(TEST_WORKING_DIR + GENERATION_DIR)).mkdirs();
            TBPLibLog.logger.info("Creating file: " + fileName);
            // The directory is created first because the writer targets fileName inside it.
            BehaviorFromLTSEncodingVisitor visitor = new BehaviorFromLTSEncodingVisitor(new CodeWriter(fileName), provs, arch);
            visitor.transformLTS(lts, className, GENERATION_PACKAGE);

            // Null when the running Java has no bundled compiler, which ends the method with null
            // instead of an exception.
            JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
            if (compiler == null) {
                TBPLibLog.logger.severe("No Java compiler found.");
                return null;
            }
            // A null input stream means System.in; javac without -d puts the class file beside the
            // source, inside the package path under the working directory.
            int result = compiler.run(null, bfr, bfr, fileName);
            // A non-zero exit code means compilation failed.
            if (result != 0) {
                TBPLibLog.logger.severe("Compilation error:\n" + bfr.toString());
                return null;
            }
            // The trailing slash of the working directory makes URLClassLoader treat the URL as a
            // directory rather than a JAR.
            URLClassLoader cl = new URLClassLoader(new URL[]{new URL("file:" + TEST_WORKING_DIR)});
            Class c = cl.loadClass(GENERATION_PACKAGE + "." + className);
            // The constructor is looked up by its exact parameter types; provs and table become
            // the two constructor arguments.
            return (BehaviorInterpreter) c.getConstructor(Observer[].class, EventTable.class).newInstance(provs, table);
        } catch (NoSuchMethodException ex) {
            // Each reflection failure is logged with its stack trace and mapped to null, like the
            // compiler failures above.
            TBPLibLog.logger.log(Level.SEVERE, "Instantiation error.", ex);
            return null;
        } catch (SecurityException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Instantiation error.", ex);
            return null;
        } catch (IllegalArgumentException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Instantiation error.", ex);
            return null;
        } catch (InvocationTargetException ex) {
            // Here the generated constructor itself threw; its cause is wrapped in ex.
            TBPLibLog.logger.log(Level.SEVERE, "Instantiation error.", ex);
            return null;
        } catch (InstantiationException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Instantiation error.", ex);
            return null;
        } catch (IllegalAccessException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Illegal access.", ex);
            return null;
        }
        catch (MalformedURLException ex) {
            // Raised if the "file:" URL built from the working directory cannot be parsed.
            TBPLibLog.logger.log(Level.SEVERE, "Malformed URL to class.", ex);
            return null;
        }
        catch (ClassNotFoundException ex) {
            // Raised if the compiled class is not found at the package path under the loader's
            // root.
            TBPLibLog.logger.log(Level.SEVERE, "Class could not be loaded.", ex);
            return null;
        }
        catch (FileNotFoundException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Temporary file could not be created.", ex);
            return null;
        } 
    }

    /**
     * Same pipeline as transformFromLTSToJava, but the code comes straight from the TBP tree and
     * lives under WORKING_DIR, apart from the LTS path's output.
     */
    public static BehaviorInterpreter transformToJava(TBPSpecification<TranslationReference> tbp, List<Observer> provisions, TranslationArchitecture arch, EventTable table) {
        try {
            String className = GENERATION_CLASS + (++numberGenerated);
            String fileName = WORKING_DIR + GENERATION_DIR + className + ".java";
            Observer[] provs = provisions.toArray(new Observer[provisions.size()]);
            ByteArrayOutputStream bfr = new ByteArrayOutputStream();
            (new File(WORKING_DIR + GENERATION_DIR)).mkdirs();
            // Unlike the LTS path, no "Creating file" message is logged before generation.
            BehaviorEncodingVisitor visitor = new BehaviorEncodingVisitor(new CodeWriter(fileName), provs, arch);
            visitor.transformTBP(tbp, className, GENERATION_PACKAGE);

            JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
            if (compiler == null) {
                TBPLibLog.logger.severe("No Java compiler found.");
                return null;
            }
            int result = compiler.run(null, bfr, bfr, fileName);
            if (result != 0) {
                TBPLibLog.logger.severe("Compilation error:\n" + bfr.toString());
                return null;
            }
            // Rooted at WORKING_DIR, matching where this method wrote and compiled the source.
            URLClassLoader cl = new URLClassLoader(new URL[]{new URL("file:" + WORKING_DIR)});
            Class c = cl.loadClass(GENERATION_PACKAGE + "." + className);
            return (BehaviorInterpreter) c.getConstructor(Observer[].class, EventTable.class).newInstance(provs, table);
        } catch (NoSuchMethodException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Instantiation error.", ex);
            return null;
        } catch (SecurityException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Instantiation error.", ex);
            return null;
        } catch (IllegalArgumentException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Instantiation error.", ex);
            return null;
        } catch (InvocationTargetException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Instantiation error.", ex);
            return null;
        } catch (InstantiationException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Instantiation error.", ex);
            return null;
        } catch (IllegalAccessException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Illegal access.", ex);
            return null;
        }
        catch (MalformedURLException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Malformed URL to class.", ex);
            return null;
        }
        catch (ClassNotFoundException ex) {
            TBPLibLog.logger.log(Level.SEVERE, "Class could not be loaded.", ex);
            return null;
        }
        catch (FileNotFoundException ex) {
            // Logged as a temporary-file problem, since the generated source is written to disk
            // before compiling.
            TBPLibLog.logger.log(Level.SEVERE, "Temporary file could not be created.", ex);
            return null;
        } 
    }
}
