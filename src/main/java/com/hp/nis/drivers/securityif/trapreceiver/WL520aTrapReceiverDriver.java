package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.WL520CliSecurityDriver;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is the driver class for
 * managing devices which implement the Orinoco trap destination table.
 *
 */
public class WL520aTrapReceiverDriver extends WL520CliSecurityDriver {

	/**
	 * Base OID of the trap destination table and its columns. Only this base feeds the table OIDs
	 * below.
	 */
	private static final String OID_orinocoSNMP =
		".1.3.6.1.4.1.11898.2.1.4";  
	private static final String OID_orinoco =
		".1.3.6.1.4.1.11.2.14";
	
	// table oid prefixes
	private static final String OID_orinocoTrapDestTable =
		OID_orinocoSNMP + ".5"; 
	/**
	 * Each column OID below gets the row instance appended as ".<row>" when a single cell is
	 * addressed.
	 */
	private static final String OID_orinocoTrapDestTableEntry =
		OID_orinocoTrapDestTable + ".1";
	private static final String OID_orinocoTrapDestIpAddress =
		OID_orinocoTrapDestTableEntry + ".2";
	private static final String OID_orinocoTrapDestPassword =
		OID_orinocoTrapDestTableEntry + ".3";
	private static final String OID_orinocoTrapDestStatus =
		OID_orinocoTrapDestTableEntry + ".5";

	// settings for trap receiver status
	private static final int RS_ENABLE = 1;
	/**
	 * Row status values written to the status column. Only RS_DELETE and RS_CREATE are sent by
	 * this class.
	 */
	private static final int RS_DISABLE = 2;
	private static final int RS_DELETE = 3;
	private static final int RS_CREATE = 4;

