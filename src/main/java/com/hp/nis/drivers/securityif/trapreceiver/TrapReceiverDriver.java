/*
 * Manages a device's trap receiver table over SNMP through the hpicfTrapDest column OIDs. Each
 * operation that takes a DevID opens the device, reads the table with getTrapReceiverTable and
 * closes it again in a finally block. Write operations first ask TrapReceiverVerifier whether the
 * change is allowed, then edit the list in memory and call setTrapReceivers. setTrapReceivers
 * destroys every existing row and rewrites the whole list from row 1. The timeout and retries
 * overloads differ only in how open is called. Each write returns the edited list, or the table as
 * read when the verifier returns false.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class TrapReceiverDriver extends AbstractDevMgrDriver {

    /**
     * A cell's OID is its column OID plus "." and the row number; snmpUdpDomain is written as the
     * value of the domain column.
     */
    protected static final String OID_snmpUdpDomain         = ".1.3.6.1.6.1.1";
    protected static final String OID_icf                   = ".1.3.6.1.4.1.11.2.14";
    protected static final String OID_hpicf                 = ".1.3.6.1.4.1.11.2.14.11.1";
    protected static final String OID_hpicfTrapDestVersion  = ".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.2";
    protected static final String OID_hpicfTrapDestCommunity= ".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.3";
    protected static final String OID_hpicfTrapDestTDomain  = ".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.4";
    protected static final String OID_hpicfTrapDestTAddress = ".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.5";
    protected static final String OID_hpicfTrapDestFilter   = ".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.6";
    protected static final String OID_hpicfTrapDestStatus   = ".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.7";
    
    /**
     * Values of the standard SNMP RowStatus convention; only createAndGo and destroy are used in
     * this class.
     */
    protected static final int RS_ACTIVE           = 1;
    protected static final int RS_NOT_IN_SERVICE   = 2;
    protected static final int RS_NOT_READY        = 3;
    protected static final int RS_CREATE_AND_GO    = 4;        
    protected static final int RS_CREATE_AND_WAIT  = 5;
    protected static final int RS_DESTROY          = 6;
    
    /**
     * Version value written into every row, whatever the receiver holds.
     */
    protected static final int TRAP_DEST_VERSION_SNMP_V1 = 1;
    public static final String TRAP_DEST_COMMUNITY = "public";
    /**
     * Each event class is a filter bit worth BASE_NUM raised to its index: 1, 2, 4, 8 and 16.
     */
    protected static final int BASE_NUM = 2;
  
    protected static final int SNMP_TRAPS           = 0;
    protected static final int INFO_EVENTS          = 1;
    protected static final int WARNING_EVENTS       = 2;
    protected static final int CRITICAL_EVENTS      = 3;
    protected static final int DEBUG_EVENTS         = 4;
    
    // Pre defined filter
    protected static final Integer FILTER_NONE = new Integer((int)Math.pow(BASE_NUM, SNMP_TRAPS));
    /**
     * FILTER_NONE is 2^0 = 1, and this mask is 4 + 8 + 16 = 28, with every event bit set except
     * the info bit 2.
     */
    protected static final Integer FILTER_NOTINFO = new Integer((int)Math.pow(BASE_NUM, WARNING_EVENTS) + (int)Math.pow(BASE_NUM, CRITICAL_EVENTS) + (int)Math.pow(BASE_NUM, DEBUG_EVENTS));
    protected static final Integer FILTER_DEBUG = new Integer((int)Math.pow(BASE_NUM, DEBUG_EVENTS));
    protected static final Integer FILTER_CRITICAL = new Integer((int)Math.pow(BASE_NUM, CRITICAL_EVENTS));
    /**
     * Info, warning, critical and debug bits: 2 + 4 + 8 + 16 = 30; the SNMP trap bit 1 is not
     * included.
     */
    protected static final Integer FILTER_ALL = new Integer((int)Math.pow(BASE_NUM, WARNING_EVENTS) + (int)Math.pow(BASE_NUM, CRITICAL_EVENTS) + (int)Math.pow(BASE_NUM, DEBUG_EVENTS) + (int)Math.pow(BASE_NUM, INFO_EVENTS));

    
    /**
     * Same value as FILTER_NOTINFO, 28.
     */
    static final Integer TRAP_DEST_FILTER = new Integer(FILTER_NOTINFO.intValue());

	/**
	 * Is this a trap receiver interface? Always true for this class.
	 * 
	 * @return true/false
	 */
	@Override
	public boolean isTrapReceiverIF() {
		return true;		
	}
	
	/** 
	 * Returns true if the IF supports trap filters.
	 */
	@Override
	public boolean supportsTrapFilters() {
		return true;
	}
	
    @Override
    public Vector getTrapReceivers(DevID devId) throws IOException
    {
		// The IOException is rethrown as a new one carrying only the message, so its cause and
		// stack trace are dropped; close runs either way.
		Vector list = new Vector();
		try {
			open(devId);
			list = getTrapReceiverTable();
		} catch (IOException ioe) {
			throw new java.io.IOException(ioe.getMessage());
		} finally {
			close();
		}
		return list;
    }
    
    public Vector getTrapReceivers(DevID devId, int timeout, int retries) throws IOException 
    {
		Vector list = new Vector();
		try {  
			// Same as the overload above, except open is given the timeout and retry count.
			open(devId, timeout, retries);
			list = getTrapReceiverTable();
		} catch (IOException ioe) {
			throw new java.io.IOException(ioe.getMessage());
		} finally {
			close();
		}
		return list;
    }

	/**
	 * Add trap receivers to the devId
	 * 
	 * @param devId
	 * @param tr
	 * @return Vector - complete set of trap receivers
	 */
	@Override
	public Vector setTrapReceiver(DevID devId, Vector tr) throws VerifierException, IOException {
		Vector list = new Vector();		
		try {
			open(devId);
			list = getTrapReceiverTable();
			// When okToAdd returns false, the device is not written and the table as read is
			// returned; otherwise all of tr is appended after the existing rows and the whole
			// table is rewritten.
			if (new TrapReceiverVerifier().okToAdd(tr, list)) {
				list.addAll(tr);
				setTrapReceivers(list);
			}
		} catch (IOException ioe) {
			throw new java.io.IOException(ioe.getMessage());
		} finally {
			close();
		}
		return list;
	}
	
	public Vector setTrapReceiver(DevID devId, Vector tr, int timeout, int retries) throws VerifierException, IOException {
		Vector list = new Vector();		
		try {  
			open(devId, timeout, retries);
			list = getTrapReceiverTable();
			if (new TrapReceiverVerifier().okToAdd(tr, list)) {
				list.addAll(tr);
				setTrapReceivers(list);
			}
		} catch (IOException ioe) {
			throw new java.io.IOException(ioe.getMessage());
		} finally {
			close();
		}
		return list;
	}
	
	 public Vector setTrapReceiver(DevID devId, Object tr, int timeout, int retries) throws VerifierException, IOException {
		 Vector list = new Vector();		

			try {  
				open(devId, timeout, retries);
				list = getTrapReceiverTable();
				// Single-receiver form: one object is appended instead of a whole vector.
				if (new TrapReceiverVerifier().okToAdd(tr, list)) {
					list.add(tr);
					setTrapReceivers(list);
				}
			} catch (IOException ioe) {
				throw new java.io.IOException(ioe.getMessage());
			} finally {
				close();
			}
			return list;
	    }
	 
	 
		 @Override
		 public Vector setTrapReceiver(DevID devId, Object tr) throws VerifierException, IOException {
			 Vector list = new Vector();		

				try {
					open(devId);
					list = getTrapReceiverTable();
					if (new TrapReceiverVerifier().okToAdd(tr, list)) {
						list.add(tr);
						setTrapReceivers(list);
					}
				} catch (IOException ioe) {
					throw new java.io.IOException(ioe.getMessage());
				} finally {
					close();
				}
				return list;
		    }	    

	 @Override
	 public Vector removeTrapReceivers(DevID devId, Vector traps) throws VerifierException, IOException
	    {
			Vector list = new Vector();		
			try {
				open(devId);
				list = getTrapReceiverTable();
				if (new TrapReceiverVerifier().okToRemove(traps, list)) {
					// Vector.removeAll drops every element of the read list that equals, by
					// equals, an element of traps.
					list.removeAll(traps);
					setTrapReceivers(list);
				}
			} catch (IOException ioe) {
				throw new java.io.IOException(ioe.getMessage());
			} finally {
				close();
			}
			return list;
	    }

    public Vector removeTrapReceivers(DevID devId, Vector traps, int timeout, int retries) throws VerifierException, IOException {
		Vector list = new Vector();		
		try {
			open(devId, timeout, retries);
			list = getTrapReceiverTable();
			if (new TrapReceiverVerifier().okToRemove(traps, list)) {
				list.removeAll(traps);
				setTrapReceivers(list);
			}
		} catch (IOException ioe) {
			throw new java.io.IOException(ioe.getMessage());
		} finally {
			close();
		}
		return list;
    }

    @Override
    public Vector removeAllTrapReceivers(DevID devId) throws VerifierException, IOException
	    {
			Vector list = new Vector();		
			try {
				open(devId);
				list = getTrapReceiverTable();
				// The verifier gets the current list and null. When it approves, the emptied list
				// makes setTrapReceivers destroy the rows and write none, so an empty vector is
				// returned.
				if (new TrapReceiverVerifier().okToRemove(list, null)) {
					list.removeAllElements();
					setTrapReceivers(list);
				}
			} catch (IOException ioe) {
				throw new java.io.IOException(ioe.getMessage());
			} finally {
				close();
			}
			return list;
	    }

	 public Vector removeAllTrapReceivers(DevID devId, int timeout, int retries) throws VerifierException, IOException
	    {
			 Vector list = new Vector();		
			 try {
				open(devId, timeout, retries);
				list = getTrapReceiverTable();
				if (new TrapReceiverVerifier().okToRemove(list, null)) {
					list.removeAllElements();
					setTrapReceivers(list);
				}
			 } catch (IOException ioe) {
					throw new java.io.IOException(ioe.getMessage());
			 } finally {
					close();
			 }
			return list;
	    }

	 
