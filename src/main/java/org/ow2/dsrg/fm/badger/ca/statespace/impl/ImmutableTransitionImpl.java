/*
 * Holds one transition as a global state plus two collections of local states, the abandoned ones
 * and the taken ones, all fixed at construction. The constructor copies each non-empty input
 * collection into a new list and wraps it as unmodifiable. Null or empty input becomes the shared
 * empty list, so the getters never return null for either collection. Later changes to the
 * caller's collections do not show through. The global state is stored as given, including null.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.ow2.dsrg.fm.badger.ca.karpmiller.Transition;
import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;

public class ImmutableTransitionImpl<NAME, VAL> implements Transition<NAME, VAL>
{
    public ImmutableTransitionImpl(Collection<LocalState<NAME, VAL>> abandonedLocalStates,
                                   GlobalState<NAME, VAL> globalState,
                                   Collection<LocalState<NAME, VAL>> takenLocalStates)
    {
        this.globalState = globalState;
        // Null and empty are treated alike, so an empty collection from the caller is never kept
        // by reference.
        if(abandonedLocalStates == null || abandonedLocalStates.isEmpty())
        {
            this.abandonedLocalStates = Collections.emptyList();
        }
        else
        {
            // The copy is taken before wrapping; wrapping the argument alone would let the caller
            // still change this transition.
            this.abandonedLocalStates = Collections.unmodifiableList(new ArrayList<LocalState<NAME, VAL>>
                (abandonedLocalStates));
        }
        if(takenLocalStates == null || takenLocalStates.isEmpty())
        {
            this.takenLocalStates = Collections.emptyList();
        }
        else
        {
            this.takenLocalStates = Collections.unmodifiableList(new ArrayList<LocalState<NAME, VAL>>(takenLocalStates));
        }
    }

    // -----------------------------------------------------------------
    // implementation of org.ow2.dsrg.fm.badger.ca.karpmiller.Transition interface:

    public Collection<LocalState<NAME, VAL>> getAbandonedLocalStates()
    {
        return abandonedLocalStates;
    }

    public GlobalState<NAME, VAL> getGlobalState()
    {
        return globalState;
    }

    public Collection<LocalState<NAME, VAL>> getTakenLocalStates()
    {
        return takenLocalStates;
    }

    private GlobalState<NAME, VAL> globalState;
    private Collection<LocalState<NAME, VAL>> abandonedLocalStates;
    private Collection<LocalState<NAME, VAL>> takenLocalStates;
}
