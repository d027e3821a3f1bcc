/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.reference;

import org.ow2.dsrg.fm.tbplib.architecture.Method;

/** A local variable of a reaction or a thread. */
public class LocalVariable extends Variable {
    private final Method method;

    public LocalVariable(Method method, EnumerationType type, String name, Constant initialValue) {
        super(type, name, initialValue);
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }
}
