/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.ArrayList;
import java.util.List;

/** The LTSAs of a specification: thread roots and reaction roots. Equality is identity. */
public class LTSASpecification<N, R> {
    private final List<LTSAThread<N, R>> threads = new ArrayList<LTSAThread<N, R>>();
    private final List<LTSAMethod<N, R>> methods = new ArrayList<LTSAMethod<N, R>>();

    public List<LTSAThread<N, R>> getThreads() {
        return threads;
    }

    public List<LTSAMethod<N, R>> getMethods() {
        return methods;
    }

    public void addThread(LTSAThread<N, R> thread) {
        threads.add(thread);
    }

    public void addMethod(LTSAMethod<N, R> method) {
        methods.add(method);
    }
}
