/*
 * Checks CheckSingle's judgement of calls against a provision. check builds component P, whose
 * interface i has a and b, with a two-step reaction for a and a one-step reaction for b, plus the
 * provision Prov and one thread per given body. assertSafe and assertBad look for the safe or
 * bad-activity message and print the provision and output on failure.
 */
package org.ow2.dsrg.fm.badger;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProvisionsTest {

    private static final String SAFE = "THE SYSTEM IS SAFE!";
    private static final String BAD = "ERROR: bad activity";

    /** A component with the provision and one thread per body. */
    private static String check(String provision, String... threads) throws Exception {
        StringBuilder t = new StringBuilder();
        for (int n = 0; n < threads.length; n++) {
            // Threads are named T0, T1 and so on, one per body.
            t.append("  T").append(n).append(" { ").append(threads[n]).append(" }\n");
        }
        return ProgramRunner.checkSingle("component P {\n provides { i { void a(); void b(); } }\n"
                + " provisions { Prov { " + provision + " } }\n"
                + " reactions { i.a { null; null; } i.b { null; } }\n threads {\n" + t + " }\n}\n");
    }

    private static void assertSafe(String provision, String... threads) throws Exception {
        String out = check(provision, threads);
        assertTrue(provision + "\n" + out, out.contains(SAFE));
    }

    private static void assertBad(String provision, String... threads) throws Exception {
        String out = check(provision, threads);
        assertTrue(provision + "\n" + out, out.contains(BAD));
    }

    @Test
    public void examplesKeepBreakAndStopHalfway() throws Exception {
        assertTrue(ProgramRunner.run(CheckSingle::main, "examples/provision-kept.tbp").contains(SAFE));
        String broken = ProgramRunner.run(CheckSingle::main, "examples/provision-broken.tbp");
        assertTrue(broken, broken.contains(BAD) && broken.contains("call Store.buf.get() of thread #1"));
        String unfinished = ProgramRunner.run(CheckSingle::main, "examples/provision-unfinished.tbp");
        assertTrue(unfinished, unfinished.contains("ERROR: no activity") && unfinished.contains("expected event: call Store.buf.get()"));
    }

    @Test
    public void operators() throws Exception {
        // NULL adds no event, so a then b matches.
        assertSafe("?i.a ; NULL ; ?i.b", "!i.a(); !i.b();");
        // ; fixes the order, so b before a is bad.
        assertBad("?i.a ; ?i.b", "!i.b(); !i.a();");
        assertSafe("?i.a + ?i.b", "!i.b();");
        // + allows only one of the two, so calling both is bad.
        assertBad("?i.a + ?i.b", "!i.a(); !i.b();");
        assertSafe("?i.a*", "!i.a(); !i.a(); !i.a();");
        // With |, the two events may come in either order, either from one thread or from two
        // threads. A second a is bad.
        assertSafe("?i.a | ?i.b", "!i.b(); !i.a();");
        assertSafe("?i.a | ?i.b", "!i.a();", "!i.b();");
        assertBad("?i.a | ?i.b", "!i.a(); !i.a();");
        // Either order satisfies the || part, and the final a follows it.
        assertSafe("(?i.a || ?i.b) ; ?i.a", "!i.b(); !i.a();");
        assertSafe("?i.a || ?i.b", "!i.a();", "!i.b();");
        assertBad("?i.a || ?i.b", "!i.b(); !i.b();");
    }

    @Test
    public void reentrancy() throws Exception {
        // |2| allows two a calls at once. The first thread's calls are sequential, so at most two
        // overlap.
        assertSafe("?i.a|2|", "!i.a(); !i.a();", "!i.a();");
        // |1| rejects two threads inside a at the same time, and |2| rejects three.
        assertBad("?i.a|1|", "!i.a();", "!i.a();");
        assertBad("?i.a|2|", "!i.a();", "!i.a();", "!i.a();");
        assertSafe("?i.a|*|", "!i.a();", "!i.a();", "!i.a();");
    }

    @Test
    public void threadsEndBeforeTheProvision() throws Exception {
        // The only thread calls a and ends while the provision still expects b.
        String out = check("?i.a ; ?i.b", "!i.a();");
        assertTrue(out, out.contains("ERROR: no activity - all threads finished") && out.contains("expected event: call P.i.b()"));
    }
}
