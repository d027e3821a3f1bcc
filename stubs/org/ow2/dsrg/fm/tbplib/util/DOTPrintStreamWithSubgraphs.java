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
}
