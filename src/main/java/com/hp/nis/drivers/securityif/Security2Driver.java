/*
 * Manages a device's SNMP community-name table and its IP authorized-manager table, and reports
 * itself as a SecurityIF2 driver for firmware that myDevice accepts. Each public operation opens a
 * session for the given DevID, reads the current table into a Vector by walking its columns,
 * checks the change with a CommNameVerifier or AuthMgrVerifier, and on approval writes the whole
 * edited list back, closing the session in finally. Writes replace rather than patch: setAuthMgrs
 * and setCommNames destroy the existing rows and re-create the list under consecutive row numbers
 * with row status createAndGo. For SNMP versions 1 and 2, the write community name used by the
 * session stays on the device throughout, and its row is skipped when renumbering.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.drivers.securityif.trapreceiver.TrapReceiverDriver;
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

/**
 * This is an implementation of the Security2IF Driver for handling
 * Community Names and Authorized Managers.
 */
public class Security2Driver extends TrapReceiverDriver {
	
    /**
     * Column OIDs of the community table. A cell is addressed by appending "." and the row number,
     * as setCommNames and deleteCommNamesTable do, and the status column is used to create or
     * destroy a row.
     */
    static final String OID_icfCommunityIndex   = ".1.3.6.1.4.1.11.2.14.4.5.1.1";
    static final String OID_icfCommunityName    = ".1.3.6.1.4.1.11.2.14.4.5.1.2";
    static final String OID_icfCommunityReadView    = 
											   ".1.3.6.1.4.1.11.2.14.4.5.1.3";
    static final String OID_icfCommunityWriteView   = 
                                               ".1.3.6.1.4.1.11.2.14.4.5.1.4";
    static final String OID_icfCommunityStatus  = ".1.3.6.1.4.1.11.2.14.4.5.1.5";

    static final int	TRAP_DEST_FILTER = 28;

	static final int	AUTH_MGR_TYPE_IP = 1;
	static final int	AUTH_MGR_ACCESS_OPERATOR = 1;
	static final int	AUTH_MGR_ACCESS_MANAGER = 2;

    /**
     * Column OIDs of the IP authorized-manager table. Address, mask and access are walked and
     * written, and the status column creates or destroys a row.
     */
    static final String OID_icfAuthIP = ".1.3.6.1.4.1.11.2.14.4.7.1";
    static final String OID_icfAuthIPMgrAddress =  ".1.3.6.1.4.1.11.2.14.4.7.1.2";
    static final String OID_icfAuthIPMgrMask =     ".1.3.6.1.4.1.11.2.14.4.7.1.3";
    static final String OID_icfAuthIPMgrAccess =   ".1.3.6.1.4.1.11.2.14.4.7.1.4";
    static final String OID_icfAuthIPMgrStatus =   ".1.3.6.1.4.1.11.2.14.4.7.1.5";

	static final String IP_MASK ="255.255.255.255";
    static final int 	MGR_ACCESS_OPERATOR = 1;
    static final int 	MGR_ACCESS_MANAGER = 2;
	
	/**
	 * Checks to see if the device firmware revision matches this driver.
	 * 
	 * @param di
	 * @return	true if version partially matches
	 */
	@Override
	public boolean myDevice(DeviceDataIF di) {
		// Null or empty versions keep the default of true, as do versions whose first character is
		// not 'C'.
		boolean	retVal = true;
		String	version = di.getString(15);
		
		if ( (null != version) && (false == version.equals("")) ){
			// The first character tells us which code base
			if ('C' == version.charAt(0)){
				// The fourth character is valid for C.07 and up
				retVal = (version.charAt(3) >= '7');
			}
		}
		
		return retVal;
	}
    
    /**
     * Checks if this driver implements SecurityIF2.
     * @return  An indication of whether this driver implements SecurityIF2.
     *          (true for this class)
     */
    @Override
    public boolean isSecurity2IF() {
        return true;
    }
	
