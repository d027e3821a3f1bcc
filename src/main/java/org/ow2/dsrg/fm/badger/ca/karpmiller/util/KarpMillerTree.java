/*
 * Merges the predecessor chains of configuration nodes into a forest of prefix trees and walks
 * each tree depth-first. build turns each ConfigurationNode into a root-to-node list of
 * configurations and reuses the tree whose root configuration equals the head of that list. It
 * then descends through children with equal configurations and adds new nodes only where the list
 * diverges. Each tree numbers its nodes from 1 upwards with its own counter, so ids are unique
 * within a tree but repeat across trees, and iteration yields nodes in pre-order from a stack of
 * child iterators.
 */
package org.ow2.dsrg.fm.badger.ca.karpmiller.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration;
import org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode;

public class KarpMillerTree<NAME, VAL> implements Iterable<KarpMillerTree<NAME, VAL>.Node> {

  public class NodeIterator implements Iterator<Node> {
    /**
     * Stack of sibling iterators, innermost first. When the stack is non-empty its first iterator
     * still has an element, so hasNext only has to test for emptiness.
     */
    private LinkedList<Iterator<Node>> stack = new LinkedList<Iterator<Node>>();

    /**
     * With a null root the iterator is empty from the start.
     */
    public NodeIterator() {
      this(null);
    }
    
    public NodeIterator(Node root) {
      if (root != null) {
        List<Node> l = Collections.singletonList(root);
        stack.addFirst(l.iterator());
      }
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
      return !stack.isEmpty();
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public Node next() {
      if (!stack.isEmpty()) {
        Iterator<Node> top = stack.getFirst();
        assert top.hasNext();
        Node result = top.next();
        // A node with children pushes their iterator so they come next, which gives pre-order. The
        // parent's iterator stays below it, even if exhausted, and is popped later.
        if (!result.getChildren().isEmpty()) {
          stack.addFirst(result.getChildren().iterator());
        } else {
          // After a leaf, every exhausted iterator is dropped so the top again has a next element.
          // When all are exhausted the stack ends empty and hasNext turns false.
          while (!stack.isEmpty() && !stack.getFirst().hasNext()) {
            stack.removeFirst();
          }
        }
        return result;
      } else {
        // Past the end this returns null rather than throwing.
        return null;
      }
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    public void remove() {
      throw new UnsupportedOperationException();
    }
    
  }
  
  public class Node {

    private Configuration<NAME, VAL> configuration;
    private List<Node> children;
    private Node parent;
    private int id;

    public Node(int id, Configuration<NAME, VAL> configuration,
        Node parent) {
      this.id = id;
      this.configuration = configuration;
      this.parent = parent;
      this.children = new LinkedList<Node>();
    }

    private void addChild(Node node) {
      children.add(node);
    }

    public Collection<Node> getChildren() {
      // This is a read-only view. Children are added only through the tree's addNode, which also
      // assigns the id.
      return Collections.unmodifiableList(children);
    }

    public Node getParent() {
      return parent;
    }

    public Configuration<NAME, VAL> getConfiguration() {
      return configuration;
    }
    
    public int getId() {
      return id;
    }
  }

  public static <NAME, VAL> Collection<KarpMillerTree<NAME, VAL>> build(
      Collection<ConfigurationNode<NAME, VAL>> cNodes) {
    LinkedList<KarpMillerTree<NAME, VAL>> trees = new LinkedList<KarpMillerTree<NAME, VAL>>();

    for (ConfigurationNode<NAME, VAL> node : cNodes) {
      LinkedList<Configuration<NAME, VAL>> path = new LinkedList<Configuration<NAME, VAL>>();
      path.add(node.getConfiguration());
      // Each predecessor is pushed to the front. For predecessors returned as [p1, p2] the path
      // becomes [p2, p1, own configuration], so the last one returned becomes the tree root.
      for (Configuration<NAME, VAL> conf : node.getAllPredecessors()) {
        path.addFirst(conf);
      }

      Configuration<NAME, VAL> firstConf = path.removeFirst();
      KarpMillerTree<NAME, VAL> tree = null;

      // find existing tree that contains common root
      for (KarpMillerTree<NAME, VAL> treeIx : trees) {
        // Roots are compared with equals, so configurations with equal content share one tree.
        if (treeIx.root.getConfiguration().equals(firstConf)) {
          tree = treeIx;
          break;
        }
      }

      // ... or create a new tree when necessary 
      if (tree == null) {
        tree = new KarpMillerTree<NAME, VAL>(firstConf);
        trees.add(tree);
      }

      // now let's walk along the tree
      // and add all the nodes in the path
      KarpMillerTree<NAME, VAL>.Node treeNode = tree.root;
      while (!path.isEmpty()) {
        firstConf = path.removeFirst();
        KarpMillerTree<NAME, VAL>.Node nextTreeNode = null;
        for (KarpMillerTree<NAME, VAL>.Node tmpTreeNode : treeNode.getChildren()) {
          if (tmpTreeNode.getConfiguration().equals(firstConf)) {
            nextTreeNode = tmpTreeNode;
            break;
          }
        }

        // Once no child matches, every later step also finds none, because the new node starts
        // with no children. The rest of the path is therefore appended as a straight chain.
        if (nextTreeNode == null) {
          // next tree node not found -> add the rest as a single path
          nextTreeNode = tree.addNode(firstConf, treeNode);
        }
        treeNode = nextTreeNode;
      }
    }

    return trees;
  }

  private Node root;
  /**
   * This is the next id to hand out. The root takes 1 and each addNode takes the following value.
   */
  private int lastId = 1;
  
  private KarpMillerTree(Configuration<NAME, VAL> c) {
    root = new Node(lastId++, c, null);
  }

  private Node addNode(Configuration<NAME, VAL> c, Node parentNode) {
    Node tmp = new Node(lastId++, c, parentNode);
    parentNode.addChild(tmp);
    return tmp;
  }

  public Iterator<KarpMillerTree<NAME, VAL>.Node> iterator() {
    return new NodeIterator(root);
  }
}
