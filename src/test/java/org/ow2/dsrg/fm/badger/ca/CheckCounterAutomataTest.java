/*
 * Checks ca.Check's verdicts on the reentrancy examples, both with -ca and with no option, by
 * comparing the logged count of error trace nodes. boundUpDownAndRejectedEvent runs the parse and
 * resolution steps of TransformationChain by hand and then inspects the counter symbols on the
 * transitions of the provision automaton that CAbsStructuresBuilder builds.
 */
package org.ow2.dsrg.fm.badger.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.ow2.dsrg.fm.badger.ProgramRunner;
import org.ow2.dsrg.fm.badger.ca.statespace.LocationReference;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.impl.PlainLocalStateEncoderFactoryImpl;
import org.ow2.dsrg.fm.badger.ca.util.CAbsStructuresBuilder;
import org.ow2.dsrg.fm.tbplib.architecture.Architecture;
import org.ow2.dsrg.fm.tbplib.event.EventCode;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.event.EventTableImpl;
import org.ow2.dsrg.fm.tbplib.node.TBPSpecification;
import org.ow2.dsrg.fm.tbplib.provision.ObservingProvisionAutomaton;
import org.ow2.dsrg.fm.tbplib.provision.Transition;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.reference.Variable;
import org.ow2.dsrg.fm.tbplib.util.TransformationChain;

public class CheckCounterAutomataTest {

    /** The count of error trace nodes that ca.Check logs. */
    private static int errorNodes(String... args) throws Exception {
        // Missing count line throws an AssertionError carrying the full output.
        String out = ProgramRunner.run(Check::main, args);
        Matcher m = Pattern.compile("finished with (\\d+) error trace nodes").matcher(out);
        if (!m.find()) {
            throw new AssertionError(out);
        }
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void counterAutomata() throws Exception {
        assertEquals(0, errorNodes("-ca", "examples/reentrancy-unlimited.tbp"));
        assertEquals(1, errorNodes("-ca", "examples/reentrancy-bounded.tbp"));
    }

    @Test
    public void bestFitPerProvision() throws Exception {
        // With no option, the same examples must give the same counts as with -ca.
        assertEquals(0, errorNodes("examples/reentrancy-unlimited.tbp"));
        assertEquals(1, errorNodes("examples/reentrancy-bounded.tbp"));
    }

    @Test
    public void boundUpDownAndRejectedEvent() throws Exception {
        Architecture arch = new Architecture("test");
        EventTable table = new EventTableImpl();
        // Parses provision ?i.a|2| + ?i.b|*|, then resolves it and fills the table, so P.i.a and
        // P.i.b have event codes below.
        List<TBPSpecification<String>> specs = TransformationChain.parseFiles(arch, new String[] { ProgramRunner.write("p.tbp",
                "component P {\n provides { i { void a(); void b(); } }\n provisions { P { ?i.a|2| + ?i.b|*| } }\n}\n").getPath() });
        TransformationChain.collectSymbolsFromArchitecture(specs, arch);
        List<TBPSpecification<Reference>> resolved = TransformationChain.resolveArchitecture(specs, arch);
        TransformationChain.fillEventTable(arch, table);
        ObservingProvisionAutomaton<LocationReference> pa = new CAbsStructuresBuilder(new PlainLocalStateEncoderFactoryImpl<Variable, Byte>())
                .transformProvisionWithUnlimitedParallel(resolved.get(0).getProvisions().get(0), table);
        int a = table.encodeMethod("P.i.a"), b = table.encodeMethod("P.i.b");
        // Both methods take no arguments, so each call is encoded with an empty byte array.
        long callA = table.encodeMethodCall(a, new byte[0]), callB = table.encodeMethodCall(b, new byte[0]);

        // From the start state, a call of a emits Up on a counter whose limit of 2 comes from |2|.
        Transition<LocationReference> up = pa.getTransition(pa.initialState(), callA);
        Transition.OutputSymbol<LocationReference> upA = up.getOutputSymbols().get(0);
        assertEquals(Transition.OutputSymbolDirection.Up, upA.getDirection());
        assertEquals(2, upA.getSymbol().getUpperLimit());
        // Once a has been entered, a call of b has no transition: + has already chosen a.
        assertNull(pa.getTransition(up.getTargetState(), callB));
        // Returning from a leads back to the start state and emits Down on the same counter that
        // the call raised.
        Transition<LocationReference> down = pa.getTransition(up.getTargetState(), table.encodeMethodReturn(a, EventCode.VOID_VALUE));
        assertEquals(pa.initialState(), down.getTargetState());
        assertEquals(Transition.OutputSymbolDirection.Down, down.getOutputSymbols().get(0).getDirection());
        assertEquals(upA.getSymbol(), down.getOutputSymbols().get(0).getSymbol());
        // b's counter reports limit -1 for |*|.
        assertEquals(-1, pa.getTransition(pa.initialState(), callB).getOutputSymbols().get(0).getSymbol().getUpperLimit());
        // No return of b is accepted at the start, since no b call is open.
        assertNull(pa.getTransition(pa.initialState(), table.encodeMethodReturn(b, EventCode.VOID_VALUE)));
    }
}