	@Override
	public Vector getCommNames(DevID di) throws DevMgrException{
            Vector list = new Vector();
            // IOException from open or the walk is traced and reported as DevMgrException(5),
            // other DevMgrExceptions pass through after tracing, and close runs in every case.
            try {
                open(di);
                list = getCommNameTable();
            } catch (DevMgrException dme ) {
		m_trc.trace(5, "getCommNames::Error1: " + dme.getErrorString());
                throw dme;
            } catch (IOException ioe) {
			m_trc.trace(5, "getCommNames::Error2: " + "SNMP Timeout");
                throw new DevMgrException(5);
            } finally {
                close();
            }
		return list;
	}

	@Override
	public void setCommName(DevID di, Object cName) throws com.hp.nis.devmgr.common.DevMgrException, 
													  com.hp.nis.devmgr.common.VerifierException{
		try{
			open(di);
			Vector list = getCommNameTable();
			
                        CommNameVerifier cv = null;
                        // For SNMP versions 1 and 2 the verifier is given the write community name
                        // of the current session; for any other version it is built without one.
                        if (di.getActiveSnmpVersion() == 1 ||
                             di.getActiveSnmpVersion() == 2) {
                            cv = new CommNameVerifier(new CommName(di.getSnmpWriteCommunityName()));
                        } else 
                            cv = new CommNameVerifier();
			// When okToAdd returns false nothing is written and the method returns normally; a
			// VerifierException from it is traced and rethrown.
			if (cv.okToAdd(cName, list)) {
				list.add(cName);
                                setCommNames(di, list);
                        }
		} catch ( DevMgrException dme ) {
			m_trc.trace(5, "setCommName::Error1: " + dme.getErrorString());
			throw dme;
		} catch ( VerifierException ve ) {
			m_trc.trace(5, "setCommName::Error2: " + ve.toString());
			throw ve;
		} catch (IOException ioe) {
			m_trc.trace(5, "setCommName::Error3: " + ioe.toString());
			throw new DevMgrException(5);
		} finally {
			close();
		}
	}

	@Override
	public void modifyCommName(DevID di, 
			Object oldC, 
			Object newC) throws com.hp.nis.devmgr.common.VerifierException,
							com.hp.nis.devmgr.common.DevMgrException{
		try {
			open(di);	
			Vector list = getCommNameTable();

                        CommNameVerifier cv = null;
                        if (di.getActiveSnmpVersion() == 1 ||
                             di.getActiveSnmpVersion() == 2) {
                            cv = new CommNameVerifier(new CommName(di.getSnmpWriteCommunityName()));
                        } else 
                            cv = new CommNameVerifier();
			if (cv.okToModify(oldC, newC, list)) {
				// The old entry is replaced in place, so it keeps its position in the list that
				// setCommNames renumbers.
				int i = list.indexOf( oldC );
                                list.set( i, newC );
                                setCommNames(di, list);
			}
		 } catch ( DevMgrException dme ) {
		 	m_trc.trace(5, "modifyCommName::Error1: " + dme.getErrorString());
			throw dme;
		} catch ( VerifierException ve ) {
			m_trc.trace(5, "modifyCommName::Error2: " + ve.toString());
			throw ve;
		} catch (IOException ioe) {
			m_trc.trace(5, "modifyCommName::Error3: " + ioe.toString());
			throw new DevMgrException(5);
		} finally {
			close();
		}
	}

	@Override
	public void removeCommNames(DevID di, Vector cList) throws com.hp.nis.devmgr.common.DevMgrException,
			    com.hp.nis.devmgr.common.VerifierException{
		Vector list = new Vector();
		try {
			open(di);
			list = getCommNameTable();
			
                        CommNameVerifier cv = null;
                        if (di.getActiveSnmpVersion() == 1 ||
                             di.getActiveSnmpVersion() == 2) {
                            cv = new CommNameVerifier(new CommName(di.getSnmpWriteCommunityName()));
                        } else 
                            cv = new CommNameVerifier();
	 		if (cv.okToRemove(cList, list)) {
				// removeAll drops every element equal to an entry of cList before the remaining
				// list is rewritten to the device.
				list.removeAll(cList);
                                setCommNames(di, list);
	 		}
		} catch ( DevMgrException dme ) {
		 	m_trc.trace(5, "removeCommNames::Error1: " + dme.getErrorString());
			throw dme;
		} catch ( VerifierException ve ) {
			m_trc.trace(5, "removeCommNames::Error2: " + ve.toString());
			throw ve;
		} catch (IOException ioe) {
			m_trc.trace(5, "removeCommNames::Error3: " + ioe.toString());
			throw new DevMgrException(5);
		} finally {
			close();
		}
	}

