package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.verifier.AuthMgrVerifier;
import com.hp.nis.drivers.securityif.verifier.CommNameVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

/** Platform for a driver that implements the Security Interface.
 * Partial implementation of the following MibObjects:
 * icfAuthMgrTable 1.3.6.1.4.1.11.2.14.4.6.1
 */
public class SecurityDriver extends Security2Driver {

    static final String OID_icfAuthMgrSubIndex = ".1.3.6.1.4.1.11.2.14.4.6.1.1";
    static final String OID_icfAuthMgrAddrType = ".1.3.6.1.4.1.11.2.14.4.6.1.2";
    static final String OID_icfAuthMgrAddress = ".1.3.6.1.4.1.11.2.14.4.6.1.3";
    static final String OID_icfAuthMgrMask = ".1.3.6.1.4.1.11.2.14.4.6.1.4";
    static final String OID_icfAuthMgrStatus = ".1.3.6.1.4.1.11.2.14.4.6.1.5";


    /** Allows polymorphic code to call consistent method. */
    public boolean isSecurityIF() {return true;}

    /**
     * Returns a vector of CommName objects each with a 
     * sub list auth mgr of objects that are on.
     * @param devId device ID
     * @return vector of CommName objects
     * @throws DevMgrException if SNMP error
     */
    public Vector getCommNames(DevID devId) 
	throws DevMgrException
    {
	Vector list = new Vector();
	try {
	    open(devId);

	    list = getCommNamesWithAuthMgrs();
	} catch (IOException ioe) {
	    m_trc.trace(5,"getCommNames::Error: "+ioe.toString());
	    throw new DevMgrException(5);
	} finally {
	    close();
	}

	return list;
    }


    /**
     * Overrides base setCommName to set communty name with auth mgr.
     * @param devId device ID
     * @param cName CommName object
     * @throws DevMgrException is internal error
     * @throws VerifierException if verifier rejects attempt to add new CommName
     */
    public void setCommName(DevID devId, Object cName)
	throws DevMgrException, VerifierException
    {
	try {
	    open(devId);

	    Vector list = getCommNamesWithAuthMgrs();
	    CommNameVerifier v = new CommNameVerifier
		(new CommName(devId.getSnmpWriteCommunityName()));
	    if (v.okToAdd(cName,list)) {
		list.add(cName);
		setCommNamesWithAuthMgrs(devId,list);	
	    }

	} catch (IOException ioe) {
	    m_trc.trace(5,"setCommName::Error: "+ioe.toString());
            throw new DevMgrException(5);
	} finally {
	    close();
	}
    }

    /**
     * Overrides base modifyCommName to modify community name with auth mgr.
     * @param devId device ID
     * @param oldC old CommName object
     * @param newC CommName object
     * @throws DevMgrException is internal error
     * @throws VerifierException if verifier rejects attempt to modify CommName
     */
    public void modifyCommName(DevID devId, Object oldC, Object newC) 
 	throws VerifierException, DevMgrException
    {
	try {
	    open(devId);

	    Vector list = getCommNamesWithAuthMgrs();
 	    CommNameVerifier v = new CommNameVerifier
		(new CommName(devId.getSnmpWriteCommunityName()));
  	    if (v.okToModify(oldC,newC,list)) {
		// Assumes the verifier only passes when oldC is in the list; an index of -1 would make set
		// throw.
		int i = list.indexOf(oldC);
		list.set(i,newC);
		setCommNamesWithAuthMgrs(devId,list);
	    }

	} catch (IOException ioe) {
	    m_trc.trace(5,"modifyCommName::Error: "+ioe.toString());
            throw new DevMgrException(5);
	} finally {
	    close();
	}
    }

    /**
     * Overrides base removeCommNames to remove list of community names
     * with auth mgr.
     * @param devId device ID
     * @param cList vector of CommNames
     * @throws DevMgrException is internal error
     * @throws VerifierException if verifier rejects attemps to remove
     * CommNames
     */
    public void removeCommNames(DevID devId, Vector cList) 
 	throws DevMgrException, VerifierException
    {
	try {
	    open(devId);

	    Vector list = getCommNamesWithAuthMgrs();
 	    CommNameVerifier v = new CommNameVerifier
		(new CommName(devId.getSnmpWriteCommunityName()));
  	    if (v.okToRemove(cList,list)) {
		list.removeAll(cList);
		setCommNamesWithAuthMgrs(devId,list);
	    }

	} catch (IOException ioe) {
	    m_trc.trace(5,"removeCommNames::Error: "+ioe.toString());
            throw new DevMgrException(5);
	} finally {
	    close();
	}
    }


/*-----------------------------------------------------------------------
                             Auth Mgr
 -----------------------------------------------------------------------*/

