/*
 * Starts a separate JVM with the test's class path, which runs ca.Check -fa on LOGGER inside a new
 * temporary working directory and writes its console output to log.txt there. run waits for exit
 * code 0 and exactly one error trace node, then returns the directory. The tests read the files
 * left behind, and read checks each DOT file for a whole digraph.
 */
package org.ow2.dsrg.fm.badger.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.ow2.dsrg.fm.badger.ProgramRunner;

/** The output files of ca.Check -fa, written by a separate JVM into a fresh working directory. */
public class CheckOutputsTest {

    /** Three threads can be inside log.write at once, the provision allows two. */
    private static final String LOGGER = "component Logger {\n provides { log { void write(); } }\n"
            + " requires { log { void write(); } }\n provisions { Writes { ?log.write|2| } }\n"
            + " reactions { log.write { null; } }\n"
            + " threads { A { !log.write(); } B { !log.write(); !log.write(); } C { !log.write(); } }\n}\n";

    /** Runs ca.Check -fa with the options on LOGGER; returns the working directory. */
    private static File run(String... options) throws Exception {
        // Output files land in the working directory, so each run gets a fresh one.
        File dir = Files.createTempDirectory("check").toFile();
        // The child JVM uses the same java binary and class path as the test, so Check and its
        // dependencies resolve.
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Check.class.getName(), "-fa"));
        cmd.addAll(Arrays.asList(options));
        cmd.add(ProgramRunner.write("logger.tbp", LOGGER).getPath());
        // Standard error is merged into log.txt, so the file holds both streams.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "log.txt")).start();
        assertEquals(0, p.waitFor());
        // A and C each write once and B writes twice in turn, so three writes can overlap while
        // |2| allows two; exactly one error trace node is expected.
        assertTrue(read(dir, "log.txt"), read(dir, "log.txt").contains("finished with 1 error trace nodes."));
        return dir;
    }

    /** The file's text; a DOT file must be a whole digraph. */
    private static String read(File dir, String name) throws Exception {
        String s = new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
        // && binds tighter than ||, so files that are not DOT pass, and DOT files must start with
        // "digraph G {" and end with "}\n".
        assertTrue(name + ": " + s, !name.endsWith(".dot") || s.startsWith("digraph G {") && s.endsWith("}\n"));
        return s;
    }

    @Test
    public void statsAreWrittenAtExit() throws Exception {
        String stats = read(run("-s"), "stats.xml");
        assertTrue(stats, stats.startsWith("<?xml") && stats.contains("<stats>") && stats.contains("name=\"time\""));
    }

    @Test
    public void debugWritesEveryStage() throws Exception {
        File dir = run("-debug");
        assertTrue(read(dir, "DI_LTS.dot").contains("[label=\"thread B\"]"));
        assertTrue(read(dir, "DI_LTSA.dot").contains("[label=\"method Logger.log.write\"]"));
        String inlined = read(dir, "DI_LTSA_inlined.dot");
        assertTrue(inlined, inlined.contains("[label=\"!Logger.log.write()\"]") && inlined.contains("return Logger.log.write"));
        String dfas = read(dir, "DI_DFAs.dot");
        assertTrue(dfas, dfas.contains("subgraph cluster_0 {\n  label=\"Writes (") && dfas.contains("style=filled")
                && dfas.contains(":call Logger.log.write()\"]") && dfas.contains(":ret Logger.log.write\"]"));
        assertTrue(read(dir, "DI_LTSA_withPC.dot").contains("thread C"));
        assertTrue(read(dir, "DI_LTSARepository.txt").contains("PC="));
        assertTrue(read(dir, "DI_Error-Trace-Tree-1.dot").contains("style=filled"));
    }

    @Test
    public void debugWithTreeWritesTheWholeTree() throws Exception {
        String tree = read(run("-debug", "-t"), "DI_KMTree-1.dot");
        assertTrue(tree, tree.contains("node [shape=box];") && tree.contains("&larr;") && tree.contains("n1 -> n2;"));
    }

    @Test
    public void debugWithFragmentsWritesEveryPathInBatches() throws Exception {
        for (int width : new int[] { 100, 5 }) {
            // Bare -f is expected to batch 100 paths, as -f=5 batches 5.
            File dir = run("-s", "-debug", width == 100 ? "-f" : "-f=" + width);
            Matcher m = Pattern.compile("name=\"paths\"[^>]*>(\\d+)<").matcher(read(dir, "stats.xml"));
            assertTrue(m.find());
            // Ceiling division: for example, 12 paths at width 5 give (12 + 4) / 5 = 3 batches.
            int batches = (Integer.parseInt(m.group(1)) + width - 1) / width;
            File fragments = new File(dir, "TreeFragments");
            for (int i = 1; i <= batches; i++) {
                // The batch number is padded to five digits, and the second index is always 00001.
                assertTrue(read(fragments, String.format("Tree-Fragment-%05d-00001.dot", i)).contains("&larr;"));
            }
            // The directory holds exactly one file per batch plus the single error trace fragment.
            assertEquals(batches + 1, fragments.list().length);
            assertTrue(read(fragments, "Error-Trace-Fragment-1.dot").contains("style=filled"));
        }
    }
}
