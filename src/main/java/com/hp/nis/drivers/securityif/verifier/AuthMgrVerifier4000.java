package com.hp.nis.drivers.securityif.verifier;

import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.VerifierException;

import java.util.Collection;
import java.util.Iterator;

/**
 * The Verifier for authorized managers on 4000 devices
 */
public class AuthMgrVerifier4000 extends AuthMgrVerifier {
    /** 
     * okToAdd - decide whether its ok to add the entry 
     * Note: this one will verify that there isn't a duplicate
     * @param entry - entry to add
     * @param existingEntries - entries that are currently on the device
     * @return true if its ok 
     */
    public boolean okToAdd(Object entry, Collection existingEntries) 
            throws VerifierException {
        // Same rules as the base class: validity first so the cast is guarded, then the count
        // limit, then duplicates.
        if (isValidEntry(entry) 
                && !exceedsMaxEntries(existingEntries)
               && !isDuplicate(entry,existingEntries)) {
            AuthMgr am=(AuthMgr) entry;
            // With an empty device list, the first manager added must cover the local address.
            if (existingEntries.isEmpty() 
                    && !(am.ipIsInMask(m_localIP)))
            {
                throw new VerifierException("Add Manager Station First",
                "Please add management station first");
            }
            return true; 
        }
        return false;
    }
    

    /** 
     * okToAdd - decide whether its ok to add a list of entries
     * Differs from the base class only in the exception messages
     * @param entriesToAdd - new entries to add to the device
     * @param existingEntries - existing entries on the device
     *         
     * @return true if the entries ok to add 
     * @throws VerifierException thrown if any other error occurs
     */
    public boolean okToAdd(Collection entriesToAdd, Collection existingEntries) 
            throws VerifierException {
        if (areValidEntries(entriesToAdd) 
                && entriesToAdd.size()+existingEntries.size()<=MAX_ENTRIES) {
            Iterator l=entriesToAdd.iterator();
           	while (l.hasNext())
            {
                Object o=l.next();
                if (isDuplicate(o,existingEntries))
                {
                    // This message leaves out the entry text that the base class adds.
                    throw new VerifierException("Duplicate authorized manager","Duplicate authorized manager");
                }
            }
            // With an empty device list, at least one of the new entries must cover the local
            // address, or the call throws.
            if (existingEntries.isEmpty() && !(containsLocalIp(entriesToAdd)))
            {
                throw new VerifierException("Add Manager Station First",
                "Add manager station first");
            }
            return true;
        }
        return false;
    }

}
