/*
 * Parses command-line arguments into an option holder: leading arguments that start with a dash
 * set flags, and every argument after them is taken as an input file name. The static parse method
 * creates an instance, writes its private fields directly, and on any rejected argument prints an
 * error and the usage text and returns null. Only parse writes the fields, so the getters report
 * values that stay fixed once parse has returned.
 */
package org.ow2.dsrg.fm.badger.ca;

import java.util.LinkedList;
import java.util.List;

public class Parameters {
    private static final int DEFAULT_TREE_FRAGMENT_WIDTH = 100;
    private static final String DEFAULT_STATS_FILE_NAME = "stats.xml";
    
    /**
     * Carries the offending option text so the catch block in parse can name it; a null option
     * with a message marks a failure that is not about one option, such as a missing input file.
     */
    private static class ParametersException extends Exception {
        private static final long serialVersionUID = 3791787737064626842L;
        private String param;
        public ParametersException(String opt) {
            this(opt, null);
        }
        public ParametersException(String opt, String message) {
            super(message);
            param = opt;
        }
        public String getOpt() {
            return param;
        }
    }
    
    /**
     * Null until parse fills it with at least one name; parse never returns an instance with this
     * still unset.
     */
    private String[] fileNames;

    private boolean printDI = false;
    private String diFileNamePrefix = "DI_";
    private boolean forceFiniteAutomata = false;
    private boolean forceCounterAutomata = false;
    private boolean continueAfterViolation = false;
    private boolean printStats = false;
    private boolean printKMTree = false;
    private boolean printKMTreeFragments = false;
    /**
     * Stays 0 unless -f or -f=N was given; -f sets it to 100, and -f=N accepts any non-negative
     * integer, including 0.
     */
    private int KMTFragmentWidth = 0;
    private String KMTFragmentsDir = "TreeFragments";

    
    public String[] getFileNames() {
        return fileNames;
    }

    public boolean getPrintDebugInfo() {
        return printDI;
    }
    public String getDebugInfoFileNamePrefix() {
        return diFileNamePrefix;
    }
    public boolean getForceFiniteAutomata() {
        return forceFiniteAutomata;
    }
    public boolean getForceCounterAutomata() {
        return forceCounterAutomata;
    }
    public boolean getPrintKMTree() {
        return printKMTree;
    }
    public boolean getPrintKMTreeFragments() {
        return printKMTreeFragments;
    }
    public int getKMTreeFragmentWidth() {
        return KMTFragmentWidth;
    }
    public String getKMTreeFragmentsDir() {
        return KMTFragmentsDir;
    }
    public boolean getContinueAfterViolation() {
        return continueAfterViolation;
    }
    public String getStatsFileName() {
        return DEFAULT_STATS_FILE_NAME; // the same as the default
    }
    public boolean getPrintStats() {
        return printStats;
    }