	@Override
	public Vector getAuthMgrs (DevID di) throws IOException {
		Vector list = new Vector();
                // Errors here surface as IOException rather than DevMgrException: the helper's
                // IOException is rethrown with the same message after closing the session.
                try {
			open(di);	
			list = getIPAuthMgrsTable();
                } catch ( IOException ioe ){
                    close();
                    throw new IOException(ioe.getMessage());
                }
		close();
		return  list;
	}
	
	@Override
	public Vector removeAuthMgrs( DevID di,
								  Vector amList) 
								  throws IOException, 
								  com.hp.nis.devmgr.common.VerifierException {
		Vector list = new Vector();
		try {
			open(di);
			list = getIPAuthMgrsTable();
			// The managers are taken out before verification, so okToRemove sees the list as it
			// would look afterwards.
			list.removeAll(amList);

			if (new AuthMgrVerifier().okToRemove(amList, list)) {
                list.removeAll(amList);
				setAuthMgrs(list);
			} else {
				// On refusal amList is appended back, so the returned list holds those managers
				// again, but at its end rather than in their original places.
				list.addAll(amList);
			}
		} catch ( IOException ioe ){
		 	close();
		 	throw new IOException(ioe.getMessage());
		} finally {
			close();
		}
		return  list;
	}
	
	@Override
	public Vector removeAuthMgrs( DevID di,
					  					   Vector amList, 
								  		   boolean force) 
								  throws IOException, 
								  com.hp.nis.devmgr.common.VerifierException {
		Vector list = new Vector();
		try {
			open(di);
			list = getIPAuthMgrsTable();
			list.removeAll(amList);
			// With force the verifier is skipped and the reduced list is written unconditionally.
			if (force) {
                list.removeAll(amList);
				setAuthMgrs(list);
			} else if (new AuthMgrVerifier().okToRemove(amList, list)) {
				list.removeAll(amList);
				setAuthMgrs(list);
			} else {
				list.addAll(amList);
			}
		} catch ( IOException ioe ){
		 	close();
		 	throw new IOException(ioe.getMessage());
		} finally {
			close();
		}
		return  list;
	}
	
	@Override
	public Vector modifyAuthMgr( DevID di,
								 Object oldAm, 
								 Object newAm) 
								 throws com.hp.nis.devmgr.common.VerifierException, 
								 IOException {							  
									  Vector list = new Vector();
			try {
				open(di);
				list = getIPAuthMgrsTable();
				if (new AuthMgrVerifier().okToModify(oldAm, newAm, list)) {
					// Replacing in place keeps the edited manager in the same position, so it
					// keeps its order when setAuthMgrs renumbers the rows from 1.
					int i = list.indexOf( oldAm );
					list.set( i, newAm );
					setAuthMgrs(list);
				}	
			} catch ( IOException ioe ){
			 	close();
			 	throw new IOException(ioe.getMessage());
			} finally {
				close();
			}
			return  list;
	}
	
	@Override
	public Vector setAuthMgr( DevID di,
							  Object am) throws IOException, VerifierException {
								  Vector list = new Vector();
		try {
			open(di);
			list = getIPAuthMgrsTable();
			// The returned list includes the new manager only when okToAdd approves; otherwise it
			// is the table as read from the device.
			if (new AuthMgrVerifier().okToAdd(am, list)) {
				list.add(am);
				setAuthMgrs(list);
			}
		} catch ( IOException ioe ){
		 	close();
		 	throw new IOException(ioe.getMessage());
		} finally {
			close();
		}
		return  list;
	}
	
