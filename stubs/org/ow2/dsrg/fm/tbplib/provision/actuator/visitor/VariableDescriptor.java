/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision.actuator.visitor;

/** Describes a variable created by a VariableFactory. */
public interface VariableDescriptor<R> {

    /** The variable itself (for Reference: a StateVariable). */
    R getIdentifier();
}
