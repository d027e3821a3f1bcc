/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision.actuator.visitor;

import java.util.Collection;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;

/** Creates fresh global and local variables for encodings and inlining. */
public interface VariableFactory<R> {

    /** All global variables: those given to the factory plus every one it created (a live view). */
    Collection<TBPVariableDefinition<R>> getStateVariables();

    /** A new global variable of a fresh type with exactly domainSize values; initial value: code 0. */
    VariableDescriptor<R> createStateVariable(String name, int domainSize);

    /** A new local variable of a fresh type, named uniquely against occupiedNames; not registered anywhere. */
    TBPVariableDefinition<R> createLocalVariable(String name, int domainSize, int initialValueCode, List<R> occupiedNames);
}
