/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.Collections;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.architecture.Method;
import org.ow2.dsrg.fm.tbplib.event.EventTable;

/** One event of an LTSA step: a call of a method (with arguments) or a return (with a value). */
public class Label<R> {
    private final boolean methodCall;
    private final R iface;
    private final R method;
    private final List<R> parameters;
    private final R returnValue;

    /** parameters are the actual arguments of a call; returnValue (null for void) is that of a return. */
    public Label(boolean methodCall, R iface, R method, List<R> parameters, R returnValue) {
        this.methodCall = methodCall;
        this.iface = iface;
        this.method = method;
        this.parameters = parameters == null ? Collections.<R>emptyList() : parameters;
        this.returnValue = returnValue;
    }

    /** The code of the (provided) method; the method must be a resolved Method. */
    public int getMethodCode(EventTable table) {
        return table.encodeMethod(((Method) method).getFullname());
    }

    /** True for a call, false for a return. */
    public boolean isMethodCall() {
        return methodCall;
    }

    public R getInterface() {
        return iface;
    }

    public R getMethod() {
        return method;
    }

    /** The actual arguments (variables or constants); empty for a return. */
    public List<R> getParameters() {
        return parameters;
    }

    /** The returned value, null for void or for a call. */
    public R getReturnValue() {
        return returnValue;
    }

    @Override
    public String toString() {
        return (methodCall ? "!" : "return ") + method + (methodCall ? parameters.toString() : "")
                + (returnValue == null ? "" : ": " + returnValue);
    }
}