    /**
     * Sets Auth Mgr to add auth mgr for a particular community name.
     * This method will open the device--along with other changes,
     * and close the device and return a new Vector of of all
     * CommNames with all associated auth mgrs.
     * This method enforces rules from the AuthMgrVerifier object.
     * @param devId device ID
     * @param authMgr AuthMgr object
     * @param commName CommName String of index of Auth Mgr List
     * @return Vector of CommName objects with associated Auth Mgrs
     * @throws IOException if device exception and indicates the failure
     * @throws VerifierException if failed to pass Verifier rules
     */
    public Vector setAuthMgr(DevID devId, Object authMgr, String commName) 
	throws IOException, VerifierException
    {
	Vector list = new Vector();
	Vector authMgrList = null;
	boolean found = false;
	try {
	    open(devId);

	    list = getCommNamesWithAuthMgrs();

	    // Now find the community name and add the auth mgr
	    ListIterator l = list.listIterator();
	    while (l.hasNext() && !found) {
		CommName cName = (CommName)l.next();
		if (cName.getName().equals(commName)) {
		    found = true;
		    authMgrList = cName.getAuthMgrList();	
		}
	    }
	    // Just to be on the safe side: check if found and selected Vector
	    if (found && authMgrList != null) { 
		AuthMgrVerifier v = new AuthMgrVerifier();
		if (v.okToAdd(authMgr,authMgrList)) {
		    authMgrList.add(authMgr);
		    setCommNamesWithAuthMgrs(devId,list);		 
		}
	    }
	} catch (IOException ioe) {
	    // The device is closed before the exception is rethrown, so the session is never left open
	    // on failure.
	    close();
	    throw new IOException(ioe.getMessage());
	} finally {
	    close();
	}

        return list;
    }

    /**
     * Sets Auth Mgr to add auth mgr for a particular community name.
     * This method will open the device--along with other changes,
     * and close the device and return a new Vector of of all
     * CommNames with all associated auth mgrs.
     * @param devId device ID
     * @param authMgr AuthMgr object
     * @param commName CommName String of index of Auth Mgr List
     * @param force indicates to force value on device by passing the
     * Verifier, when verifier rejects the Auth Mgr
     * @return Vector of CommName objects with associated Auth Mgrs
     * @throws IOException if device exception and indicates the failure
     * @throws VerifierException if failed to pass Verifier rules
     */
    public Vector setAuthMgr(DevID devId, Object authMgr, 
			     String commName, boolean force) 
	throws IOException, VerifierException
    {
	Vector list = new Vector();
	Vector authMgrList = null;
	boolean found = false;
	try {
	    open(devId);

	    list = getCommNamesWithAuthMgrs();

	    // Now find the community name and add the auth mgr
	    ListIterator l = list.listIterator();
	    while (l.hasNext() && !found) {
		CommName cName = (CommName)l.next();
		if (cName.getName().equals(commName)) {
		    found = true;
		    authMgrList = cName.getAuthMgrList();	
		}
	    }
	    // Just to be on the safe side: check if found and selected Vector
	    if (found && authMgrList != null) { 
		// With force set, the verifier is skipped and the auth mgr is always appended.
		if (force) {
		    authMgrList.add(authMgr);
		    setCommNamesWithAuthMgrs(devId,list);		       
		} else { // check the Verifier
		    AuthMgrVerifier v = new AuthMgrVerifier();
		    if (v.okToAdd(authMgr,authMgrList)) {
			authMgrList.add(authMgr);
			setCommNamesWithAuthMgrs(devId,list);		 
		    }
		}

	    }
	} catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	} finally {
	    close();
	}

