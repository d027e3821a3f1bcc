/*
 * Adapts the state-space types to the karpmiller Context. The constructor builds one initial
 * configuration from a shared state and a map of local states to counters. execute passes one
 * global and local state pair to the explorer to obtain transitions. hitsError checks a
 * configuration's local states against the repository's invalid program counter and its
 * per-location counter limits.
 */
package org.ow2.dsrg.fm.badger.ca.statespace;

import java.util.Collection;
import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.karpmiller.Configuration;
import org.ow2.dsrg.fm.badger.ca.karpmiller.Context;
import org.ow2.dsrg.fm.badger.ca.karpmiller.Counter;
import org.ow2.dsrg.fm.badger.ca.karpmiller.Transition;

public class ContextAdapter<NAME, VAL> implements Context<NAME, VAL> {

    private Configuration<NAME, VAL> initial;
    private StateSpaceExplorer<NAME, VAL> explorer;
    private LTSARepository<?, ?, NAME, VAL> repository;

    /**
     * Constructs an adapter for a program context.
     * @param repository the LTSA repository
     * @param explorer the state space explorer
     * @param sharedState the initial shared state
     * @param locals the initial local states
     */
    public ContextAdapter(LTSARepository<?, ?, NAME, VAL> repository,
                          StateSpaceExplorer<NAME, VAL> explorer,
                          GlobalState<NAME, VAL> sharedState,
                          Map<LocalState<NAME, VAL>, Counter> locals) {
        // These checks run only when assertions are enabled; locals must hold at least one entry.
        assert repository != null && explorer != null && sharedState != null
                && locals != null && !locals.isEmpty();
        this.repository = repository;
        this.explorer = explorer;
        // The configuration is built once here and the same instance is returned by every
        // getInitialConfiguration call.
        this.initial =
                new org.ow2.dsrg.fm.badger.ca.karpmiller.impl.Configuration<NAME, VAL>(
                        sharedState, locals);
    }

    public Configuration<NAME, VAL> getInitialConfiguration() {
        return initial;
    }

    public Collection<Transition<NAME, VAL>> execute(GlobalState<NAME, VAL> s,
                                                     LocalState<NAME, VAL> l) {
        return explorer.explore(s, l);
    }

    public boolean hitsError(Configuration<NAME, VAL> c) {
        for (Map.Entry<LocalState<NAME, VAL>, Counter> entry
                : c.getLocals().entrySet()) {
            LocalState<NAME, VAL> l = entry.getKey();
            Counter counter = entry.getValue();
            int pc = l.getProgramCounterValue();
            // The configuration is flagged at the first local state that sits at the invalid
            // program counter or whose counter exceeds the limit the repository gives for its
            // program counter; empty locals yield false.
            if (pc == this.repository.getInvalidStateProgramCounterValue()
                    || counter.exceedsUpperLimit(this.repository.getCounterLimit(pc)))
                return true;
        }
        return false;
    }

}
