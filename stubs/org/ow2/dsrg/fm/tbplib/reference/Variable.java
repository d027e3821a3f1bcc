/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.reference;

/** A variable of an enumeration type. */
public class Variable implements Reference {
    private final EnumerationType type;
    private final String name;
    private final Constant initialValue;

    public Variable(EnumerationType type, String name, Constant initialValue) {
        this.type = type;
        this.name = name;
        this.initialValue = initialValue;
    }

    public EnumerationType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Constant getInitialValue() {
        return initialValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
