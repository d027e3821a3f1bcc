/*
 * Declares a tree node holding one configuration and a parent link, with depth, ancestor lookup
 * and a stored previous configuration.
 */
package org.ow2.dsrg.fm.badger.ca.karpmiller;

public interface ConfigurationNode<NAME,VAL> {
    Configuration<NAME,VAL> getConfiguration();
    ConfigurationNode<NAME,VAL> getPredecessor();
    boolean containsPredecessor(Configuration<NAME,VAL> other);
    Iterable<Configuration<NAME,VAL>> getAllPredecessors();
    int depth();
    void setPreviousConfiguration(Configuration<NAME,VAL> f);
    Configuration<NAME,VAL> getPreviousConfiguration();
}
