package org.ow2.dsrg.fm.badger.ca.karpmiller.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.karpmiller.Counter;
import org.ow2.dsrg.fm.badger.ca.karpmiller.Transition;
import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;

/**
 * Default implementation of the {@link org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration}.
 *
 */
public class Configuration<NAME, VAL> implements org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> {
   /**
    * Shared state.
    */
   private GlobalState<NAME, VAL> shared;
   /**
    * Local states - counters map.
    */
   private Map<LocalState<NAME, VAL>, Counter> locals;
   /**
    * Error state flag.
    */
   private boolean isError;


   /**
    * Creates a new Configuration with
    * shared global state {@code shared} and local states counters {@code locals}.
    * @param shared   shared global state
    * @param locals   local states - counter map
    */
   public Configuration(final GlobalState<NAME, VAL> shared, final Map<LocalState<NAME, VAL>, Counter> locals) {
      // Both arguments are only checked with assertions enabled; the counter map is copied, but
      // the Counter objects in it stay shared with the caller's map.
      assert ((shared != null) && (locals != null));
      this.shared  = shared;
      // A fresh HashMap, so later puts or removals in the caller's map do not reach this
      // configuration.
      this.locals  = new HashMap<LocalState<NAME, VAL>, Counter>(locals);
      // Successors built by transform also start with the flag cleared; setError is never carried
      // over.
      this.isError = false;
   }


   /**
    * Returns the shared global state.
    *
    * @return  {@code GlobalState} instance
    */
   public GlobalState<NAME, VAL> getShared() {
      return shared;
   }


   /**
    * Returns the local states counters.
    *
    * @return  {@code Map<LocalState, Counter>} instance
    */
   public Map<LocalState<NAME, VAL>, Counter> getLocals() {
      // Read-only view over the live map, so callers see later changes made by omega.
      return Collections.unmodifiableMap(locals);
   }


   /**
    * For each of the {@code predecessors} covered by {@code this}
    * with respect to {@link #covers(org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration)},
    * every {@link Counter} of {@code this} which is missing in the predecessor
    * or greater than the predecessor's one is set to omega.
    *
    * @param predecessors predecessor configurations
    */
   public void omega(final Iterable<org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL>> predecessors) {
      // Every covered predecessor is checked, not just the nearest one. Example: this {a:3, b:1},
      // covered predecessor {a:1, b:1} gives {a:omega, b:1}.
      for (final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> p : predecessors) {
         if (covers(p)) {
            for (final Map.Entry<LocalState<NAME, VAL>, Counter> localEntry : locals.entrySet()) {
               final Counter predCounter = p.getLocals().get(localEntry.getKey());
               final Counter myCounter = localEntry.getValue();

               if ((predCounter == null) || (predCounter.compareTo(myCounter) < 0)) {
                  // Changes the Counter in place, so anything still sharing this Counter object
                  // sees omega too.
                  localEntry.getValue().setOmega();
               }
            }
         }
      }
   }


   /**
    * Determines if this {@code Configuration} covers {@code that} {@code Configuration}
    * with respect to the coverage relation.
    * The coverage relation is defined by the shared
    * global ({@code shared}) state and local ({@code locals}) states,
    * that is the set of actual local state counters.
    * {@code this} configuration covers {@code that} configuration if they have equal global states
    * and if {@code this}'s counters are equal or higher with respect to {@code that}'s.
    *
    * @param that configuration to be compared with
    * @return  {@code true} in case of this covering {@code that}, {@code false} otherwise
    * @see #coversLocally(org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration)
    */
   public boolean covers(final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> that) {
      // Both checks are needed: equal local counters under different shared states never count as
      // coverage.
      return (shared.equals(that.getShared()) && coversLocally(that));
   }


   /**
    * Determines if this {@code Configuration} covers {@code that} {@code Configuration}
    * only with respect to local states, that is each of {@code that}'s counters
    * has an equal or higher counter in {@code this}.
    *
    * @param that configuration to be compared with
    * @return  {@code true} in case of this covering {@code that} with respect to local states,
    *          {@code false} otherwise
    * @see #covers(org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration)
    */
   public boolean coversLocally(final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> that) {
      // A missing or null map is treated as not covered rather than as empty.
      if ((that == null) || (that.getLocals() == null)) {
         return false;
      } else {
         // Iterate through list of that entity's local states
         for (final Map.Entry<LocalState<NAME, VAL>, Counter> thatEntry : that.getLocals().entrySet()) {
            // Null counters in that are skipped. Local states present only in this do not block
            // coverage, and an empty that is always covered.
            if (thatEntry.getValue() != null) {
               final Counter thisCounter = locals.get(thatEntry.getKey());
               if ((thisCounter == null) || (thisCounter.compareTo(thatEntry.getValue()) < 0)) {
                  return false;
               }
            }
         }
         return true;
      }
   }


