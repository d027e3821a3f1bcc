/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.reference;

import org.ow2.dsrg.fm.tbplib.architecture.Component;

/** A state variable (or mutex) of a component. */
public class StateVariable extends Variable {
    protected Component component;

    public StateVariable(EnumerationType type, String name, Constant initialValue, Component component) {
        super(type, name, initialValue);
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }
}