        return list;
    }

    /**
     * Sets Auth Mgr to add auth mgrs for a particular community name.
     * This method will open the device--along with other changes,
     * and close the device and return a new Vector of of all
     * CommNames with all associated auth mgrs.
     * @param devId device ID
     * @param amList Vector of AuthMgr objects
     * @param commName CommName String of index of Auth Mgr List
     * @return Vector of CommName objects with associated Auth Mgrs
     * @throws IOException if device exception and indicates the failure
     * @throws VerifierException if failed to pass verifier rules
     */
    public Vector setAuthMgr(DevID devId, Vector amList, String commName) 
	throws IOException, VerifierException
    {
	// This first value is always replaced by the device list below; the caller's amList is read
	// only as the set of entries to add.
	Vector list = amList;
	Vector authMgrList = null;
	boolean found = false;
	try {
	    open(devId);
	    list = getCommNamesWithAuthMgrs();

	    // Now find the community name and add the auth mgrs
	    ListIterator l = list.listIterator();
	    while (l.hasNext() && !found) {
		CommName cName = (CommName)l.next();
		if (cName.getName().equals(commName)) {
		    found = true;
		    authMgrList = cName.getAuthMgrList();	
		}
 	    }

	    // Just to be on the safe side: check if found and selected Vector
	    if (found && authMgrList != null) {
	        AuthMgrVerifier v = new AuthMgrVerifier();
		if (v.okToAdd(amList,authMgrList)) {
		    ListIterator l1 = amList.listIterator();
		    while (l1.hasNext()) {
			authMgrList.add(l1.next());
		    }
		    setCommNamesWithAuthMgrs(devId,list);		    
		}
	    }
	} catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	} finally {
	    close();
	}
        return list;
	
    }


    /**
     * Modifies the IP Mgr for a particular comm name. 
     * CommName is the same object as the index to authMgrList. 
     * Just need to get the CommName object from the device.
     * This method will open the device--along with other changes,
     * and close the device and return a new Vector of of all
     * CommNames with all associated auth mgrs.
     * This method enforces rules from the AuthMgrVerifier object.
     * @param devId device ID
     * @param oldAm old AuthMgr object
     * @param newAm new AuthMgr object
     * @param commName value of CommName String that is index to Auth Mgr List
     * @return Vector of CommName objects with associated Auth Mgrs
     * @throws IOException if device exception and indicates the failure
     * @throws VerifierException if failed to pass Verifier rules
     */
    public Vector modifyAuthMgr(DevID devId, Object oldAm, Object newAm,
			 String commName) 
	throws VerifierException, IOException
    {
	Vector list = new Vector();
	Vector authMgrList = null;
	boolean found = false;
	try {
	    open(devId);

	    list = getCommNamesWithAuthMgrs();

	    // Now find the community name and modify the auth mgr
	    ListIterator l = list.listIterator();
	    while (l.hasNext() && !found) {
		CommName cName = (CommName)l.next();
		if (cName.getName().equals(commName)) {
		    found = true;
		    authMgrList = cName.getAuthMgrList();	
		}
	    }

	    // Unlike the add and remove paths, this runs even when no community matched, so the
	    // verifier is given a null list in that case.
	    AuthMgrVerifier v = new AuthMgrVerifier();
	    if (v.okToModify(oldAm,newAm,authMgrList)) {
		// Assumes the verifier only passes when oldAm is in the list; an index of -1 would make
		// set throw.
		int i = authMgrList.indexOf(oldAm);
		authMgrList.set(i,newAm);
		setCommNamesWithAuthMgrs(devId,list);
	    }
	} catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	} finally {
	    close();
	}

        return list;

    }

    /**
     * Remove one or more auth mgr from a  particular comm name. 
     * CommName is the same object as the index to authMgrList. 
     * Just need to get the CommName object from the device.
     * This method will open the device--along with other changes,
     * and close the device and return a new Vector of of all
     * CommNames with all associated auth mgrs.
     * This method enforces rules from the AuthMgrVerifier object.
     * @param devId device ID
     * @param amList Vector of AuthMgr objects to remove
     * @param commName the String Comm Name for the index to Auth Mgr List
     * @return Vector of CommName objects with associated Auth Mgrs
     * @throws IOException if device exception and indicates the failure
     * @throws VerifierException if failed to pass Verifier rules
     */
    public Vector removeAuthMgrs(DevID devId, Vector amList, 
			  String commName) 
	throws IOException, VerifierException
    {
	Vector list = new Vector();
	Vector authMgrList = null;
	boolean found = false;
	try {
	    open(devId);

	    list = getCommNamesWithAuthMgrs();

	    // Now find the community name
	    ListIterator l = list.listIterator();
	    while (l.hasNext() && !found) {
		CommName cName = (CommName)l.next();
		if (cName.getName().equals(commName)) {
		    found = true;
		    authMgrList = cName.getAuthMgrList();	
		}
	    }

	    // Just to be on the safe side: check if found and selected Vector
	    if (found && authMgrList != null) { 
		// The auth mgrs are removed before the verifier runs, so the verifier sees the list as it
		// would be after removal; the second removeAll then has nothing left to remove, and the
		// addAll on rejection puts the entries back at the end of the list.
		authMgrList.removeAll(amList);
		AuthMgrVerifier v = new AuthMgrVerifier();
		if (v.okToRemove(amList,authMgrList)) {
		    authMgrList.removeAll(amList);
		    setCommNamesWithAuthMgrs(devId,list);
		} else { // return auth mgr list object to previous state
		    // Entries put back here go to the end of the list rather than to their old positions.
		    authMgrList.addAll(amList);
		}

	    }
	} catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	} finally {
	    close();
	}

        return list;
    }


    /**
     * Remove one or more auth mgr from a  particular comm name. 
     * CommName is the same object as the index to authMgrList. 
     * Just need to get the CommName object from the device.
     * This method will open the device--along with other changes,
     * and close the device and return a new Vector of of all
     * CommNames with all associated auth mgrs.
     * This method enforces rules from the AuthMgrVerifier object.
     * @param devId device ID
     * @param amList Vector of AuthMgr objects to remove
     * @param commName the String Comm Name for the index to Auth Mgr List
     * @param force indicates to force value on device by passing the
     * Verifier, when verifier rejects the remove
     * @return Vector of CommName objects with associated Auth Mgrs
     * @throws IOException if device exception and indicates the failure
     * @throws VerifierException if failed to pass Verifier rules
     */
    public Vector removeAuthMgrs(DevID devId, Vector amList, 
				 String commName, boolean force) 
	throws IOException, VerifierException
    {
	Vector list = new Vector();
	Vector authMgrList = null;
	boolean found = false;
	try {
	    open(devId);

	    list = getCommNamesWithAuthMgrs();

	    // Now find the community name
	    ListIterator l = list.listIterator();
	    while (l.hasNext() && !found) {
		CommName cName = (CommName)l.next();
		if (cName.getName().equals(commName)) {
		    found = true;
		    authMgrList = cName.getAuthMgrList();	
		}
	    }

	    // Just to be on the safe side: check if found and selected Vector
	    if (found && authMgrList != null) { 
		// Removal happens before the force check, so on both branches the list already lacks the
		// entries; the removeAll on each branch then removes nothing more.
		authMgrList.removeAll(amList);

		if (force) {
		    authMgrList.removeAll(amList);
		    setCommNamesWithAuthMgrs(devId,list);		    
		} else {
		    AuthMgrVerifier v = new AuthMgrVerifier();
		    if (v.okToRemove(amList,authMgrList)) {
			authMgrList.removeAll(amList);
			setCommNamesWithAuthMgrs(devId,list);
		    } else { // return auth mgr list object to previous state
			// Entries put back here go to the end of the list rather than to their old positions.
			authMgrList.addAll(amList);
		    }
		}

	    }
	} catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	} finally {
	    close();
	}

        return list;
    }

