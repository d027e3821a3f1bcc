package org.ow2.dsrg.fm.badger.ca.karpmiller.impl;

import java.util.Iterator;

/**
 * This class provides an {@link Iterator} for a sequence of {@link Configuration}s of {@link ConfigurationNode}s.
 * {@link Iterable} allows retrieving a full sequence of predecessors with respect to our implementation of the predecessors trace
 * represented by a linked list of {@link ConfigurationNode}s.
 *
 */
public class ConfigurationsIterable<NAME, VAL> implements Iterable<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> {
   /**
    * {@link ConfigurationNode} bearing the {@link Configuration} predecessors.
    */
   private org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode<NAME, VAL> node;


   /**
    * {@link Iterator} implementation for the predecessors sequence {@link Iterable}.
    *
    */
   private class ConfigurationsIterator implements Iterator<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> {
      /**
       * Next node to be returned.
       */
      private org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode<NAME, VAL> node;


      /**
       * Creates a new {@code ConfigurationsIterator} with given {@code startingNode}.
       * @param startingNode   first {@link ConfigurationNode} to be returned
       */
      protected ConfigurationsIterator(final org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode<NAME, VAL> startingNode) {
         // A null starting node gives an empty sequence, which is what a root node's predecessors
         // are.
         node = startingNode;
      }


      /**
       * Returns if there is a next {@link Configuration} predecessor.
       *
       * @return  {@code true} if the iterator has more elements,
       *          {@code false} otherwise
       */
      public boolean hasNext() {
         // The chain ends at the node whose predecessor is null, that is, the root.
         return node != null;
      }


      /**
       * Returns the current predecessor {@link Configuration}
       * and re-loads the {@code node} field
       * to the next predecessor {@link ConfigurationNode}.
       *
       * @return   next {@link Configuration} predecessor to be accessed
       */
      public org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> next() {
         // Order runs from the nearest predecessor to the root. The chain is read at each step, so
         // nodes are never copied.
         final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> tmp = node.getConfiguration();
         node = node.getPredecessor();
         return tmp;
      }


      /**
       * This method is not supported. This is a read-only iterable.
       */
      public void remove() {
         throw new UnsupportedOperationException("Remove operation is not supported within predecessors iterable.");
      }
   };


   /**
    * Creates a new iterable over the configurations of {@code node} and its predecessors.
    *
    * @param node first {@link ConfigurationNode} of the sequence, may be {@code null}
    */
   public ConfigurationsIterable(final org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode<NAME, VAL> node) {
      this.node = node;
   }


   /**
    * Returns a new {@link Iterator} instance for a sequence of {@link ConfigurationNode}'s predecessors.
    *
    * @return {@code ConfigurationNodes}'s predecessors {@link Iterator}
    */
   public Iterator<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> iterator() {
      // Each call gives an independent iterator over the same chain, so the iterable can be walked
      // any number of times.
      return new ConfigurationsIterator(node);
   }
}
