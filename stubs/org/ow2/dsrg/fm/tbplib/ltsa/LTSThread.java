/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import org.ow2.dsrg.fm.tbplib.node.TBPThreadContainerNode;

/** The entry node of a thread; its label is the thread container node. */
public interface LTSThread<R> extends LTS<TBPThreadContainerNode<R>, R> {
}