	@Override
	public Vector setAuthMgr( DevID di,
							  Vector amList) throws IOException, VerifierException {
								  Vector	list = new Vector();
		 try {
		 	open(di);
			list = getIPAuthMgrsTable();
			if (new AuthMgrVerifier().okToAdd(amList, list)) {
				// Entries are appended in amList's order, and this becomes their row order when
				// setAuthMgrs renumbers.
				ListIterator l = amList.listIterator();
				while (l.hasNext()) {
					list.add(l.next());
				}
				setAuthMgrs(list);
			}
		 } catch ( IOException ioe ){
		 	close();
		 	throw new IOException(ioe.getMessage());
		} finally {
			close();
		}
		return  list;
	}
		
	@Override
	public Vector setAuthMgr( DevID di,
							  Object am,
							  boolean force) throws IOException, VerifierException {
								  Vector	list = new Vector();
		try {
			open(di);
			list = getIPAuthMgrsTable();
			// With force the verifier is skipped and the manager is appended and written without
			// checks.
			if (force) {
				list.add(am);
				setAuthMgrs(list);
			} else if (new AuthMgrVerifier().okToAdd(am, list)) {
				list.add(am);
				setAuthMgrs(list);
			} 
 		} catch ( IOException ioe ){
			close();
			throw new IOException(ioe.getMessage());
		} finally {
			close();
		}
		return  list;
	}
	
	/**
	 * Walks the name, read-view and write-view columns and builds one CommName per row. It relies
	 * on the inherited m_snmp and m_ftarget, and in this class it is only called between open and
	 * close.
	 */
	protected Vector getCommNameTable() throws DevMgrException{
		// construct the SNMP GETNEXT message. 
		Msg req = m_snmp.createMsg(m_ftarget);
		Pdu pdu = req.getPdu();
		
		pdu.addOid(OID_icfCommunityName);
		pdu.addOid(OID_icfCommunityReadView);
		pdu.addOid(OID_icfCommunityWriteView);
                
		// send the message to our target and wait for a response 
		WalkTable walk = m_snmp.walk(m_ftarget, req);
		if (walk == null) {
		m_trc.trace(5, "getCommNameTable::Error1: " + "SNMP Timeout");
			throw new DevMgrException(5);
		}
		
		// A walk that ends with an SNMP error is turned into a DevMgrException that carries the
		// end message.
		if (!walk.getEndMsg().isOk()) {
		 	m_trc.trace(5, "getCommNameTable::Error2:" + walk.getEndMsg().getErrString() );
			throw new DevMgrException(walk.getEndMsg());
			}
		Vector list = new Vector();
		int rows = walk.getNumRows();
		int cols = walk.getNumCols();
		for (int r=0; r < rows; r++) {
				for (int c=0; c < cols; c++){
				AsnObj oidObj = walk.getOid(r,c);
				AsnObj valObj = walk.getVal(r,c);
				Vector oidList = oidObj.asOid();
				// The row number is the last sub-identifier of the name cell's OID: for
				// .1.3.6.1.4.1.11.2.14.4.5.1.2.3 the row is 3.
				Long tableRowL = (Long) oidList.lastElement();
				Integer tableRow = new Integer(tableRowL.intValue());
				// Each pass of the inner loop consumes three consecutive columns. The two
				// increments step to the read and write views, so the columns must come back in
				// the order they were added to the PDU.
				c++;
				AsnObj obj1 = walk.getVal(r,c);
				c++;
				AsnObj obj2 = walk.getVal(r,c);
				CommName cn = new CommName(tableRow,  // tableRow
										   valObj.asString(), // icfCommunityName
										   new Long(obj1.asLong()), // icfCommunityReadView
										   new Long(obj2.asLong())); // icfCommunityWriteView
				list.add(cn);	

			}	
		}
		return list;
	}
	
