package com.hp.nis.drivers.securityif.verifier;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.drivers.util.BaseVerifier;
import com.hp.nis.util.IpUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Iterator;

/**
 * The verifier class for authorized manager entries (ip address and mask).
 * Devices can have 10 entries by default.
 */
public class AuthMgrVerifier extends BaseVerifier {
    
    /** verifier name */
    public static String NAME = "AuthMgrVerifier";

	/**
	 * Test for a string with one or more leading zeros, ex:  0000.11.222.333
	 */    
	private static final String ZERO1 = "\\b0+\\..*";
    
	/**
	 * Store the local ip address, to verify the entry are valid throughout pageflow
	 */
	protected String m_localIP;

    /**
     * AuthMgrVerifier 
     * setup our max entries, 10 is the default 
     */
    public AuthMgrVerifier() {
        // MAX_ENTRIES is inherited from BaseVerifier; subclasses such as AuthMgrVerifier4000 keep
        // this limit of 10 because they do not set it again.
        this.MAX_ENTRIES=10;
        InetAddress inet=null;
        try {
            inet = JCoreFramework.getLocalHost();
        } catch (UnknownHostException uhe)
        {
            uhe.printStackTrace();
        }
        // The local address is captured once, at construction, and every lockout check in this
        // verifier is made against this one value.
        m_localIP=new String(inet.getHostAddress());
    }


    /** 
     * isValidEntry - verify the entry 
     * Note: this one is used by okToAdd(Collection c)
     * @param entry object to validate 
     * @return true if the entry is ok 
     */
    public boolean isValidEntry(Object entry) throws VerifierException {
        boolean retVal = false; 
        if (entry instanceof com.hp.nis.devmgr.common.AuthMgr) {
            AuthMgr am = (AuthMgr) entry;
            String ip=am.getAddr();
            retVal = IpUtils.isValidIp(ip); 
            retVal = retVal && !ip.matches(ZERO1);
            retVal = retVal && (!IpUtils.isMulticast(ip) 
                       && !IpUtils.isLoopback(ip));
            // A bad address always throws, so a caller never gets false back from this method;
            // false from okToAdd comes only from the count or duplicate checks.
            if (!retVal)
                throw new com.hp.nis.devmgr.common.VerifierException(
                        "Bad Ip Address","Invalid ip address: "+am.getAddr()); 
            
            ip=am.getIpMask();
            retVal = IpUtils.isValidIp(ip) ;
            retVal = retVal && (!IpUtils.isMulticast(ip) 
                        && !IpUtils.isLoopback(ip));
            if (!retVal)
                throw new com.hp.nis.devmgr.common.VerifierException(
                        "Bad Ip Address","Invalid ip address: "+am.getIpMask()); 

            // Only true is returned here, because every failing path above throws.
            return retVal;
        } else
            throw new com.hp.nis.devmgr.common.VerifierException(
                                    "Class Cast Error",
                                    "Class cast error"); 
            
    }

    /**
     * arValidEntries - verify the collection, only check the elements
     * this doesn't check for duplicate since it is used as a convenience by okToAdd
     * @param entries
     * @return true if the elements are valid
     * @throws VerifierException
     */
    public boolean areValidEntries(Collection entries)
		    throws VerifierException {
		// Every element is checked and the first bad one throws, so the result is true or an
		// exception, never false.
		Iterator l = entries.iterator();
		while(l.hasNext()) {
			isValidEntry(l.next());
		}
		return true;
	}

