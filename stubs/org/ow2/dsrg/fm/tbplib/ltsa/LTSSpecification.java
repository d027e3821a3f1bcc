/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.ArrayList;
import java.util.List;

/** The statement graphs of a specification: one per thread and one per reaction. */
public class LTSSpecification<R> {
    private final List<LTSThread<R>> threads = new ArrayList<LTSThread<R>>();
    private final List<LTSMethod<R>> methods = new ArrayList<LTSMethod<R>>();

    public void addThread(LTSThread<R> thread) {
        threads.add(thread);
    }

    public void addMethod(LTSMethod<R> method) {
        methods.add(method);
    }

    public List<LTSThread<R>> getThreads() {
        return threads;
    }

    public List<LTSMethod<R>> getMethods() {
        return methods;
    }
}
