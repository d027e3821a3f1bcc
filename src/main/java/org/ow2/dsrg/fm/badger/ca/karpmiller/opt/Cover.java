package org.ow2.dsrg.fm.badger.ca.karpmiller.opt;

/**
 * This interface represents a {@link java.util.Collection}-like structure
 * adjusted for elements eviction.
 *
 */
public interface Cover<E> {
   /**
    * Adds an element to the cover. If an
    * element {@code k} covering {@code e}
    * exists it is returned instead, that is the cover is not extended by {@code e}.
    *
    * @param e element to be added
    * @return  the covering element {@code k} if {@code e} was not added, {@code null} otherwise
    */
   E add(E e);
}
