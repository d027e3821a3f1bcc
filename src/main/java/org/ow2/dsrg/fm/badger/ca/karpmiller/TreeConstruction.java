/*
 * Builds a coverability tree from a Context by exploring nodes kept in a deque and collecting the
 * nodes whose configuration hits an error. constructTree seeds the deque with the initial
 * configuration. For each node it removes, it asks ctx.execute for the transitions of every local
 * state, applies each one, runs omega over the new node's ancestors, and then either records the
 * result as an error node or queues it. A node that queues no successor goes to the optional
 * end-node container. The settings choose depth-first or breadth-first order, an optional depth
 * limit, and whether to return at the first error.
 */
package org.ow2.dsrg.fm.badger.ca.karpmiller;

import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;

import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;

public class TreeConstruction<NAME,VAL> {
    
    public enum SearchStrategy {DepthFirst, BreadthFirst};
    public enum StopStrategy {StopOnError, DoNotStop};
    public static class Settings {
        public static int DEPTH_UNLIMITED = 0; // the number is also stored in the field `depthLimit'
        public SearchStrategy searchStrategy;
        public StopStrategy stopStrategy;
        public int depthLimit;
        public Settings(SearchStrategy searchStrategy, StopStrategy stopStrategy, int depthLimit) {
            this.searchStrategy = searchStrategy;
            this.stopStrategy = stopStrategy;
            // Any non-positive limit, such as -3, is stored as DEPTH_UNLIMITED, which is 0.
            this.depthLimit = (depthLimit > 0) ? depthLimit : DEPTH_UNLIMITED;
        }
        public Settings() {
            this(SearchStrategy.DepthFirst, StopStrategy.DoNotStop, DEPTH_UNLIMITED);
        }
    }
    
    protected Settings settings;
    /**
     * Optional and supplied by the caller; when it is null, end nodes are not recorded and
     * getEndNodes returns null.
     */
    protected Collection<ConfigurationNode<NAME,VAL>> endNodesContainer;
    /**
     * constructTree always removes from the front, so addUnexplored inserting at the front makes
     * this a stack and inserting at the back makes it a queue.
     */
    protected Deque<ConfigurationNode<NAME,VAL>> unexploredNodes;
    protected Collection<ConfigurationNode<NAME,VAL>> errorNodes;

    public TreeConstruction(Settings settings) {
        this(settings, null);
    }
    public TreeConstruction(Settings settings, Collection<ConfigurationNode<NAME,VAL>> endNodesContainer) {
        this.settings = settings;
        this.endNodesContainer = endNodesContainer;
    }

    protected void init(Context<NAME,VAL> ctx) {
        // init creates a new deque and a new error list each time, so constructTree can run again
        // on the same instance, but the end-node container is never cleared between runs.
        this.unexploredNodes = new LinkedList<ConfigurationNode<NAME,VAL>>();
        this.unexploredNodes.add(new org.ow2.dsrg.fm.badger.ca.karpmiller.impl.ConfigurationNode<NAME,VAL>(ctx.getInitialConfiguration()));
        this.errorNodes = new LinkedList<ConfigurationNode<NAME,VAL>>();
    }
    protected boolean isEndNode(ConfigurationNode<NAME,VAL> node) {
        // A branch ends when the node is deeper than a set limit or when containsPredecessor
        // reports the node's own configuration among its ancestors; with a limit of 5, a node at
        // depth 6 stops.
        return (
            (settings.depthLimit != Settings.DEPTH_UNLIMITED && node.depth() > settings.depthLimit) ||
            (node.containsPredecessor(node.getConfiguration()))
        );
    }
    protected void addUnexplored(ConfigurationNode<NAME,VAL> node) {
        if (settings.searchStrategy == SearchStrategy.DepthFirst) {
            unexploredNodes.addFirst(node); // depth-first
        } else {
            unexploredNodes.addLast(node); // breadth-first 
        }
    }
    protected void registerEndNode(ConfigurationNode<NAME,VAL> node) {
        if (endNodesContainer != null) {
            endNodesContainer.add(node);
        }
    }
    protected void addErrorNode(ConfigurationNode<NAME,VAL> node) {
        errorNodes.add(node);
    }
    protected boolean doStopConstructionDueToErrorNode(ConfigurationNode<NAME,VAL> node) {
        // The node argument is not consulted; only the stop strategy decides.
        return (settings.stopStrategy == StopStrategy.StopOnError);
    }
    protected Collection<ConfigurationNode<NAME,VAL>> getResultNodes() {
        // The error list is handed to the caller and the field is cleared, so a later call without
        // init would return null.
        Collection<ConfigurationNode<NAME,VAL>> tmp = errorNodes;
        errorNodes = null;
        return tmp;
    }

    public Collection<ConfigurationNode<NAME,VAL>> getEndNodes() {
        return endNodesContainer;
    }
    public Collection<ConfigurationNode<NAME,VAL>> constructTree(Context<NAME,VAL> ctx) {
        init(ctx);
        while (! unexploredNodes.isEmpty()) {
            ConfigurationNode<NAME,VAL> cNode = unexploredNodes.removeFirst();
            // Stays false when the node is an end node, has no transitions, or all of its
            // successors are null or errors, and such nodes are then registered as end nodes.
            boolean anyNewUnexploredTransition = false;
            // The do-while(false) wrapper lets break skip expansion of an end node while still
            // reaching the end-node registration below.
            do {
                if (isEndNode(cNode)) {
                    break;
                }
                Configuration<NAME,VAL> c = cNode.getConfiguration();
                for (LocalState<NAME,VAL> l : c.getLocals().keySet()) {
                    Collection<Transition<NAME,VAL>> transitions = ctx.execute(c.getShared(), l);
                    for (Transition<NAME,VAL> t : transitions) {
                        Configuration<NAME,VAL> nextC = c.transform(t);
                        // A null result from transform adds no successor for this transition.
                        if (nextC != null) {
                            ConfigurationNode<NAME,VAL> nextCNode = new org.ow2.dsrg.fm.badger.ca.karpmiller.impl.ConfigurationNode<NAME,VAL>(nextC, cNode);
                            // omega runs over the new node's ancestors, the parent first, before
                            // the error test, so hitsError sees the accelerated counters.
                            nextC.omega(nextCNode.getAllPredecessors());
                            if (ctx.hitsError(nextC)) {
                                nextC.setError();
                                addErrorNode(nextCNode);
                                // With StopOnError, the error nodes found so far are returned at
                                // once, the remaining unexplored nodes are dropped, and the
                                // current node is not registered as an end node.
                                if (doStopConstructionDueToErrorNode(nextCNode)) {
                                    return getResultNodes();
                                }
                            } else {
                                // Only non-error successors are queued, so error nodes are never
                                // expanded further.
                                addUnexplored(nextCNode);
                                anyNewUnexploredTransition = true;
                            }
                        } // (nextC != null)
                    } // for t: transitions
                } // for l: c.getLocals()
            } while (false);
            if (! anyNewUnexploredTransition) {
                registerEndNode(cNode);
            }
        }
        // Reached when the deque is empty; under DoNotStop this returns every error node the
        // search found.
        return getResultNodes();
    }// end constructTree()
}// end class TreeConstruction
