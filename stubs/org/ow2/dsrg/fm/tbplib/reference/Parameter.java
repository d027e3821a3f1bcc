/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.reference;

import org.ow2.dsrg.fm.tbplib.architecture.Method;

/** A parameter of a method. */
public class Parameter implements Reference {
    private final Method method;
    private final EnumerationType type;
    private final String name;

    public Parameter(Method method, EnumerationType type, String name) {
        this.method = method;
        this.type = type;
        this.name = name;
    }

    public Method getMethod() {
        return method;
    }

    public EnumerationType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