    public static Parameters parse(String[] args) {
        Parameters opts = new Parameters();
        // The index is shared by both loops: the first stops at the first argument without a
        // leading dash, and the second resumes from that position.
        int i = 0;
        try {
            // A null entry ends scanning as if the array stopped there, so any elements after it
            // are ignored.
            for (; i < args.length && args[i] != null; ++i) {
                if (! args[i].startsWith("-")) break;
                String o = args[i];
                if (o.equals("-c")) {
                    opts.continueAfterViolation = true;
                } else if (o.equals("-fa")) {
                    opts.forceFiniteAutomata = true;
                    // -fa and -ca reset each other, so the last one given wins; for example "-fa
                    // -ca" leaves only forceCounterAutomata set.
                    opts.forceCounterAutomata = false;
                } else if (o.equals("-ca")) {
                    opts.forceFiniteAutomata = false;
                    opts.forceCounterAutomata = true;
                } else if (o.equals("-s")) {
                    opts.printStats = true;
                } else if (o.equals("-debug")) {
                    opts.printDI = true;
                } else if (o.equals("-t")) {
                    // -t and -f are accepted only when -debug came earlier, so "-t -debug" is
                    // rejected because printDI is still false when -t is read.
                    if (opts.printDI) {
                        opts.printKMTree = true;
                    } else {
                        throw new ParametersException(o);
                    }
                } else if (o.equals("-f")) {
                    if (opts.printDI) {
                        opts.printKMTreeFragments = true;
                        opts.KMTFragmentWidth = DEFAULT_TREE_FRAGMENT_WIDTH;
                    } else {
                        throw new ParametersException(o);
                    }
                } else if (o.startsWith("-f=")) {
                    if (opts.printDI) {
                        opts.printKMTreeFragments = true;
                        String n = o.substring("-f=".length());
                        try {
                            opts.KMTFragmentWidth = Integer.parseInt(n);
                            if (opts.KMTFragmentWidth < 0) {
                                // A negative width such as -f=-5 goes to the same catch as an
                                // unparsable number like -f=x, and both are reported as the whole
                                // invalid option.
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            throw new ParametersException(o);
                        }
                    } else {
                        throw new ParametersException(o);
                    }
                } else {
                    throw new ParametersException(o);
                }
            }
            List<String> tmpArgs = new LinkedList<String>();
            // Once the first file name is seen, any later argument starting with a dash is
            // rejected, so all options must come before the files.
            for (; i < args.length && args[i] != null; ++i) {
                String a = args[i];
                if (a.startsWith("-")) {
                    throw new ParametersException(a);
                }
                tmpArgs.add(a);
            }
            if (tmpArgs.isEmpty()) {
                // A null option makes the catch print only this message, with no invalid-option
                // line.
                throw new ParametersException(null, "Missing input file.");
            }
            opts.fileNames = new String[tmpArgs.size()];
            opts.fileNames = tmpArgs.toArray(opts.fileNames);
        } catch (ParametersException pe) {
            // Any failure discards the partly filled instance, so callers must check the result
            // for null.
            opts = null;
            String opt = pe.getOpt();
            String msg = pe.getMessage();
            if (opt == null && msg != null) {
                System.err.println(msg);
            } else if (opt != null) {
                // "-?" reaches here as an unknown option but prints no complaint, so only the
                // usage text appears.
                if (! opt.equals("-?")) {
                    System.err.printf("Invalid option \"%s\".\n", opt);
                }
            } else {
                System.err.println("Unknown error.");
            }
            // The usage text goes to standard output, while the error line above went to standard
            // error.
            System.out.println(Parameters.getUsage());
        }
        return opts;
    }
    
    public static String getUsage() {
        // The program name is fixed here and is not taken from the arguments.
        String programName = "CheckSingle";
        return
            String.format("Usage: %s [-c] [-fa|-ca] [-s] [-debug [-t] [-f|-f=N]] component-1.tbp ...\n" +
                          "   -c  continue after protocol violation was reached; this options allows\n" +
                          "       to find more paths that lead to protocol errors\n" +
                          "   -fa use finite automata exclusively for checking provision protocols\n" +
                          "   -ca use counter automata exclusively for checking provision protocols\n" +
                          "       If neither -fa nor -ca is specified, then the best-fit strategy\n" +
                          "       will be used for each provision separately. I.e. counter automata\n" + 
                          "       will be used for provisions with unlimited re-entrancy. Finite automata\n" +
                          "       will be used for other provisions.\n" +
                          "\n" +
                          "   -s  print stats to %s\n" +
                          "\n" +
                          "   -debug  print debugging information and utilized data structures\n" +
                          "       to auxilliary files\n" +
                          "   -t  print Karp-Miller Tree to DOT file\n" +
                          "   -f  print fragments of Karp-Miller Tree to DOT files continuously\n" +
                          "       One can controll width of the fragment using -f=N option. Option -f is\n" +
                          "       equivalent to -f=%d\n",
                          programName, DEFAULT_STATS_FILE_NAME,
                          DEFAULT_TREE_FRAGMENT_WIDTH);
    }
}
