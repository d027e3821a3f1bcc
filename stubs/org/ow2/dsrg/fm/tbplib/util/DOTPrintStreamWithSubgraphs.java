/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.util;

import java.io.OutputStream;
import java.util.Locale;

/** A DOT stream whose node shape can be changed; the shape applies to the nodes written after the change. */
public class DOTPrintStreamWithSubgraphs extends DOTPrintStream {

    /** Graphviz node shapes. */
    public enum NodeShape {
        BOX, ELLIPSE, CIRCLE, DOUBLECIRCLE, DIAMOND, PLAINTEXT, POINT
    }

    private NodeShape currentNodeShape = NodeShape.ELLIPSE;
    private int subgraphs = 0;

    public DOTPrintStreamWithSubgraphs(OutputStream out) {
        super(out);
    }

    public NodeShape getCurrentNodeShape() {
        return currentNodeShape;
    }

    /** Sets the shape of the nodes written from now on. */
    public void changeNodeShape(NodeShape shape) {
        currentNodeShape = shape;
        println("  node [shape=" + shape.name().toLowerCase(Locale.ROOT) + "];");
    }

    /** Opens a cluster titled by the label. */
    public void beginSubgraph(String label) {
        println("subgraph cluster_" + subgraphs++ + " {");
        println("  label=\"" + escape(label) + "\";");
    }

    /** Closes the cluster opened last. */
    public void endSubgraph() {
        println("}");
    }
}
