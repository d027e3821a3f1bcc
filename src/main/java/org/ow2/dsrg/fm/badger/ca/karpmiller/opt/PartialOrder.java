package org.ow2.dsrg.fm.badger.ca.karpmiller.opt;

/**
 * Provides the interface for a partial order relation.
 *
 */
public interface PartialOrder<E> {
   /**
    * Returns {@code true} if {@code first} is in order with {@code second}.
    *
    * @param first   first element
    * @param second  second element
    * @return        {@code true} in case {@code first} and {@code second} are in the relation,
    *                {@code false} otherwise
    */
   boolean inOrder(E first, E second);
}
