package org.ow2.dsrg.fm.badger.ca.stats;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Value handler interface.
 * 
 */
public interface ValueHandler {
    /**
     * Retrieves the name of the value.
     * 
     * @return the name of the value.
     */
    String getName();

    /**
     * Adjusts the value.
     * 
     * 
     * @param update
     *            new update for the value.
     */
    void adjustValue(final long update);

    /**
     * Appends the representation of the value to the tree object.
     * 
     * @param xmlDoc
     *            XML document that will be used for creating the new XML
     *            content.
     * @param node
     *            node where the contents will be appended to.
     */
    void appendTo(final Document xmlDoc, final Node node);
}