/*-----------------------------------------------------------------------
                            Support Methods
 -----------------------------------------------------------------------*/


    /**
     * Returns an Vector of Auth Mgr objects.
     * @throws IOException if error encountered with SNMP operations
     */
    protected Vector getAuthMgrTable() 
	throws IOException
    {

        Msg req = m_snmp.createMsg(m_ftarget);
        Pdu pdu = req.getPdu();

        // Only the address column is walked, so each row yields one AuthMgr built from its index
        // and address.
        pdu.addOid(OID_icfAuthMgrAddress);
        WalkTable walk = m_snmp.walk(m_ftarget,req);

        if (walk == null)
            throw new IOException("Timed out");

        if (!walk.getEndMsg().isOk())
            throw new IOException(walk.getEndMsg().getErrString());

        
        Vector list = new Vector();
        
        //
        // for each row add the Corresponding Node into the Vector.
        //

        int rows = walk.getNumRows();   //Each Row is a seperate entry for One Auth Mgr
        int cols = walk.getNumCols();

        AsnObj oidObj = null;
        AsnObj valObj = null;
        String ipaddress;
        
        for(int r = 0; r < rows; r++)
        {
            for(int c = 0; c < cols; c++)
            {
                oidObj = walk.getOid(r,c);
                valObj = walk.getVal(r,c);
                                
                ipaddress = valObj.asIpString();
                
                Vector oidList = oidObj.asOid();
                
                // The instance index ends in two numbers, the community row and then the auth mgr
                // row, so .1.3.6.1.4.1.11.2.14.4.6.1.3.2.5 gives community row 2 and auth mgr row
                // 5.
                Long tableRowL = (Long)oidList.lastElement();
                Integer tableRow = new Integer(tableRowL.intValue());
                
                Long commTableRowL = (Long)oidList.elementAt(oidList.size()-2);
                Integer commTableRow = new Integer(commTableRowL.intValue());
                
                System.out.println("Table Row: "+tableRow);
                System.out.println("CommTable Row: "+commTableRow);
                System.out.println("Oid : " + oidObj.asOidString() + " Ipaddr: " + valObj.asIpString() );
	            System.out.println("\n");
                
                AuthMgr am = new AuthMgr(tableRow,
                        				commTableRow,
                        				ipaddress); //Construct The Auth Mgr with all the val. 
	            
                list.add(am);
            }
        }
        return list;
    }


    /*
     * Delete all auth mgrs
     */
    protected void deleteAuthMgrsTable(Vector list) 
		throws IOException
    {

    	// If Vector is empty, then return, otherwise error.	
    	if (0 == list.size())
    	    return;
    	
    	
        Msg req = m_snmp.createMsg(m_ftarget);
        Pdu pdu = req.getPdu();
        
        String oid = null; 
        
        Iterator amIter = list.iterator();
        while (amIter.hasNext()) {
            AuthMgr am = (AuthMgr)amIter.next(); //return the Next Auth Mgr
            // Each row is addressed as status.commRow.amRow, for example community row 2 and auth
            // mgr row 5 give ...6.1.5.2.5.
            StringBuffer sb = new StringBuffer(OID_icfAuthMgrStatus);
            sb.append(".");
            sb.append(am.getCommNameTableRow());
            sb.append(".");
            sb.append(am.getTableRow());
            oid = sb.toString();

            // Row status destroy
            pdu.addVB(oid, RS_DESTROY);
        }
        
        Msg resp = m_snmp.set(m_ftarget,req);
        
        if (!resp.isOk())
            throw new IOException(resp.getErrString());
    }

    /*
     * Create community names with auth mgrs.
     */
    protected int createAuthMgrs(Vector authMgrList, int commNameTableRow, int authMgrTableRow) 
		throws IOException
    {
        Msg req = m_snmp.createMsg(m_ftarget);
        Pdu pdu = req.getPdu();

        Iterator iter = authMgrList.iterator();
        while (iter.hasNext()) {
            AuthMgr am = (AuthMgr)iter.next();
            String endOid = "."+commNameTableRow+"."+authMgrTableRow;
            
            // Address type is always written as 1.
            pdu.addVB(OID_icfAuthMgrAddrType+endOid,1);	
    		System.out.println("Oid: "+OID_icfAuthMgrAddrType+endOid+
    				" Auth Type : "+1);
            
            AsnObj addrOctObj = new AsnObj(addrToOctet(am.getAddr())); //CONVERT IP TO OCTET STRING
            pdu.addVB(OID_icfAuthMgrAddress+endOid, addrOctObj);
    		System.out.println("Oid: "+OID_icfAuthMgrAddress+endOid+" IP : "+addrOctObj);
            
            // Row status create and go
            pdu.addVB(OID_icfAuthMgrStatus+endOid,RS_CREATE_AND_GO);
    		System.out.println("Oid: "+OID_icfAuthMgrStatus+endOid+
    			" RowStatus : "+RS_CREATE_AND_GO);
    		
    		System.out.println("No. of VBs: "+pdu.getNumVBs());
    		System.out.println("\n");
    		// Rows for one community are numbered one after another from the start value, and the
    		// next free row is returned to the caller.
    		authMgrTableRow ++ ;           
        }  
    	
    	Msg resp = m_snmp.set(m_ftarget,req);
       
        if (!resp.isOk())
            throw new IOException(resp.getErrString());

    	return authMgrTableRow;
    }

    /**
     * Get comm name table with auth mgrs in it.
     * @return Vector of community names, with each Comm Name having
     * an associated vector of Auth Mgrs
     * @throws IOException for SNMP error
     */
    protected Vector getCommNamesWithAuthMgrs() 
	throws IOException
    {
        Vector cnTableList = getCommNameTable();
        Vector amTableList = getAuthMgrTable(); 
        
        // Put auth mgr objects in community strings
        Iterator cnIter = cnTableList.iterator();
        while (cnIter.hasNext()) {
            CommName cn = (CommName)cnIter.next();
            Iterator amIter = amTableList.iterator();
            while (amIter.hasNext()) {
                AuthMgr am = (AuthMgr)amIter.next();
                // Auth mgrs are matched to communities by community table row; any whose row
                // matches no community is dropped.
                if (am.getCommNameTableRow().equals(cn.getTableRow()))
                    cn.getAuthMgrList().add(am);
            }
        }
        
        return cnTableList;
    }

    /**
     * Sets community names table.
     * @param list Vector with AuthMgr sub objects inside
     * @throws IOException for SNMP error
     */
    protected void setCommNamesWithAuthMgrs(DevID devId, Vector list)
		throws IOException
    {
	System.out.println("Inside setCommNamesWithAuthMgrs");
        // Auth mgr rows are destroyed before the community rows they are indexed under, and the
        // whole table is then rebuilt from the list, so an SNMP failure partway through can leave
        // the device with only part of the old configuration.
        deleteAuthMgrsTable(getAuthMgrTable());
        deleteCommNamesTable(devId,getCommNameTable());
        
        //
        // Need to find out the index of the target or community name that
        // needs to be modified

        int targetCommNameTableRow = 0;
        int authMgrTableRow = 1;
        int commNameTableRow = 1;

        // The target community row is looked up after the delete above, so only a row that
        // survived the delete can be found; when none matches, the target row stays 0 and no
        // created row is ever skipped.
        Iterator iter = getCommNameTable().iterator();
        while (iter.hasNext()) {
            CommName cn = (CommName)iter.next();
            if (devId.getSnmpWriteCommunityName().equals(cn.getName())) {
                targetCommNameTableRow = cn.getTableRow();
                break;
            }
        }

        iter = list.iterator();
        while (iter.hasNext()) {
            CommName cn = (CommName)iter.next();
            // Non-CommName target objects get created first.
            // Their auth mgrs must follow creation.
            if (!devId.getSnmpWriteCommunityName().equals(cn.getName())) {
		System.out.println("CommName is not same as target, creating comm Name");
                // Must not create comm name with the same row id as target.
                if (commNameTableRow == targetCommNameTableRow) {
		    commNameTableRow++;
		}
                Msg req = m_snmp.createMsg(m_ftarget);
                Pdu pdu = req.getPdu();

                String lastOid = "."+commNameTableRow;
                pdu.addVB(".1.3.6.1.4.1.11.2.14.4.5.1.2"+lastOid,cn.getName());
                pdu.addVB(".1.3.6.1.4.1.11.2.14.4.5.1.3"+lastOid,
                          cn.getReadView().intValue());
                pdu.addVB(".1.3.6.1.4.1.11.2.14.4.5.1.4"+lastOid,
                          cn.getWriteView().intValue());
                // createAndGo, so the community row is created together with its name and views in
                // a single set.
                pdu.addVB(".1.3.6.1.4.1.11.2.14.4.5.1.5"+lastOid,
                          RS_CREATE_AND_GO);

                Msg resp = m_snmp.set(m_ftarget,req);
                if (!resp.isOk())
                    throw new IOException(resp.getErrString());
		System.out.println("Created comm name");
                // Must now create auth mgrs.
                createAuthMgrs(cn.getAuthMgrList(),commNameTableRow,authMgrTableRow);
		System.out.println("Created auth mgr");
                commNameTableRow++;
            } else {
		System.out.println("Comm Name is same as target, not creating comm name");
		System.out.println("TargetCommNameTableRow: "+targetCommNameTableRow);
		// The write community is never recreated here; its auth mgrs are attached to the row it
		// already has on the device.
		createAuthMgrs(cn.getAuthMgrList(),targetCommNameTableRow,authMgrTableRow);
		// Since community name is same as writetocommname, don't create it again.
	    }
        }
	System.out.println("Exiting setCommNamesWithAuthMgrs");
    }


}
