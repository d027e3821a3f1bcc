package org.ow2.dsrg.fm.badger.ca.karpmiller.opt;

import java.util.HashMap;
import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;

/**
 * This class represents a cover, that is a subset of a set of {@link org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration}s such that
 * all other {@link org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration}s
 * are locally covered by at least one of the {@code Configuration}s from the cover (subset).
 * The configurations are partitioned by their shared state, each partition
 * being a {@link MinimalClosure} with respect to the local coverage relation.
 *
 */
public class PartitionedMinimalCover<NAME, VAL> implements Cover<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> {
   /**
    * Only local coverage is needed here, because each partition holds a single shared state; this
    * gives the same result as covers.
    */
   private PartialOrder<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> coversLocallyRelation;
   /**
    * The keys depend on the equals and hashCode of GlobalState. Configurations with different
    * shared states are never compared.
    */
   private Map<GlobalState<NAME, VAL>, Cover<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>>> partitions =
         new HashMap<GlobalState<NAME, VAL>,
         Cover<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>>>();


   public PartitionedMinimalCover() {
      this.coversLocallyRelation = new PartialOrder<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>>() {
         public boolean inOrder(
               final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> first,
               final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> second) {
            return first.coversLocally(second);
         }
      };
   }


   /**
    * Adds an element to the partition of its shared state. If an
    * element {@code k} locally covering {@code e}
    * exists there it is returned, that is the cover is not modified.
    *
    * @param e element to be added
    * @return  the covering element {@code k} if {@code e} was not added, {@code null} otherwise
    */
   public org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> add(final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> e) {
      Cover<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> partition = partitions.get(e.getShared());
      if (partition == null) {
         // Partitions are created lazily, so the first configuration seen for a shared state is
         // always added and null is returned.
         partition = new MinimalClosure<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>>(coversLocallyRelation);
         partitions.put(e.getShared(), partition);
      }
      // Covered elements in the same partition are evicted, as MinimalClosure.add describes.
      return partition.add(e);
   }
}
