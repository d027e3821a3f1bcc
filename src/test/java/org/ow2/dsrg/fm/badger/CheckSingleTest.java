/*
 * Runs CheckSingle on example files and on generated components, expecting the safe message, a
 * deadlock, or a RecognitionException that names the line. Most tests pass a thread body to
 * component(), where thread Main starts with x = A and y = B. Each branch that must never run
 * holds STUCK. SAFE then shows that no such branch is reachable, and DEADLOCK shows that one is.
 */
package org.ow2.dsrg.fm.badger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CheckSingleTest {

    private static final String SAFE = "THE SYSTEM IS SAFE!";
    private static final String DEADLOCK = "ERROR: deadlock";

    /** A component whose thread T runs BODY; reaching stuck() locks forever. */
    private static String component(String vars, String body) {
        // In the reaction i.id, p is copied into r, so i.id returns its argument; i.set only takes
        // and releases m. vars is inserted after "mutex m;", so it must end its own declarations
        // with semicolons. T has the three values A, B and D.
        return "component C {\n types { T = { A, B, D } }\n vars { mutex m; " + vars + " }\n"
                + " provides { i { T id(T p); void set(T p); } }\n"
                + " reactions {\n  i.id { T r = A; r <- p; return r; }\n  i.set { sync (m) { } }\n }\n"
                + " threads {\n  Main { T x = A; T y = B;\n" + body + "\n  }\n }\n}\n";
    }

    /**
     * Reaching this locks m and then asks for m again, so a reachable branch becomes a deadlock
     * verdict.
     */
    private static final String STUCK = "sync (m) { sync (m) { null; } }";

    @Test
    public void safeAndDeadlockExamples() throws Exception {
        String safe = ProgramRunner.run(CheckSingle::main, "examples/buffer.tbp");
        assertTrue(safe, safe.contains(SAFE));
        String deadlock = ProgramRunner.run(CheckSingle::main, "examples/deadlock.tbp");
        assertTrue(deadlock, deadlock.contains(DEADLOCK) && deadlock.contains("ERROR TRACE")
                && deadlock.contains("Thread #2") && deadlock.contains("States visited"));
        assertFalse(deadlock.contains(SAFE));
    }

    @Test
    public void syntaxErrorsAndUnknownNamesAreReportedWithTheirLine() throws Exception {
        String[][] cases = {
            { "component C {\n vars { mutex m }\n}\n", "line 2" },
            { "component C {\n vars { mutex m; }\n threads {\n  T { x <- m; }\n }\n}\n", "line 4", "'x'" },
            { "component C {\n threads {\n  T { /* a\n comment */ !i.m(); }\n }\n}\n", "line 4", "i.m" },
        };
        for (String[] c : cases) {
            // fail throws an AssertionError, which the RecognitionException handler does not
            // catch, so a component that is wrongly accepted fails the test.
            try {
                ProgramRunner.checkSingle(c[0]);
                fail("accepted: " + c[0]);
            } catch (org.antlr.runtime.RecognitionException e) {
                for (int i = 1; i < c.length; i++) {
                    assertTrue(e.getMessage(), e.getMessage().contains(c[i]));
                }
            }
        }
    }

    @Test
    public void noInputFiles() throws Exception {
        // Called with no file arguments at all.
        assertTrue(ProgramRunner.run(CheckSingle::main).contains("No input files!"));
    }

    @Test
    public void ifWithAndWithoutElse() throws Exception {
        // Trace: x is A, so the first branch is skipped; y becomes A, so y != A is false, giving
        // SAFE.
        assertTrue(ProgramRunner.checkSingle(component("", "if (x == B) { " + STUCK + " } y <- A; if (y != A) { " + STUCK + " }")).contains(SAFE));
        // Trace: x == B is false, so y becomes D. y == D holds, so x takes i.id(B), which is B,
        // and x != B is false.
        assertTrue(ProgramRunner.checkSingle(component("", "if (x == B) { !i.id(D); } else { y <- D; } if (y == D) { x <- !i.id(B); } else { " + STUCK + " } if (x != B) { " + STUCK + " }")).contains(SAFE));
        // x is A, so STUCK runs and a deadlock is reported.
        assertTrue(ProgramRunner.checkSingle(component("", "if (x == A) { " + STUCK + " }")).contains(DEADLOCK));
    }

    @Test
    public void whileLoop() throws Exception {
        // x goes from A to B to D over two iterations, and the loop stops at D.
        assertTrue(ProgramRunner.checkSingle(component("", "while (x != D) { if (x == A) { x <- B; } else { x <- D; } } if (x != D) { " + STUCK + " }")).contains(SAFE));
        // x never changes, so the loop never ends. It is still expected to be SAFE, so a thread
        // that spins without blocking does not count as a deadlock.
        assertTrue(ProgramRunner.checkSingle(component("", "while (x == A) { null; }")).contains(SAFE));
    }

    @Test
    public void switchWithAndWithoutDefault() throws Exception {
        // Trace: x is A, so only case A runs and y becomes D. The default is not taken, so cases
        // must not fall through. The second switch matches no case and has no default, so it does
        // nothing. The third switch takes its default and sets x to D, so the final check passes.
        String s = "switch (x) { case B: { !i.id(D); } case A: { y <- !i.id(D); } default: { " + STUCK + " } }"
                + " switch (y) { case A: { " + STUCK + " } case B: { " + STUCK + " } }"
                + " switch (y) { case A: { " + STUCK + " } default: { x <- y; } } if (x != D) { " + STUCK + " }";
        assertTrue(ProgramRunner.checkSingle(component("", s)).contains(SAFE));
        // x is A and no case matches, so the default STUCK runs.
        assertTrue(ProgramRunner.checkSingle(component("", "switch (x) { case B: { null; } default: { " + STUCK + " } }")).contains(DEADLOCK));
    }

    @Test
    public void callsWithValuesLocalsAndParameters() throws Exception {
        // Trace: z becomes i.id(A) = A, i.set locks and unlocks m, and y becomes i.id(A) = A, so
        // both checks are false. The last call discards its result. The state variable g = D then
        // gives x = D.
        String s = "T z = B; z <- !i.id(x); !i.set(y); y <- !i.id(z); if (z != A) { " + STUCK + " } if (y != A) { " + STUCK + " } !i.id(D);";
        assertTrue(ProgramRunner.checkSingle(component("T g = D;", s + " x <- g; if (x != D) { " + STUCK + " }")).contains(SAFE));
    }

    @Test
    public void arbitraryValues() throws Exception {
        // ? can stand for any value, both in an assignment and as an argument.
        assertTrue(ProgramRunner.checkSingle(component("", "x <- ?; if (x == A) { y <- !i.id(?); }")).contains(SAFE));
        // some choice of ? reaches the stuck branch
        assertTrue(ProgramRunner.checkSingle(component("", "x <- !i.id(?); if (x == D) { " + STUCK + " }")).contains(DEADLOCK));
        // An arbitrary condition lets the checker take the stuck branch.
        assertTrue(ProgramRunner.checkSingle(component("", "if (?) { " + STUCK + " }")).contains(DEADLOCK));
    }
}