@Override
public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap) throws VerifierException, IOException {
		
		Vector list = new Vector();
		// Both arguments must be TrapReceiver instances; the casts run before the device is
		// opened.
		TrapReceiver oldTrapReceiver = (TrapReceiver)oldTrap;
		TrapReceiver newTrapReceiver = (TrapReceiver)newTrap;
		
		
		// The new receiver keeps the community name of the old one.
		newTrapReceiver.setCommName(oldTrapReceiver.getCommName());
		try {
			open(devId);
			list = getTrapReceiverTable();			
			if (new TrapReceiverVerifier().okToModify(oldTrap, newTrap, list)) {
				// The new receiver takes the old one's position, and setTrapReceivers numbers rows
				// by position, so it gets the same row number the old receiver would.
				int i = list.indexOf(oldTrap);
				list.set(i, newTrap);
				setTrapReceivers(list);
			}
		} catch (IOException ioe) {
			throw new java.io.IOException(ioe.getMessage());
		} finally {
			close();
		}
		return list;
	}

public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap, int timeout, int retries) throws VerifierException, IOException {
	
	Vector list = new Vector();
	TrapReceiver oldTrapReceiver = (TrapReceiver)oldTrap;
	TrapReceiver newTrapReceiver = (TrapReceiver)newTrap;
	
	// The new receiver keeps the community name of the old one.
	newTrapReceiver.setCommName(oldTrapReceiver.getCommName());
	try {  
		open(devId, timeout, retries);
		list = getTrapReceiverTable();			
		if (new TrapReceiverVerifier().okToModify(oldTrap, newTrap, list)) {
			int i = list.indexOf(oldTrap);
			list.set(i, newTrap);
			setTrapReceivers(list);
		}
	} catch (IOException ioe) {
		throw new java.io.IOException(ioe.getMessage());
	} finally {
		close();
	}
	return list;
}


    /**
     * Re-reads the table to learn the live row numbers, destroys those rows, then creates one row
     * per list entry numbered from 1 in list order. Each row is a separate SNMP set, so a failure
     * partway leaves the earlier rows created and the later ones absent.
     */
    protected void setTrapReceivers(Vector list) throws IOException
	    {
			deleteTrapReceiverTable(getTrapReceiverTable());

			int                 tableRow = 1;

			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				TrapReceiver        tr          = (TrapReceiver)iter.next();
				// The third receiver gets ".3", so its status cell is OID_hpicfTrapDestStatus +
				// ".3".
				String              rowOid      = "." + tableRow++;
				Msg  req = m_snmp.createMsg(m_ftarget);
				// set trap recipient version 
				req.getPdu().addVB(OID_hpicfTrapDestVersion + rowOid, TRAP_DEST_VERSION_SNMP_V1);
				// set trap recipient comunity
				req.getPdu().addVB(OID_hpicfTrapDestCommunity+ rowOid, tr.getCommName());
				// set trap recipient domain
				AsnObj trapDestDomainObj = new AsnObj();
				// Tag 6 is the ASN.1 OBJECT IDENTIFIER type, so the domain is sent as an OID value
				// and not as a string.
				trapDestDomainObj.set((byte) 6, OID_snmpUdpDomain);
				req.getPdu().addVB(OID_hpicfTrapDestTDomain + rowOid, trapDestDomainObj);
				// set trap recipient  address octects
				String addrOctets = addrToOctetWithPort(tr.getAddr());
				req.getPdu().addVB(OID_hpicfTrapDestTAddress + rowOid, addrOctets);
				// set trap recipient  filters
				req.getPdu().addVB(OID_hpicfTrapDestFilter + rowOid, tr.getFilter().intValue());								
				// create the row and make it active
				req.getPdu().addVB(OID_hpicfTrapDestStatus + rowOid, RS_CREATE_AND_GO);
				
				Msg resp = m_snmp.set(m_ftarget, req);
				if (!resp.isOk()) {
				    // A non-OK response ends the loop with its error string.
				    throw new IOException(resp.getErrString());
				}
			}
	    }
	    
    
    /**
     * Walks the address, filter and community columns in one request and builds one TrapReceiver
     * per table row. A null walk is reported as a timeout, and a failed end message is reported
     * with its error string.
     */
    protected Vector getTrapReceiverTable() throws IOException
    {
		Msg req = m_snmp.createMsg(m_ftarget);
		req.getPdu().addOid(OID_hpicfTrapDestTAddress);
		req.getPdu().addOid(OID_hpicfTrapDestFilter);
		req.getPdu().addOid(OID_hpicfTrapDestCommunity);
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
		
		for (int r=0; r<rows; r++){
		    // The body advances c twice more, so each pass consumes three columns; this relies on
		    // the walk returning them in the order added: address, filter, community. With cols =
		    // 3, each row yields one receiver.
		    for (int c=0; c<cols; c++){
				AsnObj oidObj  = walk.getOid(r,c);
				AsnObj valObj  = walk.getVal(r,c);
				Vector oidList = oidObj.asOid();
				// The row number is the last sub-identifier of the address cell's OID: for an OID
				// ending ".1.5.2" it is 2, the row later destroyed by deleteTrapReceiverTable.
				Long lng = (Long)oidList.lastElement();
				Integer tableRow = new Integer(lng.intValue());
				// next column - filter
				c++;
				AsnObj filterObj  = walk.getVal(r,c);
				// get next column
				c++;
				// community name
				AsnObj commObj  = walk.getVal(r,c);
				// The address value is passed twice, once as its string form and once as its bytes
				// run through asIpAddressOnly.
				TrapReceiver tr = new TrapReceiver(tableRow, valObj.stringValue(), asIpAddressOnly(valObj.asBytes()), commObj.asString(), filterObj.asInt());
				list.add(tr);

		     }
		}
		return list;
    }
    

    
    /**
     * Sets each listed row's status to destroy, from the last entry to the first. Any non-OK
     * response throws with its error string and leaves the remaining rows in place.
     */
    protected void deleteTrapReceiverTable(Vector list) throws IOException
    {
				    		
		for (int i=list.size()-1; i>=0; i--) {
		    TrapReceiver tr = (TrapReceiver)list.get(i);
		    Msg  req = m_snmp.createMsg(m_ftarget);
		    
		    req.getPdu().addVB(OID_hpicfTrapDestStatus + "." + tr.getTableRow(), RS_DESTROY);
		    Msg resp = m_snmp.set(m_ftarget, req);
		    if (!resp.isOk()) {
				throw new IOException(resp.getErrString());
		    }
		}
		
    }   
}