    /** 
     * okToAdd - decide whether its ok to add the entry 
     * Note: this one will verify that there isn't a duplicate
     *  
     * @param entry - entry to add
     * @param existingEntries - entries that are currently on the device
     * @return true if its ok 
     */
    public boolean okToAdd(Object entry, Collection existingEntries)
            throws VerifierException {
        // The order matters here: validity is checked first, so that the cast to AuthMgr on the
        // next lines cannot fail.
        if (isValidEntry(entry) 
                && !exceedsMaxEntries(existingEntries)
                && !isDuplicate(entry,existingEntries)) {
            AuthMgr am=(AuthMgr) entry;
            // When the list is empty, the first entry must cover this station's own address, so
            // that the station does not shut itself out of the device.
            if (existingEntries.isEmpty() && !(am.ipIsInMask(m_localIP)))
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
     * 
     * @param entriesToAdd - new entries to add to the device
     * @param existingEntries - existing entries on the device
     * @return true if all the entries can be added otherwise false
     * @throws VerifierException thrown if any other error occurs
     */
    public boolean okToAdd(Collection entriesToAdd, Collection existingEntries)
            throws VerifierException {
        // The count check allows a total of exactly MAX_ENTRIES; for example, 4 new entries plus 6
        // existing ones gives 10, which passes, while 11 would return false.
        if (areValidEntries(entriesToAdd) 
                && entriesToAdd.size()+existingEntries.size()<=MAX_ENTRIES) {
            Iterator l=entriesToAdd.iterator();
            while (l.hasNext())
            {
                Object o=l.next();
                // Each new entry is checked only against the existing entries, so two equal
                // entries inside entriesToAdd are both accepted.
                if (isDuplicate(o,existingEntries))
                {
                    throw new VerifierException("Duplicate authorized manager",
                            o+" "+"Duplicate authorized manager");
                }
            }
            // When the device list is empty, at least one of the new entries must cover the local
            // address.
            if (existingEntries.isEmpty() && !(containsLocalIp(entriesToAdd)))
            {
                throw new VerifierException("Add Manager Station First",
                "Please add management station first");
            }
            return true;
        }
        return false;
    }

    /**
     * containsLocalIp - decide whether the array of authorized managers
     * contains the local ip address or not
     * Used to determine whether the local ip address is one of the 
     * authorized managers by checking the entire list against the local ip address
     * @param entriesToAdd
     * @return true if the local ip address is supported in the authorized manager list
     */
    protected boolean containsLocalIp(Collection entriesToAdd) {
        //Verify that the mgmtstation will not be locked out
        boolean found=false;
        Iterator i=entriesToAdd.iterator();
        // The loop stops at the first entry whose mask covers the local address; an empty
        // collection returns false.
        while (i.hasNext() && !found)
        {
            AuthMgr am=(AuthMgr) i.next();
            found=am.ipIsInMask(m_localIP);
        }
        return found;
    }

    
    /**
     * okToRemove - verify that we can remove this entry 
     * @param entry - entry to check
     * @param existingEntries - context on the device, duplicates is ok
     * @return true if the management station can still access devmgr after 
     *  the entry has been removed otherwise throw a verifier exception
     * @throws VerifierException attempting to remove entries will cause loss of management station
     */
    public boolean okToRemove(Object entry, Collection existingEntries) throws VerifierException {
        boolean isValid=true;
        isValid = isValidEntry(entry);
       
        // Validity is checked first so that the AuthMgr cast inside willBeLockedOutifRemoved is
        // already guarded.
        boolean lockedout=willBeLockedOutifRemoved(entry,existingEntries);
        
        // Removing the last remaining entry is allowed even if it covers this station, because the
        // condition needs more than one existing entry.
        if (lockedout && existingEntries.size()>1)
        {
            isValid=false;
            throw new VerifierException("Remove Manager Station Last",
                                        "Please remove management station last");
        }
        return isValid; 
    }

    /**
     * willBeLockedOutifRemoved - check whether a management station will be locked out 
     * if removed local ip address cannot be handled by the existingEntires
     * @param entry - entry to remove
     * @param existingEntries - existing entries on the device
     * @return true if the management station would be locked out
     */
    protected boolean willBeLockedOutifRemoved(Object entry, Collection existingEntries) {
        //Verify that the mgmtstation will not be locked out
        boolean lockedout=false;
        AuthMgr am=(AuthMgr) entry;
        // The result starts as true only when the removed entry covers the local address;
        // otherwise, removing it cannot lock this station out.
        lockedout=am.ipIsInMask(m_localIP);
        if (lockedout)
        {
            //make sure that the other entries don't contain 
            //the localip
            Iterator i=existingEntries.iterator();
            while (i.hasNext() && lockedout)
            {
                AuthMgr mgr=(AuthMgr) i.next();
                // Entries equal to the one being removed are skipped, so another entry that covers
                // the local address clears the lockout.
                if (!am.equals(mgr))
                    lockedout=!mgr.ipIsInMask(m_localIP);
            }
        }
        return lockedout;
    }

    /**
     * okToRemove - verify that we can remove this collection 
     * @param entriesToRemove - collection to remove
     * @param existingEntries - context on the device
     * @return true otherwise throw a verifier exception
     * @throws VerifierException attempting to remove entries will cause loss of management station
     */
	public boolean okToRemove(Collection entriesToRemove, Collection existingEntries) throws VerifierException {
        boolean isValid = true;
		Iterator l = entriesToRemove.iterator();
		while(l.hasNext() && isValid) {
			AuthMgr m = (AuthMgr) l.next();
            // This line prints each entry to standard output.
            System.out.println(m);
			isValid = isValidEntry(m);
		}
        // The lockout check runs even when a validity check stopped the loop early, although
        // isValidEntry throws rather than returning false.
        boolean lockedout=willBeLockedOutifRemoved(entriesToRemove,existingEntries);
      
		// The left side is always true when existingEntries is not empty, so in effect this throws
		// on a lockout unless the device list is empty.
		if (entriesToRemove.size()<existingEntries.size()+entriesToRemove.size() && lockedout)
        {
            isValid=false;
            throw new VerifierException("Remove Manager Station Last",
                                        "Please remove management station last");
        }
		return isValid;
	}

    /**
     * @param entriesToRemove
     * @param existingEntries
     * @return boolean
     */
    protected boolean willBeLockedOutifRemoved(Collection entriesToRemove,
                                               Collection existingEntries) {
        //Verify that the mgmtstation will not be locked out
        boolean lockedout=false;
        
        // First pass: does any entry being removed cover the local address? If none does, there
        // can be no lockout.
        Iterator i=entriesToRemove.iterator();
        while (i.hasNext() && !lockedout)
        {
            AuthMgr entry=(AuthMgr) i.next();
            lockedout=entry.ipIsInMask(m_localIP);
        }
        
        //Verify that the mgmtstation will not be locked out
        if (lockedout)
        {
            lockedout=false;
            // The entries that stay after the removal; only these can still cover the local address.
            Collection remaining=new java.util.Vector(existingEntries);
            remaining.removeAll(entriesToRemove);
    		i=null;
    		i = entriesToRemove.iterator();
    		while (i.hasNext() && !lockedout) {
    			Object m = i.next();
                // Second pass: the entries are checked one at a time against the remaining entries,
                // so other entries in the same removal batch do not count as cover.
                lockedout=willBeLockedOutifRemoved(m,remaining);
    		}
        }
        return lockedout;
    }

    /** 
     * okToModify 
     * @param oldEntry old entry 
     * @param newEntry new entry
     * @param existingEntries  
     * @return boolean 
     * @throws VerifierException
     */
    public boolean okToModify(Object oldEntry, Object newEntry, Collection existingEntries) 
		    throws VerifierException {
        AuthMgr oldAm= (AuthMgr) oldEntry;
        AuthMgr newAm= (AuthMgr) newEntry;
        //Verify that the mgmtstation will not be locked out
        //if the mgmtstation is not the only member of the list
        boolean lockedout = willBeLockedOutifRemoved(oldAm, existingEntries) && !(newAm.ipIsInMask(m_localIP));
        if (lockedout)
        {
            throw new VerifierException("Cannot modify Manager Station","Cannot modify management station");
        }
        
        // The old entry is left out of the duplicate check, so saving an entry without changing it
        // is not reported as a duplicate.
        return isValidEntry(newEntry) && !isDuplicate(newEntry,oldEntry,existingEntries); 
        
    }

    /** 
     * isDuplicate - check this value against the context 
     * @param target - authorized manager entry
     * @return true target is a dup of context  
     * @throws VerifierException
     */
    public boolean isDuplicate(Object target)
            throws VerifierException {
        // With no m_context set, nothing counts as a duplicate.
        if (m_context != null) {
            if (!m_context.contains(target))
                return false; 
            else throw new VerifierException("Duplicate authorized manager",
                    target+" "+"Duplicate authorized manager");
        }
        return false;
    }

    /** 
     * isDuplicate - check the new entry against the context, ignoring the old entry
     * @param newEntry - new entry to compare against the context
     * @param oldEntry - old entry which is being compared, ok to have duplicate with the same entry
     * @param context - context
     * @return boolean 
     * @throws VerifierException
     */
    public boolean isDuplicate(Object newEntry, Object oldEntry, Collection context)
            throws VerifierException {
        boolean dup=false;
        if (context != null) {
            Iterator i=context.iterator();
            while (i.hasNext() && !dup)
            {
                Object am = i.next();
                // Elements equal to oldEntry are skipped; any other element equal to newEntry
                // counts as a duplicate and throws.
                if (!am.equals(oldEntry))
                    dup=am.equals(newEntry);
            }            
        }
        if (dup)
            throw new VerifierException("Duplicate authorized manager",
                                        newEntry+" "+"Duplicate authorized manager");
        return dup;
    }

    /** 
     * isDuplicate - latest one to be added and the context 
     * @param target - authorized manager entry
     * @param context - existing entries 
     * @return boolean 
     * @throws VerifierException
     */
    public boolean isDuplicate(Object target, Collection context)
            throws VerifierException {
        if (context != null) {
            // A duplicate always throws, so false is the only value ever returned; a null context
            // means no duplicate.
            if (!context.contains(target))
                return false; 
            else throw new VerifierException("Duplicate authorized manager",
                    target+" "+"Duplicate authorized manager");
        }
        return false;
    }
}
