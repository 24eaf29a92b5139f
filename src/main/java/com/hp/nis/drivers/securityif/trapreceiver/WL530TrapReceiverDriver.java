package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.AbstractWirelessSecurityDriver;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Trap receiver driver for a table whose rows are indexed by the receiver address. Unlike the
 * WL520a driver, it adds and deletes single rows instead of rewriting the whole table, and each
 * table access opens and closes its own session.
 */
public class WL530TrapReceiverDriver extends AbstractWirelessSecurityDriver {
 
    // Table OIDs
    private static final String OID_TrapDestTable =
    	".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.4.1";	
	private static final String OID_TrapDestTableEntry =
		OID_TrapDestTable + ".1";
	private static final String OID_TrapDestIpAddress =
		OID_TrapDestTableEntry + ".1";
	private static final String OID_TrapDestCommunity =
		OID_TrapDestTableEntry + ".2";
	private static final String OID_TrapDestRowStatus =
		OID_TrapDestTableEntry + ".4";
    
    /**
     * Status values written to the row status column of this table. They differ from those used by
     * the WL520a driver.
     */
    private static final int RS_DELETE    = 6;
    private static final int RS_CREATE    = 4;    
    
    /**
     * Upper limit on the number of receivers, handed to the verifier for every check.
     */
    private static final int MAX_ENTRIES = 4;
    
    /**
	 * Generic method to determine which capability the driver implements.
	 *
	 * @return either true or false if the object implements this interface.
	 */
	@Override
	public boolean isTrapReceiverIF() {
		return true;
	}
	
	/**
	 * This method is used to get all the trap receivers from the device.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @return a vector containing TrapReceiver represent the
	 *				trap receiver table.
	 */
	@Override
	public Vector getTrapReceivers(DevID devId) throws IOException {
	    // No session is opened here, because getTrapReceiverTable opens and closes one itself.
	    return getTrapReceiverTable(devId);
	}
	
	/**
	 * This method is used to get all the trap receivers from the device.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param timeout is not used.
	 * @param retries is not used.
	 * @return a vector containing TrapReceiver represent the
	 *				the trap receiver table.
	 */
	public Vector getTrapReceivers(DevID devId, int timeout, int retries) throws IOException {
		// The timeout and retries arguments are ignored. The values from devId are used instead.
		return getTrapReceiverTable(devId);
	}
	
