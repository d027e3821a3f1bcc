/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.reference;

import java.util.LinkedHashMap;

/** Parameters (parameter to type, in order) and return type (null for void) of a method. */
public class MethodSignature<R> {
    private final LinkedHashMap<R, R> params;
    private final R returnType;

    public MethodSignature(LinkedHashMap<R, R> params, R returnType) {
        this.params = params;
        this.returnType = returnType;
    }

    public LinkedHashMap<R, R> getParams() {
        return params;
    }

    public R getReturnType() {
        return returnType;
    }
}