	/**
	 * Uses the same walk scheme as getCommNameTable over the address, mask and access columns, but
	 * reports a null walk or a failed end message as IOException, which the auth-manager methods
	 * propagate.
	 */
	protected Vector getIPAuthMgrsTable() throws IOException{
		// construct the SNMP GETNEXT message. 
		Msg req = m_snmp.createMsg(m_ftarget);
		Pdu pdu = req.getPdu();
		
		pdu.addOid(OID_icfAuthIPMgrAddress);
		pdu.addOid(OID_icfAuthIPMgrMask);
		pdu.addOid(OID_icfAuthIPMgrAccess);
		
		// send the message to our target and wait for a response 
		WalkTable walk = m_snmp.walk(m_ftarget, req);
		if (walk == null) {
			throw new IOException("Timed out");
		}
		
		if (!walk.getEndMsg().isOk()) {
			throw new IOException(walk.getEndMsg().getErrString());
		}
		
		Vector list = new Vector();
		int rows = walk.getNumRows();
		int cols = walk.getNumCols();
		for (int r=0; r < rows; r++) {
			for (int c=0; c < cols; c++){
				AsnObj oidObj = walk.getOid(r,c);
				
				AsnObj valObj = walk.getVal(r,c);
				// The address and mask are converted to dotted IP strings and the access level to
				// an int before being packed into an AuthMgr.
				String ipaddress = valObj.asIpString();
				Vector oidList = oidObj.asOid();
				Long tableRowL = (Long) oidList.lastElement();
				Integer tableRow = new Integer(tableRowL.intValue());
				c++;
				AsnObj obj1 = walk.getVal(r,c);
				String mask = obj1.asIpString();
				c++;
				AsnObj obj2 = walk.getVal(r,c);
				int access = obj2.asInt();
				AuthMgr am = new AuthMgr(tableRow,
										 ipaddress,
										 mask,
										 access);
				list.add(am);	
			}	
		}
		return list;
	}
	
	/**
	 * Adds one destroy binding per manager to a single PDU, addressed by the row number read from
	 * the device, and sends them in one SET; a non-OK response becomes IOException.
	 */
	protected void deleteIPAuthMgrsTable(Vector list) throws IOException{

		Msg req = m_snmp.createMsg(m_ftarget);
		Pdu pdu = req.getPdu();

		Iterator iter = list.iterator();
		while (iter.hasNext() ) {
			AuthMgr am = (AuthMgr) iter.next();
			String lastOid = "."
				+ am.getTableRow();

			// row status: destroy
			pdu.addVB(OID_icfAuthIPMgrStatus +
					lastOid, RS_DESTROY);		
		}
		Msg resp = m_snmp.set(m_ftarget, req);
		if (!resp.isOk()) {
			throw new IOException(resp.getErrString());
		}
	}
	
	/**
	 * Re-reads the current table and destroys all of its rows first, then numbers the new rows 1,
	 * 2, 3 in list order, ignoring the row numbers the AuthMgr objects carry. For example, a list
	 * of two managers is written as rows .1 and .2.
	 */
	protected void setAuthMgrs(Vector list) throws IOException{
		
		deleteIPAuthMgrsTable(getIPAuthMgrsTable());
		Msg req = m_snmp.createMsg(m_ftarget);
		Pdu pdu = req.getPdu();
		int tableRow = 1; 
		
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			AuthMgr mgr = (AuthMgr) iter.next();

			String lastOid = "."
				+ tableRow++;
			
			AsnObj addrOctObj = new AsnObj();
			// The address and mask are wrapped in AsnObj values with an explicit type byte instead
			// of being added as plain strings.
			addrOctObj.set((byte) 64,mgr.getAddr());
			pdu.addVB(OID_icfAuthIPMgrAddress +
					lastOid,  addrOctObj);

			AsnObj maskObj = new AsnObj();
			maskObj.set((byte) 64,mgr.getIpMask());
			pdu.addVB(OID_icfAuthIPMgrMask +
					lastOid,  maskObj);
			
			pdu.addVB(OID_icfAuthIPMgrAccess +
					lastOid,  mgr.getMaxAccess());
					
			// row status: createAndGo
			pdu.addVB(OID_icfAuthIPMgrStatus +
					lastOid, RS_CREATE_AND_GO);
		}
		
