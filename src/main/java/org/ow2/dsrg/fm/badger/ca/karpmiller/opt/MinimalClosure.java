package org.ow2.dsrg.fm.badger.ca.karpmiller.opt;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class implements a set containing a minimal (with respect to size - cardinality) cover of a structure given by a partial order.
 * The partial order relation is given through {@link PartialOrder}.
 *
 */
public class MinimalClosure<E> implements Cover<E> {
   /**
    * Set of covering elements for the partial order {@code relation}.
    */
   protected Collection<E> elements;
   /**
    * A partial order defining an order relation between elements.
    */
   private PartialOrder<E> relation;


   /**
    * Defines a new Minimal Closure for a given partial order {@code relation}.
    *
    * @param relation partial order relation
    */
   public MinimalClosure(final PartialOrder<E> relation) {
      this.relation = relation;
      elements = new LinkedList<E>();
   }


   /**
    * A method for refresh-inclusion of elements to the collection implementing a Minimal Closure of a partial order.
    *
    * @param e element to be added
    */
   protected void addElementToClosure(final E e) {
      // Hook for subclasses; add calls it only once no stored element covers e.
      elements.add(e);
   }


   /**
    * Adds an element to the cover. If an
    * element {@code k} satisfying {@code k} {@code partialOrder} {@code e}
    * exists it is returned, that is the cover is not modified.
    * Elements {@code c} satisfying {@code e} {@code partialOrder} {@code c} are evicted.
    *
    * @param e element to be added
    * @return  {@code k} satisfying {@code k} {@code partialOrder} {@code e}
    *          in case the addition is not performed, {@code null} otherwise
    */
   public E add(final E e) {
      boolean cCovers = false;
      E c;
      for (final Iterator<E> it = elements.iterator(); it.hasNext();) {
         c = it.next();

         // inOrder(e, c) means e covers c.
         if (relation.inOrder(e, c)) {
            // New element e is in relation with c
            cCovers = true;

            // When the two cover each other, the stored element is kept and returned, and e is not
            // added.
            if (relation.inOrder(c, e)) {
               // They are equal under partial order
               return c;
            } else {
               // Remove the element because e supersedes it
               it.remove();
            }
         }

         // Reached only while e has covered nothing yet. Once e has covered an element, the
         // remaining ones are only checked for eviction by e.
         if (!cCovers && relation.inOrder(c, e)) {
            return c;
         }
      }
      // Reached also when the closure is empty, so the first element is always added and null is
      // returned.
      addElementToClosure(e);
      return null;
   }
}
