package org.ow2.dsrg.fm.badger.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.ow2.dsrg.fm.badger.ProgramRunner;

public class CheckFiniteAutomataTest {

    /**
     * Parses the "finished with N error trace nodes" line, failing with the full output when it is
     * missing.
     */
    private static int errors(String... args) throws Exception {
        String out = ProgramRunner.run(Check::main, args);
        Matcher m = Pattern.compile("finished with (\\d+) error trace nodes").matcher(out);
        assertTrue(out, m.find());
        return Integer.parseInt(m.group(1));
    }

    private static String file(String component) throws Exception {
        return ProgramRunner.write("c.tbp", component).getPath();
    }

    /** Nothing binds i, so actuators made from Use call a; a's body calls j, observed by Log. */
    private static String actuated(String use, String bodyOfA, String log) throws Exception {
        // j is both provided and required, so calls of j.o and j.c made in a's body show up as
        // events that Log checks.
        return file("component C {\n types { V = { A, B } }\n"
                + " provides { i { void a(V v); } j { void o(); void c(); } }\n requires { j { void o(); void c(); } }\n"
                + " provisions { Use { " + use + " } Log { " + log + " } }\n"
                + " reactions { i.a { " + bodyOfA + " } j.o { null; } j.c { null; } }\n}\n");
    }

    @Test
    public void examplesKeepAndBreakTheProvision() throws Exception {
        assertEquals(0, errors("-fa", "examples/actuated-kept.tbp"));
        assertTrue(errors("-fa", "examples/actuated-broken.tbp") > 0);
        // An unknown option such as -x prints the usage text.
        assertTrue(ProgramRunner.run(Check::main, "-x", "examples/actuated-kept.tbp").contains("Usage:"));
    }

    @Test
    public void inlinedCallPassesArgumentsAndReturnsItsValue() throws Exception {
        // f returns B only when p is B. The thread calls g only after f returned B, which breaks
        // ?i.f + ?i.g.
        String component = "component C {\n types { V = { A, B } }\n"
                + " provides { i { V f(V p); void g(); } }\n requires { i { V f(V p); void g(); } }\n"
                + " provisions { P { ?i.f + ?i.g } }\n"
                + " reactions { i.f { V r = A;  if (p == B) { r <- B; }  return r; }  i.g { null; } }\n"
                + " threads { T { V x = A;  x <- !i.f(ARG);  if (x == B) { !i.g(); } } }\n}\n";
        // With A as argument, f returns A and g is never called, giving 0 errors. With B, g
        // follows f, giving 1 error.
        assertEquals(0, errors("-fa", file(component.replace("ARG", "A"))));
        assertEquals(1, errors("-fa", file(component.replace("ARG", "B"))));
    }

    @Test
    public void actuatorRepeatsAndTriesEveryArgument() throws Exception {
        String body = "if (v == B) { !j.o(); }";
        // a runs once: with v = B it calls j.o once, which Log allows. With ?i.a*, a can run twice
        // with B, and the second j.o breaks Log.
        assertEquals(0, errors("-fa", actuated("?i.a", body, "?j.o")));
        assertEquals(1, errors("-fa", actuated("?i.a*", body, "?j.o")));
    }

    @Test
    public void actuatorRunsNInstancesAtOnce() throws Exception {
        String body = "!j.o(); !j.c();";
        // With |1|, each o;c pair finishes before the next starts. With |2|, two instances can
        // call o twice in a row, which breaks (?j.o ; ?j.c)*.
        assertEquals(0, errors("-fa", actuated("?i.a|1|", body, "(?j.o ; ?j.c)*")));
        assertEquals(1, errors("-fa", actuated("?i.a|2|", body, "(?j.o ; ?j.c)*")));
    }

    @Test
    public void continuesAfterTheFirstError() throws Exception {
        assertEquals(1, errors("-fa", "examples/actuated-broken.tbp"));
        // Without -c the count stops at the first error; with -c it grows past one.
        assertTrue(errors("-fa", "-c", "examples/actuated-broken.tbp") > 1);
    }
}