		// Every binding for every manager goes in this one SET request, and a non-OK response
		// becomes IOException.
		Msg resp = m_snmp.set(m_ftarget, req);
		if (!resp.isOk()) {
			throw new IOException(resp.getErrString());
		}
		
	}

    protected void setCommNames(DevID di, Vector list) throws DevMgrException{

	// Destroys every community row except the session's own login name (see deleteCommNamesTable)
	// before anything is re-created.
	deleteCommNamesTable(di, getCommNameTable());

        // Zero never matches a real row because numbering starts at 1, so when no login name is
        // found, or the session is not version 1 or 2, no row is skipped.
        int targetCommNameTableRow = 0; // bogus value to start with


        // All community names are deleted and the list passed to us is re-created,
        // except the login community name, which must stay on the device.
        // Step 1: remember which community name table row our login community name 
        // resides in.

        Iterator iter = getCommNameTable().iterator();
        // The table is read again after deletion, so this search only sees rows that survived.
        while (iter.hasNext()) {
            CommName cn = (CommName) iter.next();
            if ((di.getActiveSnmpVersion() == 1 ||
                 di.getActiveSnmpVersion() == 2) &&
                di.getSnmpWriteCommunityName().equals(cn.getName())) {
                targetCommNameTableRow = cn.getTableRow();
                break;
            }
        }

        int commNameTableRow = 1;
        Msg req;
        Pdu pdu;

        // Step 2: re-create every community name except the login one,
        // skipping the table row the login community name occupies.
        iter = list.iterator();
        while (iter.hasNext()) {
            CommName cn = (CommName) iter.next();
            // The login name is skipped here because its row was never deleted and already holds
            // it.
            if ((di.getActiveSnmpVersion() == 1 ||
                 di.getActiveSnmpVersion() == 2) &&
                di.getSnmpWriteCommunityName().equals(cn.getName())) {
                continue;
            }
            // Example: login name at row 2 and list [a, login, b]. a goes to row 1, the login
            // entry is skipped, then the counter 2 equals the target and moves to 3, so b is
            // written at row 3.
            if (commNameTableRow == targetCommNameTableRow) {
                commNameTableRow++;
            }

                // Unlike setAuthMgrs, each name is sent in its own SET. If a later one fails, the
                // rows already created stay on the device and the failing response is thrown as
                // DevMgrException.
                req = m_snmp.createMsg(m_ftarget);
                pdu = req.getPdu();
                String lastOid = "." // rows are numbered consecutively as they are added
                        + commNameTableRow;
                pdu.addVB(OID_icfCommunityName + lastOid,cn.getName());
                pdu.addVB(OID_icfCommunityReadView + lastOid, cn.getReadView().intValue());
                pdu.addVB(OID_icfCommunityWriteView + lastOid,cn.getWriteView().intValue());
                // row status: createAndGo
                pdu.addVB(OID_icfCommunityStatus + lastOid, RS_CREATE_AND_GO);
                Msg resp = m_snmp.set(m_ftarget, req);
                if (!resp.isOk()) {
                    m_trc.trace(5, "setCommNames::Error: " + resp.getErrString());
                    throw new DevMgrException(resp);
                }

                commNameTableRow++;
        }
    }

	protected void deleteCommNamesTable(DevID di, Vector list) throws DevMgrException {

            // An empty list sends no request at all.
            if (0 == list.size()) return;
		Msg req = m_snmp.createMsg(m_ftarget);
		Pdu pdu = req.getPdu();
		
		Iterator cnIter = list.iterator();
		while (cnIter.hasNext() ) {
			CommName cn = (CommName) cnIter.next();

                        // If we are NOT logged in using this community name then delete
                        // except we need to know what version of snmp we're logged in with
                        if ((di.getActiveSnmpVersion() == 1 ||
                             di.getActiveSnmpVersion() == 2) &&
                            di.getSnmpWriteCommunityName().equals(cn.getName())) {
                            continue;
                        }
                        // row status: destroy
                        pdu.addVB(OID_icfCommunityStatus + "." + cn.getTableRow(), RS_DESTROY);
            }
            // All destroy bindings go in a single SET. If the only row was the login name, the PDU
            // is sent with no bindings.
            Msg resp = m_snmp.set(m_ftarget, req);
            if (!resp.isOk()) {
                m_trc.trace(5, "deleteCommNamesTable::Error: " + resp.getErrString());
                throw new DevMgrException(resp);
            }
	}


		
}
