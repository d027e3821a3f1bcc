/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.List;

import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;

/** The root of a thread's LTSA; the root itself is never executed. */
public interface LTSAThread<N, R> extends LTSA<N, R> {

    R getName();

    /** The thread's locals, including every fresh local added by inlining; never null. */
    List<TBPVariableDefinition<R>> getLocalVariables();

    /** Number of instances: 0 none, k > 0 exactly k, -1 unbounded. */
    int getReplicationFactor();
}