   /**
    * Returns an accessible {@code Configuration} resulting by applying
    * the transition {@code t} on {@code this} {@code Configuration} instance.
    * @param t   transition to be applied
    * @return    the successor {@code Configuration}, {@code null} if an abandoned local state
    *            of {@code t} has no counter
    */
   public org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<NAME, VAL> transform(final Transition<NAME, VAL> t) {
      // Clone the local states counters
      final Map<LocalState<NAME, VAL>, Counter> newMapping = new HashMap<LocalState<NAME, VAL>, Counter>();
      // Counters are cloned because decrement and increment below change them in place; without
      // this the source configuration would change too.
      for (final Map.Entry<LocalState<NAME, VAL>, Counter> e : locals.entrySet()) {
         newMapping.put(e.getKey(), e.getValue().clone());
      }

      // Derive new local state counters using transition
      for (final LocalState<NAME, VAL> l : t.getAbandonedLocalStates()) {
         // All abandoned states are handled before any taken state. A state is abandoned only if
         // the source already holds it, even when the same transition also takes it.
         final Counter c = newMapping.get(l);
         if (c == null) {
            // Null means the transition cannot fire from this configuration. A state listed twice
            // but held only once also ends here, because its entry is gone on the second pass.
            return null;
         } else if (!c.isOmega() && (c.getIntValue() <= 1)) {
            // A counter that would drop to zero is removed, so the map never holds zero counters.
            // Example: {a:1} abandoning a leaves {}.
            newMapping.remove(l);
         } else {
            // Example: {a:2} abandoning a leaves {a:1}.
            c.decrement();
         }
      }

      for (final LocalState<NAME, VAL> takenState : t.getTakenLocalStates()) {
         final Counter counter = newMapping.get(takenState);
         if (counter == null) {
            // A state not yet held starts at 1. Example: {} taking b gives {b:1}.
            newMapping.put(takenState, new Counter(1));
         } else {
            counter.increment();
         }
      }

      // The shared state comes entirely from the transition, and the source's error flag is not
      // copied.
      return new Configuration<NAME, VAL>(t.getGlobalState(), newMapping);
   }


   /**
    * Sets {@code isError} flag.
    */
   public void setError() {
      this.isError = true;
   }


   /**
    * Returns whether this {@code Configuration} is an error state.
    *
    * @return   is this {@code Configuration} an error state?
    */
   public boolean isError() {
      return isError;
   }


   @Override
   public boolean equals(final Object o) {
      // Any implementation of the interface can be equal to this one; the check uses only the
      // shared state and the counters, never the error flag.
      if (o instanceof org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<?, ?>) {
         return equals((org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<?, ?>) o);
      } else {
         return false;
      }
   }


   public <N, V> boolean equals(final org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration<N, V> c) {
      if (c == null) {
         return false;
      } else if (this == c) {
         return true;
      } else {
         final Map<LocalState<N, V>, Counter> thatLocals = c.getLocals();
         // A missing map counts as size 0, so it equals an empty local map.
         final int thatLocalsSize = (thatLocals == null) ? 0 : thatLocals.size();

         // For two elems to be equal, both entities need
         // to be of equal size and both their shared and local
         // states need to be identical
         if (this.shared.equals(c.getShared()) && (this.locals.size() == thatLocalsSize)) {

            if (thatLocalsSize == 0) {
               return true;
            }

            // Sizes are already equal, so finding every key of this in that, with an equal
            // counter, proves the two maps are equal.
            for (final Map.Entry<LocalState<NAME, VAL>, Counter> e : locals.entrySet()) {
               final Counter thatCounter = thatLocals.get(e.getKey());

               if ((thatCounter == null) || !thatCounter.equals(e.getValue())) {
                  return false;
               }
            }

            return true;

         } else {
            return false;
         }
      }
   }


   @Override
   public int hashCode() {
      // Uses only the map size, which equal configurations always share. This keeps it consistent
      // with equals, which ignores the error flag, while counters are changed in place.
      return (locals != null) ? locals.size() : 0;
   }
}
