package org.ow2.dsrg.fm.badger.ca.karpmiller.opt;

/**
 * It is a minimal {@link java.util.Collection}-like structure
 * containing all configurations from the tree traversal
 * in the way as defined by {@link MinimalClosure#add(Object)}
 * except that the covering relation is Karp-Miller's coverage.
 *
 */
public class MinimalCover<NAME, VAL> extends MinimalClosure<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>>
      implements Cover<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> {
   public MinimalCover() {
      super(new PartialOrder<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>>() {
         public boolean inOrder(
               final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> first,
               final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> second) {
            // Full coverage: the shared states must be equal and the counters must cover.
            return first.covers(second);
         }
      });
   }
}
