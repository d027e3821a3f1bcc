package org.ow2.dsrg.fm.badger.ca.karpmiller.impl;

/**
 * Default implementation of the {@link org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode}.
 *
 */
public class ConfigurationNode<NAME, VAL> implements org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode<NAME, VAL> {
   /**
    * {@link Configuration} contained in this {@code ConfigurationNode}.
    */
   private org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> configuration;
   /**
    * Predecessor {@code ConfigurationNode} with respect to which this {@code ConfigurationNode} was created.
    */
   private org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode<NAME, VAL> predecessor;
   /**
    * {@link Iterable} structure of the predecessors.
    */
   private Iterable<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> predecessorsIterable;
   /**
    * Depth of this tree node.
    */
   private int depth;
   /**
    * Previously explored configuration set for this node.
    */
   private org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> previouslyExploredConfiguration;


   /**
    * Creates a new {@code ConfigurationNode} for {@link Configuration} and its {@code predecessor}.
    *
    * @param entity          entity to be contained in this node
    * @param predecessor     predecessor of a node with respect to which was this node created.
    *            Can be {@code null} in case of the entry point.
    */
   public ConfigurationNode(final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> entity,
         final org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode<NAME, VAL> predecessor) {
      this.configuration = entity;
      this.predecessor = predecessor;
      // Iteration starts at the predecessor, so the node's own configuration is not among its
      // predecessors.
      predecessorsIterable = new ConfigurationsIterable<NAME, VAL>(this.predecessor);

      assert (this.configuration != null);
      // The root has depth 0, and each node is one deeper than its predecessor.
      depth = (this.predecessor == null) ? 0 : (this.predecessor.depth() + 1);

      previouslyExploredConfiguration = null;
   }


   /**
    * Creates a new {@code ConfigurationNode} for {@link Configuration}.
    *
    * @param entity          entity to be contained in this node
    */
   public ConfigurationNode(final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> entity) {
      this(entity, null);
   }


   public org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> getConfiguration() {
      return configuration;
   }


   public org.ow2.dsrg.fm.badger.ca.karpmiller.ConfigurationNode<NAME, VAL> getPredecessor() {
      return predecessor;
   }


   /**
    * A linear walk up to the root that uses the predecessors' equals, not coverage; null is never
    * found.
    */
   public boolean containsPredecessor(final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> c) {
      if (c != null) {
         for (final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> p : predecessorsIterable) {
            if (c.equals(p)) {
               return true;
            }
         }
      }
      return false;
   }


   /**
    * The same iterable is returned on every call. Each iterator walks from the predecessor to the
    * root.
    */
   public Iterable<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> getAllPredecessors() {
      return predecessorsIterable;
   }


   public int depth() {
      return depth;
   }


   /**
    * Set by TreeConstructionEarlierEnd to the reached configuration that covers this one; null
    * until then.
    */
   public void setPreviousConfiguration(final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> c) {
      previouslyExploredConfiguration = c;
   }


   public org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> getPreviousConfiguration() {
      return previouslyExploredConfiguration;
   }
}
