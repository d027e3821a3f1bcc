/*
 * Runs CheckSingleLTSRepresentation's main on bundled examples and on small generated components,
 * and checks the captured output for the safe message or a deadlock report. ProgramRunner.run
 * joins what main prints to standard output with the messages it logs, so one string holds both
 * the verdict and the trace text.
 */
package org.ow2.dsrg.fm.badger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckSingleLTSRepresentationTest {

    private static final String SAFE = "THE SYSTEM IS SAFE!";
    private static final String DEADLOCK = "ERROR: deadlock";

    /**
     * Each call writes c.tbp into a new temporary directory, so repeated calls never overwrite one
     * another's file.
     */
    private static String check(String component) throws Exception {
        return ProgramRunner.run(CheckSingleLTSRepresentation::main, ProgramRunner.write("c.tbp", component).getPath());
    }

    @Test
    public void safeAndDeadlockExamples() throws Exception {
        String safe = ProgramRunner.run(CheckSingleLTSRepresentation::main, "examples/buffer.tbp");
        assertTrue(safe, safe.contains(SAFE));
        String deadlock = ProgramRunner.run(CheckSingleLTSRepresentation::main, "examples/deadlock.tbp");
        // A deadlock verdict must also carry its trace, mention the second thread and give the
        // visited-state count. The whole output is the assertion message, so a failure shows what
        // was printed.
        assertTrue(deadlock, deadlock.contains(DEADLOCK) && deadlock.contains("ERROR TRACE")
                && deadlock.contains("Thread #2") && deadlock.contains("States visited"));
        assertFalse(deadlock.contains(SAFE));
    }

    @Test
    public void waitReleasesTheMutex() throws Exception {
        String prodcons = ProgramRunner.run(CheckSingleLTSRepresentation::main, "examples/prodcons.tbp");
        assertTrue(prodcons, prodcons.contains(SAFE));
        // Setter takes the mutex only while Waiter waits; then Waiter locks the mutex it holds
        String w = check("component W {\n types { T = { NO, YES } }\n vars { T flag = NO; mutex m; }\n threads {\n"
                + "  Waiter { sync (m) { wait (m); if (flag == YES) { sync (m) { null; } } } }\n"
                + "  Setter { sync (m) { flag <- YES; } }\n }\n}\n");
        // The expected verdict is a deadlock, so the checker must reach the path the comment above
        // describes.
        assertTrue(w, w.contains(DEADLOCK));
    }

    @Test
    public void whileWhoseBodyStartsWithSyncTestsItsCondition() throws Exception {
        // Trace: x starts at A, so the loop is entered. Inside the sync, x == B is false and the
        // nested sync is skipped. x becomes B, the condition is tested again and fails, and the
        // thread ends, giving SAFE.
        String s = check("component C {\n types { T = { A, B } }\n vars { mutex m; }\n threads {\n"
                + "  Main { T x = A; while (x == A) { sync (m) { if (x == B) { sync (m) { null; } } x <- B; } } }\n }\n}\n");
        assertTrue(s, s.contains(SAFE));
    }
}
