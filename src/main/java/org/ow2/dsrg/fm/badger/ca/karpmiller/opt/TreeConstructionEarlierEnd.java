package org.ow2.dsrg.fm.badger.ca.karpmiller.opt;

import java.util.Collection;

import org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration;
import org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode;
import org.ow2.dsrg.fm.badger.ca.karpmiller.Context;
import org.ow2.dsrg.fm.badger.ca.karpmiller.TreeConstruction;

/**
 * Construction of a single Karp-Miller tree which ends a branch
 * as soon as its {@link Configuration} is covered by an already reached one,
 * as decided by {@link #isEndNode(org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode)}.
 *
 */
public class TreeConstructionEarlierEnd<NAME, VAL> extends TreeConstruction<NAME, VAL> {
   /**
    * Minimal cover of optimized traversal.
    */
   private Cover<Configuration<NAME, VAL>> coverOfReachedNodes;


   public TreeConstructionEarlierEnd(final Settings settings) {
      super(settings, null);
   }


   public TreeConstructionEarlierEnd(final Settings settings, final Collection<ConfigurationNode<NAME, VAL>> endNodesContainer) {
      super(settings, endNodesContainer);
   }


   /**
    * Initializes the minimal cover data-structures.
    *
    * @param ctx {@link Context} including the entry {@link Configuration}
    * @see #isEndNode(org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode)
    */
   @Override
   protected void init(final Context<NAME, VAL> ctx) {
      super.init(ctx);
      // A fresh cover for each tree, so nothing reached in an earlier construction can end
      // branches in this one.
      coverOfReachedNodes = new PartitionedMinimalCover<NAME, VAL>();
   }


   /**
    * Tests whether this node is an end node.
    * A node is an end node if its {@link Configuration} is covered by the minimal cover
    * of reached configurations; the covering configuration is then stored in the node.
    *
    * @param node {@link ConfigurationNode} to be tested
    * @return     {@code true} iff {@link Configuration} of {@code node} is covered by the minimal cover of reached configurations
    */
   @Override
   protected boolean isEndNode(final ConfigurationNode<NAME, VAL> node) {
      // This is not a pure test: it also adds the configuration to the cover when it is not
      // covered. It must run once per node; a second call would find the node's own configuration
      // and report it as an end node.
      final Configuration<NAME, VAL> c = coverOfReachedNodes.add(node.getConfiguration());
      if (c != null) {
         // Records which reached configuration ended this branch.
         node.setPreviousConfiguration(c);
      }
      return (c != null);
   }
}
