/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

/** A provision automaton that knows its alphabet. */
public interface ObservingProvisionAutomaton<T> extends ProvisionAutomaton<T> {

    /** True if an event of the method (by method code) is in the alphabet. */
    boolean observesMethod(int methodCode);

    /** True if the event is in the alphabet; other events leave the state unchanged. */
    boolean observesEvent(long event);
}