    /**
	 * This method is used to set the trap receivers for the device.
	 *
	 * If there is a problem, a IOException will be thrown with a
	 * detailed message as to the exact cause of the problem.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param tr is the vector of trap receivers to be set,
	 *				which may or may not be a subset of trap receiver
	 *				table existing in the device.
	 * @param timeout is not used.
	 * @param retries is not used.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	public Vector setTrapReceiver(DevID devId, Vector tr, int timeout, int retries)
		throws VerifierException, IOException {
        
        Vector list = getTrapReceiverTable(devId);
        
        // The session opened for the read is already closed at this point. addTrapReceivers opens
        // a new one.
        if (new TrapReceiverVerifier(MAX_ENTRIES).okToAdd(tr,list)){
            list.addAll(tr);
            // Only the new receivers are sent to the device, and the existing rows are left as
            // they are. The returned list is the table as read plus the additions.
            addTrapReceivers(devId, tr);
        }
        
		return list;
	}
	
    /**
	 * This method is used to set the trap receivers for the device.
	 *
	 * If there is a problem, a IOException will be thrown with a
	 * detailed message as to the exact cause of the problem.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param tr is the vector of trap receivers to be set,
	 *				which may or may not be a subset of trap receiver
	 *				table existing in the device.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	@Override
	public Vector setTrapReceiver(DevID devId, Vector tr) 
		throws VerifierException, IOException {
        
        Vector list = getTrapReceiverTable(devId);
        
        if (new TrapReceiverVerifier(MAX_ENTRIES).okToAdd(tr, list)) {
            list.addAll(tr);
            addTrapReceivers(devId, tr);
        }
        
		return list;
	}
	
    /**
	 * This method is used to set the trap receivers for the device.
	 *
	 * If there is a problem, a IOException will be thrown with a
	 * detailed message as to the exact cause of the problem.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param tr is an instance of trap receiver object.
	 * @param timeout is not used.
	 * @param retries is not used.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	public Vector setTrapReceiver(DevID devId, Object tr, int timeout, int retries)
		throws VerifierException, IOException {
        
        Vector list = getTrapReceiverTable(devId);
        
        if (new TrapReceiverVerifier(MAX_ENTRIES).okToAdd(tr,list)){
            list.add(tr);
            Vector vec = new Vector();
            // The single receiver is wrapped in a vector so the same add routine can be used.
            vec.add(tr);
            addTrapReceivers(devId, vec);
        }
        
		return list;
	}
	
	/**
	 * This method is used to set the trap receivers for the device.
	 *
	 * If there is a problem, a IOException will be thrown with a
	 * detailed message as to the exact cause of the problem.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param tr is an instance of trap receiver object.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	@Override
	public Vector setTrapReceiver(DevID devId, Object tr) 
		throws VerifierException, IOException {
            
        Vector list = getTrapReceiverTable(devId);
        
        if (new TrapReceiverVerifier(MAX_ENTRIES).okToAdd(tr,list)){
            list.add(tr);
            Vector vec = new Vector();
            vec.add(tr);
            addTrapReceivers(devId, vec);
        }
        
		return list;
	}
	
	/**
	 * This method is used to remove the trap receiver to from the device.
	 *
	 * If there is a problem, a IOException will be thrown with a
	 *  detailed message as to the exact cause of the problem.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param traps is a vector of trap receivers to be removed.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	@Override
	public Vector removeTrapReceivers(DevID devId, Vector traps)
		throws VerifierException, IOException {
	    Vector list = getTrapReceiverTable(devId);
	
		if (new TrapReceiverVerifier(MAX_ENTRIES).okToRemove(traps,list)){
			list.removeAll(traps);
			// Only the listed receivers are deleted, one row each, addressed by their own
			// addresses.
			delTrapReceivers(devId,traps);
		}
        
		return list;
	}
	
    /**
	 * This method is used to remove the trap receiver to from the device.
	 *
	 * If there is a problem, a IOException will be thrown with a
	 *  detailed message as to the exact cause of the problem.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param traps is a vector of trap receivers to be removed.
	 * @param timeout is not used.
	 * @param retries is not used.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	public Vector removeTrapReceivers(DevID devId, Vector traps, int timeout, int retries)
		throws VerifierException, IOException {
	    Vector list = getTrapReceiverTable(devId);
       
		if (new TrapReceiverVerifier(MAX_ENTRIES)
			.okToRemove(traps,list)){
			list.removeAll(traps);
			delTrapReceivers(devId,traps);
		}
        
		return list;
	}

	/**
	 * This method is used to remove all the trap receivers from the device.
	 *
	 * If there is a problem, a IOException will be thrown with a
	 * detailed message as to the exact cause of the problem.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	@Override
	public Vector removeAllTrapReceivers(DevID devId) 
		throws VerifierException, IOException {
		Vector list = getTrapReceiverTable(devId);
       
		// The whole table read from the device is passed as the removal set, and null as the
		// second argument.
		if (new TrapReceiverVerifier(MAX_ENTRIES).okToRemove(list,null)){
			// The rows are deleted on the device before the local list is cleared. If a delete
			// throws, the caller gets the exception and not the list.
			delTrapReceivers(devId,list);
			list.removeAllElements();
		}
        
		return list;
	}
	
	/**
	 * This method is used to remove all the trap receivers from the device.
	 *
	 * If there is a problem, a IOException will be thrown with a
	 * detailed message as to the exact cause of the problem.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param timeout is not used.
	 * @param retries is not used.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	public Vector removeAllTrapReceivers(DevID devId, int timeout, int retries) 
		throws VerifierException, IOException {
		Vector list = getTrapReceiverTable(devId);
        
		if (new TrapReceiverVerifier(MAX_ENTRIES).okToRemove(list,null)){
			delTrapReceivers(devId,list);
			list.removeAllElements();
		}
        
		return list;
	}
	
    /**
	 * This method is used to modify the trap receiver 
	 * from the device.
	 *
	 * If there is a problem, a IOException will be thrown with a
	 *  detailed message as to the exact cause of the problem.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param oldTrap is an instance of trap receiver to be modified.
     * @param newTrap is an instance of trap receiver to modify to.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	@Override
	public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap)
		throws VerifierException, IOException {
		Vector list = getTrapReceiverTable(devId);
        TrapReceiver oldTrapReceiver = (TrapReceiver) oldTrap;
        TrapReceiver newTrapReceiver = (TrapReceiver) newTrap;
        // The old community name is copied onto the caller's newTrap object before verification.
        // This happens even when the verifier then refuses the change.
        newTrapReceiver.setCommName(oldTrapReceiver.getCommName());
        
		if (new TrapReceiverVerifier(MAX_ENTRIES).okToModify(oldTrap,newTrap,list)){
			int i = list.indexOf(oldTrap);
		
			// The local list is updated before the device is changed, but it is only returned if
			// both device steps succeed.
			list.set(i, newTrap);
            
            Vector oldVec = new Vector();
            oldVec.add(oldTrap);
			// The old row is deleted first and the new one created afterwards, because rows are
			// keyed by address. If the add fails, the old row is already gone.
			delTrapReceivers(devId, oldVec);            
            
            Vector newVec = new Vector();
            newVec.add(newTrap);
			addTrapReceivers(devId, newVec);
		}
        
		return list;
	}
	
    /**
	 * This method is used to modify the trap receiver 
	 * from the device.
	 *
	 * If there is a problem, a IOException will be thrown with a
	 *  detailed message as to the exact cause of the problem.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param oldTrap is an instance of trap receiver to be modified.
	 * @param newTrap is an instance of trap receiver to modify to.
	 * @param timeout is not used.
	 * @param retries is not used.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	public Vector modifyTrapReceiver(DevID devId, Object oldTrap,
										Object newTrap, int timeout, int retries)
		throws VerifierException, IOException {
		Vector list = getTrapReceiverTable(devId);
        TrapReceiver oldTrapReceiver = (TrapReceiver) oldTrap;
        TrapReceiver newTrapReceiver = (TrapReceiver) newTrap;
        newTrapReceiver.setCommName(oldTrapReceiver.getCommName());
        
		if (new TrapReceiverVerifier(MAX_ENTRIES).okToModify(oldTrap,newTrap,list)){
			int i = list.indexOf(oldTrap);
			
            list.set(i, newTrap);
            
            Vector oldVec = new Vector();
            oldVec.add(oldTrap);
			delTrapReceivers(devId, oldVec);            
            
            Vector newVec = new Vector();
            newVec.add(newTrap);
			addTrapReceivers(devId, newVec);            
		}
        
		return list;
	}

	/**
	 * Gets the trap receiver table from the device.
	 *
	 * @return Vector of TrapReceiver
	 */
	protected Vector getTrapReceiverTable(DevID devId) throws IOException {
        // This routine opens its own session and closes it on every path shown, so callers must
        // not rely on a session remaining open afterwards.
        open(devId);
		Msg req = m_snmp.createMsg(m_ftarget);
		// Only the community column is walked. The row instance is taken from each OID returned.
		req.getPdu().addOid(OID_TrapDestCommunity);
		WalkTable walk = m_snmp.walk(m_ftarget, req);
		
		if (walk == null) {
            close();
			throw new IOException("Timed out");
		}
		
		if (!walk.getEndMsg().isOk()) {
            close();
			throw new IOException(walk.getEndMsg().getErrString());
		}
		Vector list = new Vector();
		
		int rows = walk.getNumRows();
		int cols = walk.getNumCols();
		String instance = null;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				AsnObj oidObj = walk.getOid(r, c);
				AsnObj commObj = walk.getVal(r, c);
				String commOid = oidObj.asOidString();
				// the row instance following the community column oid
				instance = commOid.substring(OID_TrapDestCommunity.length() + 1);

				// The third constructor argument is always 0 here, since no other column is read.
				TrapReceiver tr = new TrapReceiver(
						instance,
						commObj.asString(),
					    0);

				list.add(tr);
			}
		}
        close();
		return list;
	}

    protected void delTrapReceivers(DevID devId, Vector list) throws IOException {
        
        // An empty list returns at once, without opening a session.
        if (list.size() == 0) {
            return;
        }
            
        // The retry count from devId is the number of set attempts per receiver. A count of 0
        // makes no attempt, so the method throws for the first receiver.
        int retry = devId.getSnmpRetry();
        boolean success = false;
        int slp = 0;
        
        //
        // pause between retries, using a slow down factor for low timeout values
        //
        
        if (devId.getSnmpTimeout() < 6000) {
           // The pause after a failed attempt brings the total wait per attempt to about 6000 ms.
           // For example, a 2000 ms timeout gives a 4000 ms sleep. A timeout of 6000 ms or more
           // gives no sleep.
           slp = 6000 - devId.getSnmpTimeout();
        }
        
        open(devId);
        // The SNMP layer is set to a single try, so retries are handled only by the loop below.
        m_ftarget.setRetryTimeout(1, devId.getSnmpTimeout());
        
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			TrapReceiver tr = (TrapReceiver)iter.next();
            
            success = false;
            
            for (int i = 0; i < retry; i++) {

                Msg req = m_snmp.createMsg(m_ftarget);
                Pdu pdu = req.getPdu();
                
                // The row is addressed by the receiver address, which matches the instance parsed
                // in getTrapReceiverTable.
                pdu.addVB(OID_TrapDestRowStatus + "." + tr.getAddr(), RS_DELETE);
                
                Msg resp = m_snmp.set(m_ftarget, req);
                if (!resp.isOk()) {
                    try {
                       // An interrupt only cuts the pause short. It is neither rethrown nor
                       // recorded.
                       Thread.sleep(slp);
                    } catch(InterruptedException ie) { ; }
                    
                    // an error occured, check to see if it was actually deleted due to timeout
                    
                    req = m_snmp.createMsg(m_ftarget);
                    // A failed set may still have been applied, so the row is looked up again by
                    // reading its community cell.
                    req.getPdu().addOid(OID_TrapDestCommunity + "." + tr.getAddr());
                    resp = m_snmp.get(m_ftarget, req);
                    // The delete counts as done when that get fails, whatever the reason for the
                    // failure.
                    if (!resp.isOk()) {
                        success = true;
                        break;
                    } 
                } else {
                    success = true;
                    break;
                }
            }
            if (!success) {
                // we exceeded our retry limit
                close();
                // The session is closed before throwing. Receivers later in the list are not
                // processed.
                throw new IOException("Failed to delete the trap receiver " + tr.getAddr());
            }
            
		}
        close();
    }
	
	/**
	 * Creates one row per receiver with the same retry and pause scheme as delTrapReceivers. An
	 * empty list returns without opening a session.
	 */
	protected void addTrapReceivers(DevID devId, Vector list) throws IOException {
	    if (list.size() == 0) {
            return;
        }
        
        int retry = devId.getSnmpRetry();
        boolean success = false;
        int slp = 0;
    
        //
        // pause between retries, using a slow down factor for low timeout values
        //
        
        if (devId.getSnmpTimeout() < 6000) {
           slp = 6000 - devId.getSnmpTimeout();
        }
                       
        open(devId);
        m_ftarget.setRetryTimeout(1, devId.getSnmpTimeout());

		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			TrapReceiver tr = (TrapReceiver)iter.next();
			
			success = false;
			
			for (int i = 0; i < retry; i++) {
			
                Msg req = m_snmp.createMsg(m_ftarget);

                Pdu pdu = req.getPdu();
                AsnObj addrOctObj = new AsnObj();

                // 64 is the SNMP IpAddress tag
                addrOctObj.set((byte) 64, tr.getAddr());

                // Create status and community go in one set, so one request both creates the row
                // and fills it.
                pdu.addVB(OID_TrapDestRowStatus + "." + tr.getAddr(), RS_CREATE);
                pdu.addVB(OID_TrapDestCommunity + "." + tr.getAddr(), tr.getCommName());

                Msg resp = m_snmp.set(m_ftarget, req);
                if (!resp.isOk()) {
                    try {
                        Thread.sleep(slp);
                    } catch(InterruptedException ie) {;}
                    // an error occured, check to see if it was actually added due to timeout
                    req = m_snmp.createMsg(m_ftarget);
                    req.getPdu().addOid(OID_TrapDestCommunity + "." + tr.getAddr());
                    resp = m_snmp.get(m_ftarget, req);
                    // The reverse of the delete check applies here: a readable community cell
                    // means the row exists, so the add counts as done.
                    if (resp.isOk()) {
                        success = true;
                        break;
                    } 
                } else {
                    success = true;
                    break;
                }
		    }
            if (!success) {
                // we exceeded our retry limit
                close();
                // The receivers added before this failure stay on the device.
                throw new IOException("Failed to add the trap receiver " + tr.getAddr());
            }
        }
        close();
	}	
}
