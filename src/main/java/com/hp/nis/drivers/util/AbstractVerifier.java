package com.hp.nis.drivers.util;

import com.hp.nis.devmgr.common.VerifierException;

/**
 * Base of the verifiers: checks an entry before a driver sends it to a device.
 */
public abstract class AbstractVerifier
{
    public AbstractVerifier()
    {
    }

    /**
     * True when the entry is well formed; throws when it is refused with a reason.
     */
    public abstract boolean isValidEntry(Object entry) throws VerifierException;
}
