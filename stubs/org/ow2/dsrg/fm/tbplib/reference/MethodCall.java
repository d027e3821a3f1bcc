/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.reference;

import java.util.List;

import org.ow2.dsrg.fm.tbplib.architecture.Method;

/**
 * A call of a method with its arguments. Unresolved, the method is the string "iface.method";
 * resolved, it is the provided method that implements the call. A null argument stands for "?".
 */
public class MethodCall<R> {
    private final R method;
    private final List<R> paramDecl;

    public MethodCall(R method, List<R> paramDecl) {
        this.method = method;
        this.paramDecl = paramDecl;
    }

    public R getMethod() {
        return method;
    }

    public List<R> getParamDecl() {
        return paramDecl;
    }

    public String getFullname() {
        return (method instanceof Method) ? ((Method) method).getFullname() : String.valueOf(method);
    }

    @Override
    public String toString() {
        return getFullname() + paramDecl;
    }
}