	/**
     * The trap destination community name.
     */
    public static final String TRAP_DEST_COMMUNITY = "public";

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
		// Every public operation follows the same order: open, read the current table from the
		// device, change it, then close.
		Vector list = new Vector();
		try {
			open(devId);
			list = getTrapReceiverTable();
		}
		catch (IOException ioe) {
			// The session is closed before the exception is rethrown. Only the message is carried
			// over to the new IOException, so the original stack trace is lost.
			close();
			throw new IOException(ioe.getMessage());
		}
		close();
		return list;
	}

	/**
	 * This method is used to get all the trap receivers from the device.
	 *
	 * @param devId is an instance of a DevID which contains communication
	 *              parameters for contacting the device.
	 * @param timeout is the SNMP timeout value to use.
	 * @param retries is the SNMP retry value to use.
	 * @return a vector containing TrapReceiver represent the
	 *				the trap receiver table.
	 */
	public Vector getTrapReceivers(DevID devId, int timeout, int retries) 
		throws IOException {
		Vector list = new Vector();
		try {
			open(devId, timeout, retries);
			list = getTrapReceiverTable();
		}
		catch (IOException ioe) {
			close();
			throw new IOException(ioe.getMessage());
		}
		close();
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
	 * @param timeout is the SNMP timeout value to use.
	 * @param retries is the SNMP retry value to use.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	public Vector setTrapReceiver(DevID devId, Vector tr, int timeout, int retries) 
		throws VerifierException, IOException {
        Vector list = new Vector();
		try {
			// The verifier checks the requested additions against the table just read. When it
			// refuses, nothing is written and the returned list is the device table as read.
			open(devId, timeout, retries);
			list = getTrapReceiverTable();

			if (new TrapReceiverVerifier().okToAdd(tr, list)) {
				// The new receivers are appended after the existing ones, so the whole table is
				// rewritten with the old entries first.
				list.addAll(tr);
				setTrapReceivers(list);
			}
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		finally {
			close();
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
        Vector list = new Vector();
		try {
			open(devId);
			list = getTrapReceiverTable();

			if (new TrapReceiverVerifier().okToAdd(tr, list)) {
				list.addAll(tr);
				setTrapReceivers(list);
			}
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		finally {
			close();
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
	 * @param timeout is the SNMP timeout value to use.
	 * @param retries is the SNMP retry value to use.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	public Vector setTrapReceiver(DevID devId, Object tr, int timeout, int retries)
				throws VerifierException, IOException {
        Vector list = new Vector();
		try {
			open(devId, timeout, retries);
			list = getTrapReceiverTable();

			// A single receiver is checked and appended the same way as a vector of receivers.
			if (new TrapReceiverVerifier().okToAdd(tr, list)) {
				list.add(tr);
				setTrapReceivers(list);
			}
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		finally {
			close();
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
        Vector list = new Vector();
		try {
			open(devId);
			list = getTrapReceiverTable();

			if (new TrapReceiverVerifier().okToAdd(tr, list)) {
				list.add(tr);
				setTrapReceivers(list);
			}
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		finally {
			close();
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
        Vector list = new Vector();
		try {
			open(devId);
			list = getTrapReceiverTable();
	
			// Entries are matched with removeAll, which relies on TrapReceiver.equals. The table
			// is then rewritten without them instead of deleting single rows.
			if (new TrapReceiverVerifier().okToRemove(traps, list)) {
				list.removeAll(traps);
				setTrapReceivers(list);
			}
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		finally {
			close();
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
	 * @param timeout is the SNMP timeout value to use.
	 * @param retries is the SNMP retry value to use.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	public Vector removeTrapReceivers(DevID devId, Vector traps,
						int timeout, int retries)
		throws VerifierException, IOException {
        Vector list = new Vector();
		try {
			open(devId, timeout, retries);
			list = getTrapReceiverTable();
	
			if (new TrapReceiverVerifier().okToRemove(traps, list)) {
				list.removeAll(traps);
				setTrapReceivers(list);
			}
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		finally {
			close();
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
		Vector list = new Vector();
		try {
			open(devId);
			list = getTrapReceiverTable();

			// For remove-all, the whole current table is passed as the removal set and null as the
			// second argument.
			if (new TrapReceiverVerifier().okToRemove(list, null)) {
				// The emptied list is written back. setTrapReceivers deletes every existing row
				// and then creates none.
				list.removeAllElements();
				setTrapReceivers(list);
			}
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		finally {
			close();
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
	 * @param timeout is the SNMP timeout value to use.
	 * @param retries is the SNMP retry value to use.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	public Vector removeAllTrapReceivers(DevID devId,
						int timeout, int retries)
		throws VerifierException, IOException {
		Vector list = new Vector();
		try {
			open(devId, timeout, retries);
			list = getTrapReceiverTable();

			if (new TrapReceiverVerifier().okToRemove(list, null)) {
				list.removeAllElements();
				setTrapReceivers(list);
			}
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		finally {
			close();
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
	 * @param oldTrap is the trap receiver to be modified.
	 * @param newTrap is the trap receiver to modify to.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	@Override
	public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap)
		throws VerifierException, IOException {
		Vector list = new Vector();
		try {
			open(devId);
			list = getTrapReceiverTable();
	
			if (new TrapReceiverVerifier().okToModify(oldTrap, newTrap, list)) {
				// The verifier has accepted oldTrap, so indexOf locates it in the table by equals.
				// The same index then receives newTrap, which keeps the order of the table.
				int i = list.indexOf(oldTrap);
			
				list.set(i, newTrap);
				setTrapReceivers(list);
			}
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		finally {
			close();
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
	 * @param oldTrap is the trap receiver to be modified.
	 * @param newTrap is the trap receiver to modify to.
	 * @param timeout is the SNMP timeout value to use.
	 * @param retries is the SNMP retry value to use.
	 * @return a vector containing TrapReceiver represent the
	 *				modified trap receiver table.
	 */
	public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap,
										int timeout, int retries)
					throws VerifierException, IOException {
		Vector list = new Vector();
		try {
			open(devId, timeout, retries);
			list = getTrapReceiverTable();
	
			if (new TrapReceiverVerifier().okToModify(oldTrap, newTrap, list)) {
				int i = list.indexOf(oldTrap);
			
				/* a modification deletes all of the existing trap receivers
				 * and then adds them back one by one.
				 */
				list.set(i, newTrap);
				setTrapReceivers(list);
			}
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		finally {
			close();
		}
		return list;
	}

	/**
	 * Replaces the trap receiver table with the given trap receivers.
	 *
	 * @param list Vector of trap receivers
	 */
	public void setTrapReceivers(Vector list) throws IOException {
		// The table is read again from the device and every existing row is deleted before any row
		// is created. The device table is therefore replaced, not merged. If a later create fails,
		// the deleted rows are already gone.
		deleteTrapReceiverTable(getTrapReceiverTable());
		// we gotta create all of the rows in the table.
		int tableRow = 0;
		
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			TrapReceiver tr = (TrapReceiver)iter.next();
			
			// The row instance is appended to each column OID as ".<row>". With tableRow 0, for
			// example, the status cell is OID_orinocoTrapDestStatus + ".0".
			String rowOid = "." + tableRow++;
			Msg req = m_snmp.createMsg(m_ftarget);
			Pdu pdu = req.getPdu();
			AsnObj addrOctObj = new AsnObj();

			// 64 is the SNMP IpAddress tag
			addrOctObj.set((byte) 64, tr.getAddr());
			pdu.addVB(OID_orinocoTrapDestIpAddress + rowOid, addrOctObj);
			pdu.addVB(OID_orinocoTrapDestPassword + rowOid, tr.getCommName());
			// The address, the password column (filled with the community name) and the create
			// status go in one PDU, so each row is created by a single set.
			pdu.addVB(OID_orinocoTrapDestStatus + rowOid, RS_CREATE);

			// Each receiver is written in its own set request. A failure throws at once, and the
			// receivers that come later are not written.
			Msg resp = m_snmp.set(m_ftarget, req);
			if (!resp.isOk()) {
				throw new IOException(resp.getErrString());
			}
		}
	}

	/**
	 * Gets the trap receiver table from the device.
	 *
	 * @return Vector of TrapReceiver
	 */
	protected Vector getTrapReceiverTable() throws IOException {
		// The IP address and password columns are walked. The row instance is taken from the
		// address column.
		Msg req = m_snmp.createMsg(m_ftarget);
		req.getPdu().addOid(OID_orinocoTrapDestIpAddress);
		req.getPdu().addOid(OID_orinocoTrapDestPassword);
		WalkTable walk = m_snmp.walk(m_ftarget, req);
		
		// A null walk is reported as a timeout.
		if (walk == null) {
			throw new IOException("Timed out");
		}
		
		if (!walk.getEndMsg().isOk()) {
			throw new IOException(walk.getEndMsg().getErrString());
		}
		Vector list = new Vector();
		
		int rows = walk.getNumRows();
		int cols = walk.getNumCols();
		
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				AsnObj oidObj = walk.getOid(r, c);
				AsnObj valObj = walk.getVal(r, c);
				Vector oidList = oidObj.asOid();
				
				// the last number in the oid list is the instance of the
				// row in the orinocoTrapDestTable.
				Long tableRowL = (Long)oidList.lastElement();
				Integer tableRow = new Integer(tableRowL.intValue());
				
				AsnObj commObj = walk.getVal(r, ++c);

				TrapReceiver tr = new TrapReceiver(
						tableRow,
						valObj.stringValue(),
						asIpAddressOnly(valObj.asBytes()),
						commObj.asString());

				list.add(tr);
			}
		}
		return list;
	}

	/**
	 * Deletes the given trap receivers from the device, last row first.
	 *
	 * @param list Vector of the trap receivers to delete.
	 */
	protected void deleteTrapReceiverTable(Vector list) throws IOException {
		// Rows are deleted from the last list entry back to the first. Each delete is addressed by
		// the row number stored in the receiver, not by its position in the list.
		for (int i = list.size() - 1; i >= 0; i -= 1) {
			TrapReceiver tr = (TrapReceiver)list.get(i);
	
			Msg req = m_snmp.createMsg(m_ftarget);
			req.getPdu().addVB(OID_orinocoTrapDestStatus +
						"." + tr.getTableRow(), RS_DELETE);
			Msg resp = m_snmp.set(m_ftarget, req);
			// The first failed delete stops the loop, so the rows still left in the list stay on
			// the device.
			if (!resp.isOk()) {
				throw new IOException(resp.getErrString());
			}
		}
	}
}
