package com.hp.nis.drivers.securityif.verifier;

import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.CommNmError;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.drivers.util.BaseVerifier;

import java.util.Collection;
import java.util.Iterator;

/**
 * CommNameVerifier
 * Verifies community names; the management community name cannot be removed or modified.
 */
public class CommNameVerifier extends BaseVerifier {
    
    public static String NAME="CommNameVerifier";
    
    private CommName m_managementCommName;

        
        
    /**
     * CommNameVerifier 
     */
    public CommNameVerifier() {
        // Community names are limited to 5 entries.
        this.MAX_ENTRIES=5;
    }

    /**
     * CommNameVerifier 
     * setup our max entries 
     */
    public CommNameVerifier(CommName comm) {
        this.MAX_ENTRIES=5;
        // The constructor stores the given object directly, while setManagementCommName stores a
        // copy.
        this.m_managementCommName=comm;
    }


    /**
     * Method setManagementCommName.
     * @param c - comm name to copy
     */
    public void setManagementCommName(CommName c) {
        // A copy is stored, so changes the caller later makes to c do not affect the protected
        // name.
        m_managementCommName=
                new CommName(c.getName(),
                             c.getReadView(),
                             c.getWriteView());
    }

    /**
     * Method getManagementCommName.
     * @return CommName
     */
    public CommName getManagementCommName() {
        // Each call returns a fresh copy, so callers cannot change the stored management name.
        return new CommName(
            m_managementCommName.getName(),
            m_managementCommName.getReadView(),
            m_managementCommName.getWriteView());
    }
    
    public boolean isValidEntry(Object entry) throws VerifierException
    {
        boolean retVal = false; 
        if (entry instanceof CommName) {
            CommName cName=(CommName) entry;
            // CommNmError decides whether the name is acceptable; a rejected name always throws.
            CommNmError cError=new CommNmError(cName.getName());
            retVal = cError.isOk();
            if (!retVal)
                throw new VerifierException(
                    "Bad CommName",
                    "Invalid community name "+cName.getName()); 
            return retVal;
        } else
            throw new VerifierException(
                            "Class Cast Error",
                            "Class cast error"); 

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
            // The first invalid name throws, so this method returns only true.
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
        //check max entries
        if (areValidEntries(entriesToAdd)
                && entriesToAdd.size()+existingEntries.size()<=MAX_ENTRIES)
        {
            Iterator l=entriesToAdd.iterator();
            while(l.hasNext())
            {
                CommName cn=(CommName)l.next();
                // Each new name is checked only against existing entries; duplicates within
                // entriesToAdd are not detected.
                if (isDuplicate(cn,existingEntries))
                {
                    throw new VerifierException("Duplicate Community name",cn+" "+"Duplicate community name");
                }
            }
            return true;
        }
        return false;
    }
    
	/** 
     * okToRemove - verify that we can remove this entry 
     * @param entry to remove
     * @param existingEntries the existing entries, dups are ok
     * @return true otherwise throw a verifier exception 
     */   
    public boolean okToRemove(Object entry, Collection existingEntries) throws VerifierException {
       boolean isValid=true;
        isValid = isValidEntry(entry);

        // Without a management name (the no-argument constructor) nothing is protected.
        if (m_managementCommName != null && m_managementCommName.equals(entry))
        {
            isValid=false;
            throw new VerifierException("Cannot remove management community name","Cannot remove management community name");
        }
        return isValid; 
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
        // The check uses contains, so it relies on CommName equality against the stored management
        // name.
        if (entriesToRemove.contains(m_managementCommName))
        {
            isValid=false;
            throw new VerifierException("Remove Manager Station Last",
                                        "Cannot remove management community name");
        }

		return isValid;
	}
    
    /**
     * okToModify - decide whether its ok to modify
     * The management community name cannot be modified
     * @param oldEntry old entry to replace
     * @param newEntry new entry
     * @param existingEntries - existing entries
     * @throws VerifierException if the old entry is the management community name,
     * the new entry is invalid or another entry has the same name
     * @return true if the newEntry is valid and not a duplicate
     */
    public boolean okToModify(Object oldEntry, Object newEntry, Collection existingEntries) 
		    throws VerifierException {
        // Only the entry that matches the management name is blocked; any other entry can be
        // edited.
        if (m_managementCommName != null && m_managementCommName.equals(oldEntry))
        {
            throw new VerifierException("Cannot modify Management Comm name",
            "Cannot modify management community name");
        }
        
        return isValidEntry(newEntry) && !containsIdentical(oldEntry,newEntry,existingEntries); 
        
    }
    
    /** 
     * containsIdentical - check whether an entry other than oldEntry has the same name as newEntry
     * @param oldEntry
     * @param newEntry
     * @param context
     * @return boolean
     * @throws VerifierException if any duplicates are found
     */
    public boolean containsIdentical(Object oldEntry, Object newEntry, Collection context) 
            throws VerifierException {
        boolean duplicate=false;
        CommName newC=(CommName) newEntry;
        if (context != null) {
            Iterator i=context.iterator();
            while (i.hasNext() && !duplicate)
            {
                CommName c = (CommName) i.next();
                // Names are compared by getName alone, so an entry whose views differ but whose
                // name is the same still counts as a duplicate.
                if (!(c.equals(oldEntry)))
                    duplicate=c.getName().equals(newC.getName());
            }
        }
        if (duplicate)
            throw new VerifierException("Duplicate Communtiy Name",
                                        newC+" "+"Duplicate community name");
        return duplicate;
    }
    
    /** 
     * isDuplicate - check this value against the context 
     * @param target - community name
     * @return true target is a dup of context  
     */
    public boolean isDuplicate(Object target)
	    throws VerifierException {
        boolean duplicate = false;
        if(m_context != null && m_context.contains(target)) {
            duplicate = true;
            throw new VerifierException("Duplicate Community Name",target+" "+"Duplicate community name");
        }
        return duplicate;
    }

    /**
	 * Method isDuplicate.
	 */
	public boolean isDuplicate(Object target, Collection context)
            throws VerifierException {
        boolean duplicate = false;
        if(context != null && context.contains(target)) {
            duplicate = true;
            throw new VerifierException("Duplicate Community Name",target+" "+"Duplicate community name");
        }
        return duplicate;
	}
}
