package org.ow2.dsrg.fm.badger.ca.stats.util;

import org.ow2.dsrg.fm.badger.ca.stats.ValueHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handler for value appearences.
 * 
 */
public class AppearanceValueHandler extends AbstractValueHandler implements
        ValueHandler {
    /** Maximal number of tracked values. */
    private static final int MAXIMAL_WIDTH = 1048576;

    /** Minimal value tracked. */
    private long minTrackedValue = 0L;

    /** Maximal value tracked. */
    private long maxTrackedValue = 0L;

    /** Number of values below the minimum tracked value. */
    private int belowMinValues = 0;

    /** Number of values beyond the maximum tracked value. */
    private int beyondMaxValues = 0;

    /** Value table. */
    public int[] values;

    /**
     * Constructor. Initializes a new value handler for a given range. If the gaps
     * in the range are too big they are adjust to approximate size.
     * 
     * @param name
     *            name of the value.
     * @param lb
     *            lower bound.
     * @param ub
     *            upper bound.
     */
    public AppearanceValueHandler(final String name, final long lb, final long ub) {
        super(name);
        // The width must fit in an int because it sizes the value table.
        assert lb <= ub && ub - lb < Integer.MAX_VALUE;
        long width = ub - lb;
        // Over-wide ranges are narrowed to a window of MAXIMAL_WIDTH centred on the midpoint. For
        // example, lb=0 and ub=3,000,000 give core 1,500,000, so the tracked range is
        // 975,712..2,024,288. Anything outside is only counted below or beyond.
        if (width > MAXIMAL_WIDTH) {
            // Adjust the bounds.
            long core = lb + (width / 2);
            this.minTrackedValue = core - (MAXIMAL_WIDTH / 2);
            this.maxTrackedValue = core + (MAXIMAL_WIDTH / 2);
        } else {
            this.minTrackedValue = lb;
            this.maxTrackedValue = ub;
        }
        // There is one slot per value with both bounds included, so there are width + 1 slots and
        // never more than MAXIMAL_WIDTH + 1.
        this.values = new int[(int) (this.maxTrackedValue - this.minTrackedValue + 1)];
    }

    public void adjustValue(final long update) {
        if (update < minTrackedValue) {
            belowMinValues++;
        } else if (update > maxTrackedValue) {
            beyondMaxValues++;
        } else {
            // The branches above guarantee min <= update <= max, so the index lies in
            // 0..values.length-1.
            int index = (int) (update - minTrackedValue);
            values[index]++;
        }
    }

    /**
     * Small helper method for improving readability.
     * 
     * @param xmlDoc
     *            reference XML document.
     * @param valueElement
     *            parent XML node.
     * @param label
     *            label for the appearance element.
     * @param ord
     *            appearance value.
     * @return the new appearance element.
     */
    private Element appendAppearanceElement(final Document xmlDoc,
            final Node valueElement, final String label, final int ord) {
        Element app = xmlDoc.createElement("appearance");
        app.setAttribute("of", label);
        app.setTextContent(Integer.toString(ord));
        valueElement.appendChild(app);
        return app;
    }

    @Override
    protected void appendValueTo(final Document xmlDoc, final Element valueElement) {
        // The output order is the below-minimum count, then one element per slot, then the
        // beyond-maximum count.
        appendAppearanceElement(xmlDoc, valueElement,
                String.format("<%d", minTrackedValue), belowMinValues);

        int i = 0;
        // Every slot is written, including zero counts, so a full-width table emits over a million
        // elements.
        for (Integer app : this.values) {
            appendAppearanceElement(xmlDoc, valueElement, Long.toString(minTrackedValue
                    + i), app);
            i++;
        }

        appendAppearanceElement(xmlDoc, valueElement,
                String.format(">%d", maxTrackedValue), beyondMaxValues);
    }
}
