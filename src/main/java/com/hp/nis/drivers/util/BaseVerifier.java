package com.hp.nis.drivers.util;

import java.util.Collection;

/**
 * Base of the table verifiers: the most entries a table may hold, and the entries the host already
 * holds for the device (the context), if it gave them.
 */
public abstract class BaseVerifier extends AbstractVerifier
{
    protected int MAX_ENTRIES = 10;
    protected Collection m_context;

    public void setContext(Collection context)
    {
        m_context = context;
    }

    /**
     * True when one more entry would not fit beside the existing ones.
     */
    public boolean exceedsMaxEntries(Collection existingEntries)
    {
        // Uses >= so a table already at its limit refuses the next entry: with MAX_ENTRIES 10, ten
        // existing entries exceed. A null collection never exceeds.
        return existingEntries != null && existingEntries.size() >= MAX_ENTRIES;
    }
}
