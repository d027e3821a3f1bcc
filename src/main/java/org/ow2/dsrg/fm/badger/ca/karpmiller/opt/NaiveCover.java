package org.ow2.dsrg.fm.badger.ca.karpmiller.opt;

import java.util.HashSet;
import java.util.Set;

import org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration;

/**
 * This class is a simple {@link Cover} implementation
 * based on a {@link HashSet}.
 *
 */
public class NaiveCover<NAME, VAL> implements Cover<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> {
   /**
    * Set of {@link Configuration}s.
    */
   private Set<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> cs =
         new HashSet<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>>();


   /**
    * Adds an element to the cover. If an equal
    * element is already present, the cover is not modified.
    *
    * @param e element to be added
    * @return  {@code e} in case it was already present, {@code null} otherwise
    */
   public org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> add(
         final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> e) {
      org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> x = null;
      // Relies on the equals and hashCode of the configurations; a configuration that is only
      // covered, not equal, is still added.
      if (!cs.add(e)) {
         // Returns the argument itself, not the equal element already stored.
         x = e;
      }
      return x;
   }
}
