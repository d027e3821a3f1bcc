/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Writes a Graphviz digraph: the header on construction, then nodes and edges, and "}" on DOTclose. */
public class DOTPrintStream extends PrintStream {

    /** When set, nodes written next are drawn filled. */
    public boolean filled;

    public DOTPrintStream(OutputStream out) {
        super(out, false, StandardCharsets.UTF_8);
        println("digraph G {");
    }

    /** Writes node n{id} with the label; quotes are escaped, DOT escapes such as backslash-n are kept. */
    public void node(int id, String label) {
        println("  n" + id + " [label=\"" + escape(label) + "\"" + (filled ? ", style=filled" : "") + "];");
    }

    /** Writes the edge n{fromId} -> n{toId}. */
    public void edge(int fromId, int toId) {
        println("  n" + fromId + " -> n" + toId + ";");
    }

    /** Writes the edge n{fromId} -> n{toId} with the label. */
    public void edge(int fromId, int toId, String label) {
        println("  n" + fromId + " -> n" + toId + " [label=\"" + escape(label) + "\"];");
    }

    /** Writes the closing brace, then flushes and closes the stream. */
    public void DOTclose() {
        println("}");
        close();
    }

    /** Escapes a label for a quoted DOT string. */
    protected static String escape(String label) {
        if (label == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < label.length(); i++) {
            char c = label.charAt(i);
            if (c == '"') {
                b.append("\\\"");
            } else if (c == '\\') {
                boolean escapeSeq = i + 1 < label.length() && Character.isLetter(label.charAt(i + 1));
                b.append(escapeSeq ? "\\" : "\\\\");
            } else if (c == '\n') {
                b.append("\\n");
            } else if (c != '\r') {
                b.append(c);
            }
        }
        return b.toString();
    }
}
