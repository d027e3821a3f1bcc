/*
 * Serializes Karp-Miller trees into Graphviz DOT or into XML built with DOM. The DOT output walks
 * a tree in pre-order and emits one node per tree node, labeled with its shared and local states
 * and filled when the configuration is an error. It also emits one edge from each parent id to its
 * child's id. The XML writers create a Document with prepareDocument, fill it with elements and
 * serialize it with flushXml, turning parser and transformer failures into IOException. The flat
 * format lists all nodes of a tree as siblings under one path element and keeps the hierarchy only
 * through parent attributes.
 */
package org.ow2.dsrg.fm.badger.ca.karpmiller.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration;
import org.ow2.dsrg.fm.badger.ca.karpmiller.Counter;
import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;
import org.ow2.dsrg.fm.tbplib.util.DOTPrintStream;
import org.ow2.dsrg.fm.tbplib.util.DOTPrintStreamWithSubgraphs;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KarpMillerTreeWriter {
  
  static public <N, V> void writeAsDot(OutputStream outputStream, KarpMillerTree<N, V> tree) {
    // writeAsDot creates this stream itself and calls DOTclose on it once the tree is written.
    DOTPrintStreamWithSubgraphs s = new DOTPrintStreamWithSubgraphs(outputStream);
    writeToDotStream(s, tree);
    s.DOTclose();
  }

  static public <N, V> void writeToDotStream(DOTPrintStreamWithSubgraphs s, KarpMillerTree<N, V> tree) {
    // The caller's node shape is saved and restored afterwards, so the box shape applies only to
    // this tree's nodes.
    DOTPrintStreamWithSubgraphs.NodeShape oldShape = s.getCurrentNodeShape();
    s.changeNodeShape(DOTPrintStreamWithSubgraphs.NodeShape.BOX);
    appendToDotStream(s, tree);
    s.changeNodeShape(oldShape);
  }
  
  static public <N, V> void writeToDotStream(DOTPrintStream s, KarpMillerTree<N, V> tree) {
    appendToDotStream(s, tree);
  }

  static private <N, V> void appendToDotStream(DOTPrintStream dotStream, KarpMillerTree<N, V> t) {
    for (KarpMillerTree<N,V>.Node n : t) {
      // The fill flag is saved and restored around each node, so error highlighting does not carry
      // over to later nodes or back to the caller.
      boolean tmp = dotStream.filled;
      if (n.getConfiguration().isError()) {
        dotStream.filled = true;
      }
      dotStream.node(n.getId(), nodeToDotNodeLabel(n));
      dotStream.filled = tmp;
      // Only the root has no parent, so a tree of n nodes yields n-1 edges.
      if (n.getParent() != null) {
        dotStream.edge(n.getParent().getId(), n.getId());
      }
    }
  }

  /**
   * The label is the shared state in braces, then one line per local state, e.g. "{s}\n3 &larr;
   * {l}\n". The "\\n" puts a literal backslash-n into the label, which DOT renders as a line
   * break. A null node or configuration gives an empty label.
   */
  static private <N, V> String nodeToDotNodeLabel(KarpMillerTree<N, V>.Node n) {
    StringBuilder sb = new StringBuilder();
    if (n != null) {
      final Configuration<N,V> c = n.getConfiguration();
      if (c != null) { 
        final GlobalState<N, V> s = c.getShared();
        if (s != null) { 
          sb.append("{").append(s.toString()).append("}");
        } else {
          sb.append("--- null shared state ---");
        }
        sb.append("\\n");
        // now locals:
        final Map<LocalState<N, V>, Counter> locals = c.getLocals(); 
        if (locals != null) {
          for (Map.Entry<LocalState<N, V>, Counter> e : locals.entrySet()) {
            LocalState<N, V> l = e.getKey();
            Counter lv = e.getValue();
            // A missing key or counter still gets its own line, so the label keeps exactly one
            // line per map entry.
            if (l != null && lv != null) {
              sb.append(lv.toString()).append(" &larr; ").append("{").append(l.toString()).append("}");
            } else {
              sb.append("--- null local state or counter value ---");
            }
            sb.append("\\n");
          }
        }
      }
    }
    return sb.toString();
  }

  static public <N, V> void writeAsXml(OutputStream s, KarpMillerTree<N, V> tree) throws IOException {
    Document d = prepareDocument();
    addTreeToXml(d, d, tree);
    flushXml(d, s);
  }

  static public <N, V> void writeAsFlatXml(OutputStream s, KarpMillerTree<N, V> tree) throws IOException {
    Document d = prepareDocument();
    addTreeToFlatXml(d, d, tree);
    flushXml(d, s);
  }

  static public <N, V> void writeAsXml(OutputStream s, Collection<KarpMillerTree<N, V>> forest) throws IOException {
    Document d = prepareDocument();

    // A single forest element wraps all trees because an XML document allows only one root
    // element.
    Element root = d.createElement("forest");
    d.appendChild(root);

    for (KarpMillerTree<N, V> t : forest) {
      addTreeToXml(d, root, t);
    }

    flushXml(d, s);
  }

  static public <N, V> void writeFlatAsXml(OutputStream s, Collection<KarpMillerTree<N, V>> forest) throws IOException {
    Document d = prepareDocument();

    Element root = d.createElement("paths");
    d.appendChild(root);

    for (KarpMillerTree<N, V> t : forest) {
      addTreeToFlatXml(d, root, t);
    }

    flushXml(d, s);
  }

  static private void flushXml(Document d, OutputStream s) throws IOException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      // The indent-amount property in the Xalan namespace sets two spaces per nesting level for
      // transformers that recognise it.
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      t.transform(new DOMSource(d), new StreamResult(s));
    } catch (TransformerException te) {
      // Transformer failures are rethrown as IOException, so the public writers declare only
      // IOException.
      throw new IOException("Unable to flush xml.", te);
    }
  }

  static private Document prepareDocument() throws IOException {
    try {
      DocumentBuilder xmlB = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      Document xmlDoc = xmlB.newDocument();
      // Marks the document as standalone for the XML declaration that flushXml writes.
      xmlDoc.setXmlStandalone(true);
      return xmlDoc;
    } catch (ParserConfigurationException pce) {
      throw new IOException("Can not convert to xml.", pce);
    }
  }

  static private <N, V> org.w3c.dom.Node addNodeToXml(Document d, org.w3c.dom.Node parent, KarpMillerTree<N, V>.Node treeNode) {
    Element nodeRoot = d.createElement("node");
    parent.appendChild(nodeRoot);

    // Ids are the ones the tree assigned, starting at 1 for the root.
    nodeRoot.setAttribute("id", Integer.toString(treeNode.getId()));

    // The root gets no parent attribute. Every other node refers to its parent's id, which is how
    // the flat format keeps the tree shape.
    if (treeNode.getParent() != null) {
      nodeRoot.setAttribute("parent", Integer.toString(treeNode.getParent().getId()));
    }

    Element conf = d.createElement("configuration");
    nodeRoot.appendChild(conf);
    // TODO: write the contents

    return nodeRoot;
  }

  static private <N, V> void addTreeToXml(Document d, org.w3c.dom.Node parent, KarpMillerTree<N, V> tree) {
  }

  static private <N, V> void addTreeToFlatXml(Document d, org.w3c.dom.Node parent, KarpMillerTree<N, V> tree) {
    // Each tree becomes one path element. With writeAsFlatXml that element is the document
    // element; with writeFlatAsXml it is a child of paths.
    Element treeRoot = d.createElement("path");
    parent.appendChild(treeRoot);

    // Pre-order iteration places a parent's node element before those of its children.
    for (KarpMillerTree<N,V>.Node n : tree) {
      addNodeToXml(d, treeRoot, n);
    }
  }
  
  static public <N, V> String pathAsString(KarpMillerTree<N, V> tree) {
    return "TODO: write path";
  }

}
