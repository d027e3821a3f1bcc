/*
 * Tracks the smallest and largest of all values passed to adjustValue, and writes them with their
 * difference as child elements of the value element that the base class creates.
 */
package org.ow2.dsrg.fm.badger.ca.stats.util;

import org.ow2.dsrg.fm.badger.ca.stats.ValueHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Value handler for intervals.
 * 
 */
public class IntervalValueHandler extends AbstractValueHandler implements ValueHandler {

    /** Lower bound of the interval. */
    private long lb = Long.MAX_VALUE;

    /** Upper bound of the interval. */
    private long ub = Long.MIN_VALUE;

    /** Indicator showing whether there was a value. */
    private boolean initialized = false;

    /**
     * Constructor.
     * 
     * @param name
     *            non-null name of the value.
     */
    public IntervalValueHandler(final String name) {
        super(name);
    }

    /**
     * The bounds start at opposite extremes, so the first update sets both; for updates 5, -3 and
     * 9, lb ends at -3 and ub at 9.
     */
    public void adjustValue(final long update) {
        initialized = true;
        if (update < lb) {
            lb = update;
        }
        if (update > ub) {
            ub = update;
        }
    }

    @Override
    protected void appendValueTo(final Document xmlDoc, final Element valueElement) {
        // Without any update the bounds still hold their starting extremes, so only the
        // initialized="false" attribute is written; otherwise width comes first, 9 - (-3) = 12 in
        // the example.
        if (this.initialized) {
            Element element = xmlDoc.createElement("width");
            element.setTextContent(Long.toString(ub - lb));
            valueElement.appendChild(element);

            element = xmlDoc.createElement("lower-bound");
            element.setTextContent(Long.toString(lb));
            valueElement.appendChild(element);

            element = xmlDoc.createElement("upper-bound");
            element.setTextContent(Long.toString(ub));
            valueElement.appendChild(element);
        } else {
            valueElement.setAttribute("initialized", "false");
        }

    }

}
