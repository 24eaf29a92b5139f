package com.hp.nis.drivers.securityif.verifier;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.drivers.util.BaseVerifier;
import com.hp.nis.util.IpUtils;

import java.util.Collection;
import java.util.Iterator;

/**
 * TrapReceiverVerifier
 */
public class TrapReceiverVerifier extends BaseVerifier {
    
    public static String NAME = "TrapReceiverVerifier";

    /**
     * Constructor for TrapReceiverVerifier.
     */
    public TrapReceiverVerifier() {
        super();
        this.MAX_ENTRIES=10;
    }
	
	/**
	 * Constructor for TrapReceiverVerifier.
	 */
	public TrapReceiverVerifier(int maxEntries) {
		super();
		// This sets any limit without a range check.
		MAX_ENTRIES = maxEntries;
	}

	/** 
	 * isValidEntry - verify the entry 
	 * @param entry object to validate 
	 * @return true if the entry is valid
	 */
	public boolean isValidEntry(Object entry) throws VerifierException {
		boolean retVal = false; 
		if (entry instanceof TrapReceiver) {
			String s =((TrapReceiver)entry).getAddr(); 
			retVal = IpUtils.isValidIp(s); 
            // Loopback and multicast addresses are rejected as receivers, and the error carries
            // BAD_VALUE_ERROR.
            retVal = retVal && !IpUtils.isLoopback(s);
            retVal = retVal && !IpUtils.isMulticast(s);
            if (!retVal)
				throw new com.hp.nis.devmgr.common.VerifierException(
				"Bad Ip Address","Invalid IP address: "+s,
                VerifierException.BAD_VALUE_ERROR); 
		} else
				throw new com.hp.nis.devmgr.common.VerifierException(
									"Class Cast Error",
									"Class cast error"); 
		return retVal;
	}
    
    /**
     * arValidEntries - verify the collection
     * 
     * 
     * @param entries
     * @return boolean 
     * @throws VerifierException
     */
    public boolean areValidEntries(Collection entries)
            throws VerifierException
    {
        Iterator l = entries.iterator();
        while(l.hasNext()) {
            isValidEntry(l.next());
        }
        return true;
    }
    
    /** 
     * okToAdd - decide whether its ok to add the entry 
     * @param entry - entry to add
     * @param existingEntries - context to search
     * @return true if its ok 
     */
    public boolean okToAdd(Object entry, Collection existingEntries) throws VerifierException {
        if (isValidEntry(entry) 
                && !exceedsMaxEntries(existingEntries)
                && !isDuplicate(entry,existingEntries))
            return true;
        
        return false;
    }
    

    /** 
     * okToAdd - decide whether its ok to add a list of entries
     *
     * @param entriesToAdd - entries that will be added to the device
     * @param existingEntries - existing entires
     * @return true if ok to add the list of entries otherwise false
    * @throws VerifierException thrown if an entry is invalid or an existing entry is dup'd 
     */
    public boolean okToAdd(Collection entriesToAdd, Collection existingEntries) throws VerifierException {
        if (areValidEntries(entriesToAdd)
                && entriesToAdd.size()+existingEntries.size()<=MAX_ENTRIES)
        {
            Iterator l=entriesToAdd.iterator();
 		while (l.hasNext())
            {
                Object o=l.next();
                // New receivers are compared only with existing ones, so duplicates within the
                // batch are not caught.
                if (isDuplicate(o,existingEntries))
                 {
                     throw new VerifierException("Duplicate Trap Receiver",
                                     o+" "+"Duplicate trap receiver",
                                     VerifierException.DUPLICATE_ERROR);
                 }
            }
            return true;
        }
        return false;
    }
    
    /** 
     * okToRemove - verify that we can remove this entry 
     * @param entry
     * @return true otherwise throw a verifier exception 
     */
    public boolean okToRemove(Object entry, Collection existingEntries) throws VerifierException {
        // Removal has no lockout rule for receivers; any valid receiver can be removed.
        if (isValidEntry(entry))
            return true;
        return false;
    }

    /**
     * okToRemove - verify that we can remove this collection 
     * @param entriesToRemove
     * @return true otherwise throw a verifier exception 
     */
    public boolean okToRemove(Collection entriesToRemove, Collection existingEntries) throws VerifierException {
        boolean isValid = true;
		Iterator l = entriesToRemove.iterator();
		while(l.hasNext() && isValid) {
			isValid = isValidEntry(l.next());
		}
		return isValid;
    }
    
    /**
     * okToModify - decide whether its ok to modify
     * @param oldEntry old entry to replace
     * @param newEntry new entry
     * @param existingEntries - existing entries
     * @throws VerifierException if the new entry is invalid or is found in existingEntries
     * @return true if the newEntry is valid and not a duplicate
     */
    public boolean okToModify(Object oldEntry, Object newEntry, Collection existingEntries) throws VerifierException {
        // A new entry equal to oldEntry replaces it, so a receiver saved without changes is not
        // reported as a duplicate of itself.
        return isValidEntry(newEntry) && (newEntry.equals(oldEntry) || !isDuplicate(newEntry,existingEntries));
    }
    
    
    /**
	 * Method isDuplicate.
	 */
	public boolean isDuplicate(Object target) throws VerifierException {
        if (m_context != null) {
            if (!m_context.contains(target))
                return false; 
            else throw new VerifierException("Duplicate Trap Receiver",
            								target+" "+
            									"Duplicate trap receiver",
            									VerifierException.DUPLICATE_ERROR);
        }
        return false;
	}
    
	/**
	 * Method isDuplicate.
	 */
	public boolean isDuplicate(Object target, Collection context) throws VerifierException {
		if (context != null) {
			// Equality here relies on TrapReceiver.equals; a match always throws with
			// DUPLICATE_ERROR.
			if (!context.contains(target))
				return false; 
			else throw new VerifierException("Duplicate Trap Receiver",
												target+" "+
													"Duplicate trap receiver",
													VerifierException.DUPLICATE_ERROR);
		}
		return false;
	}

}
