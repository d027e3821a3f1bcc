package org.ow2.dsrg.fm.badger.ca.statespace.encoding;

/**
 * Represents a local state code.
 */
public interface LocalStateCode {
    /**
     * Codes are used as map keys, so equals and hashCode must agree.
     */
    boolean equals(Object other);
    int hashCode();
}
