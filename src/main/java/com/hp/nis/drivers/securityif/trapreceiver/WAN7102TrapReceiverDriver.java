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

/**
 * Driver for the trap receiver table reached over SNMP. Every public operation opens a session,
 * reads the whole table, edits that copy in memory and then rewrites the full table. The session
 * is closed on every path, and an IOException is rethrown with its message only.
 */
public class WAN7102TrapReceiverDriver extends AbstractDevMgrDriver {

    // snmp oid constants
    private static final String hpWANRoutersSNMPTrapsTable = "1.3.6.1.4.1.11.2.14.11.7.1.11.2";
    private static final String hpWANRoutersSNMPTrapsEntry = "1.3.6.1.4.1.11.2.14.11.7.1.11.2.1";
    private static final String hpWANRoutersSNMPTrapsIndex = "1.3.6.1.4.1.11.2.14.11.7.1.11.2.1.1";
    private static final String hpWANRoutersSNMPTrapsString = "1.3.6.1.4.1.11.2.14.11.7.1.11.2.1.2";
    private static final String hpWANRoutersSNMPTrapsMngmtAddr = "1.3.6.1.4.1.11.2.14.11.7.1.11.2.1.3";

    /**
     * The status column is the row status. It is written with RS_DELETE to remove a row and with 4
     * (RS_CREATE) to activate a row once its address and community have been set.
     */
    private static final String hpWANRoutersSNMPTrapsStatus = "1.3.6.1.4.1.11.2.14.11.7.1.11.2.1.4";

    /**
     * Row status values written to the status column. RS_ENABLE and RS_DISABLE are not used in
     * this class.
     */
    private static final Integer RS_ENABLE = new Integer(1);
    private static final Integer RS_DISABLE = new Integer(2);
    private static final Integer RS_DELETE = new Integer(6);
    private static final Integer RS_CREATE = new Integer(4);

    /*
    * Constant that defines the destination community string for sending traps
    */
    public static final String TRAP_DEST_COMMUNITY = "public";

    /*
    * Indicates whether the driver implements the TrapReceiverIF 
    */
    public boolean isTrapReceiverIF() {
	return true;
    }

    /** Retrieves a vector containing the TrapReceiver objects
    * @param devID an object that identifies the device
    * @return a Vector of TrapReceiver objects
    * @exception IOException thrown if the command fails
    * @see com.hp.nis.devmgr.common.TrapReceiver
    */
    public Vector getTrapReceivers(DevID devID) throws IOException {
	Vector list = new Vector();

	try {
	    open(devID);
	    list = getTrapReceiverTable(devID);
	}
	catch (IOException e) {
	    close();
	    throw new IOException(e.getMessage());
	}
	close();
	return list;
    }
    
    /** Retrieves a vector containing the TrapReceiver objects
       * @param devID an object that identifies the device
       * @param timeoutTime the timeout interval to use to detect mgmt contact
       * @param numRetries number of times to retry a request before failing
       * @return a Vector of TrapReceiver objects
       * @exception IOException thrown if the command fails
       * @see com.hp.nis.devmgr.common.TrapReceiver
       */
    public Vector getTrapReceivers(DevID devID, int timeoutTime, int numRetries) throws IOException {
	Vector list = new Vector();
	try {
	    open(devID, timeoutTime, numRetries);
	    list = getTrapReceiverTable(devID);
	}
	catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	}
	close();
	return list;
    }

    
    /** Sets a vector of TrapReceiver objects on the device
    * @param devID an object that identifies the device
    * @param tr a vector of TrapReceiver objects to set on the device
    * @param timeoutTime the timeout interval to use to detect mgmt contact
    * @param numRetries number of times to retry a request before failing
    * @return a Vector of TrapReceiver objects
    * @see com.hp.nis.devmgr.common.TrapReceiver
    * @exception IOException thrown if the command fails
    */
    public Vector setTrapReceiver(DevID devID, Vector tr, int timeoutTime, int numRetries)
    throws VerifierException, IOException {
	Vector list = new Vector();

	try {
	    open(devID, timeoutTime, numRetries);
	    list = getTrapReceiverTable(devID);

	    // The device is written only when the verifier allows the addition. If it returns false
	    // the table is left unchanged and the list that was read is returned without the new
	    // entries.
	    if ((new TrapReceiverVerifier()).okToAdd(tr, list)) {
		list.addAll(tr);
		setTrapReceivers(list,devID);
	    }
	}
	catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	}
	catch (VerifierException ve) {
	    close();
	    throw (ve);
	}
	close();
	return list;
    }
    
    /** Sets a vector of TrapReceiver objects on the device
    * @param devID an object that identifies the device
    * @param tr a vector of TrapReceiver objects to set on the device
    * @return a Vector of TrapReceiver objects
    * @see com.hp.nis.devmgr.common.TrapReceiver
    * @exception IOException thrown if the command fails
    */
    public Vector setTrapReceiver(DevID devID, Vector tr) throws VerifierException, IOException {
	Vector list = new Vector();

	try {
	    open(devID);
	    list = getTrapReceiverTable(devID);
	    if ((new TrapReceiverVerifier()).okToAdd(tr, list)) {
		list.addAll(tr);
		setTrapReceivers(list,devID);
	    }
	}
	catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	}
	catch (VerifierException ve) {
	    close();
	    throw (ve);
	}
	close();
	return list;
    }
    
    /** Sets a TrapReceiver object on the device
    * @param devID an object that identifies the device
    * @param tr a Trap Receiver object to set on the device
    * @see com.hp.nis.devmgr.common.TrapReceiver
    * @param timeoutTime the timeout interval to use to detect mgmt contact
    * @param numRetries number of times to retry a request before failing
    * @return a Vector of TrapReceiver objects
    * @exception IOException thrown if the command fails
    */
    public Vector setTrapReceiver(DevID devID, Object tr, int timeoutTime, int numRetries)
    throws VerifierException, IOException {
	Vector list = new Vector();

	try {
	    open(devID, timeoutTime, numRetries);
	    list = getTrapReceiverTable(devID);
	    if ((new TrapReceiverVerifier()).okToAdd(tr, list)) {
		list.add(tr);
		setTrapReceivers(list,devID);
	    }
	}
	catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	}
	catch (VerifierException ve) {
	    close();
	    throw (ve);
	}
	close();
	return list;
    }

    /** Sets a TrapReceiver object on the device
    * @param devID an object that identifies the device
    * @param tr a Trap Receiver object to set on the device
    * @return a Vector of TrapReceiver objects
    */
    public Vector setTrapReceiver(DevID devID, Object tr) throws VerifierException, IOException {
	Vector list = new Vector();

	try {
	    open(devID);
	    list = getTrapReceiverTable(devID);
	    if ((new TrapReceiverVerifier()).okToAdd(tr, list)) {
		list.add(tr);
		setTrapReceivers(list, devID);
	    }
	}
	catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	}
	catch (VerifierException ve) {
	    close();
	    throw (ve);
	}
	close();
	return list;
    }


    /** Deletes a vector of specified TrapReceiver objects from a device
    * only the address and community string is used to delete from the device
    * @param devID an object that identifies the device
    * @param traps a vector of TrapReceiver objects to delete from the device
    */
    public Vector removeTrapReceivers(DevID devID, Vector traps) throws VerifierException, IOException {
	Vector list = new Vector();

	try {
	    open(devID);
	    list = getTrapReceiverTable(devID);
	    if ((new TrapReceiverVerifier()).okToRemove(traps, list)) {
		// removeAll relies on TrapReceiver.equals to match the entries read from the device.
		// Entries that do not match are silently kept.
		list.removeAll(traps);
		setTrapReceivers(list,devID);
	    }
	}
	catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	}
	catch (VerifierException ve) {
	    close();
	    throw (ve);
	}
	close();
	return list;
    }
    
    /** Deletes a vector of specified TrapReceiver objects from a device
    * only the address and community string is used to delete from the device
    * @param devID an object that identifies the device
    * @param traps a vector of TrapReceiver objects to delete from the device
    * @see com.hp.nis.devmgr.common.TrapReceiver
    * @param timeoutTime the timeout interval to use to detect mgmt contact
    * @param numRetries number of times to retry a request before failing
    */
    public Vector removeTrapReceivers(DevID devID, Vector traps, int timeoutTime, int numRetries)
    throws VerifierException, IOException {
	Vector list = new Vector();

	try {
	    open(devID, timeoutTime, numRetries);
	    list = getTrapReceiverTable(devID);
	    if ((new TrapReceiverVerifier()).okToRemove(traps, list)) {
		list.removeAll(traps);
		setTrapReceivers(list,devID);
	    }
	}
	catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	}
	catch (VerifierException ve) {
	    close();
	    throw (ve);
	}
	close();
	return list;
    }

    
    /** Removes all trap receivers on the device
    * @param devID an object that identifies the device
    * @return a Vector of TrapReceiver objects
    */
    public Vector removeAllTrapReceivers(DevID devID) throws VerifierException, IOException {
	Vector list = new Vector();

	try {
	    open(devID);
	    list = getTrapReceiverTable(devID);
	    // Passing the current table as the set to remove and null as the current list asks the
	    // verifier whether clearing everything is allowed. An empty list then rewrites an empty
	    // table, which deletes every row.
	    if ((new TrapReceiverVerifier()).okToRemove(list, null)) {
		list.removeAllElements();
		setTrapReceivers(list,devID);
	    }
	}
	catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	}
	catch (VerifierException ve) {
	    close();
	    throw (ve);
	}
	close();
	return list;
    }

    /** Removes all trap receivers on the device
    * @param devID an object that identifies the device
    * @param timeoutTime the timeout interval to use to detect mgmt contact
    * @param numRetries number of times to retry a request before failing
    * @return a Vector of TrapReceiver objects
    */
    public Vector removeAllTrapReceivers(DevID devID, int timeoutTime, int numRetries)
    throws VerifierException, IOException {
	Vector list = new Vector();

	try {
	    open(devID, timeoutTime, numRetries);
	    list = getTrapReceiverTable(devID);
	    if ((new TrapReceiverVerifier()).okToRemove(list, null)) {
		list.removeAllElements();
		setTrapReceivers(list, devID);
	    }
	}
	catch (IOException ioe) {
	    close();
	    throw new IOException(ioe.getMessage());
	}
	catch (VerifierException ve) {
	    close();
	    throw (ve);
	}
	close();
	return list;
    }

    
    /** Update the trap receivers on the device
    * @param oldTrap The TrapReceiver object to be modified/replaced
    * @param newTrap The TrapReceiver object to modify/replace with
    * @param devID an object that identifies the device
    * @return a Vector of TrapReceiver objects
    */
    public Vector modifyTrapReceiver(DevID devID, Object oldTrap, Object newTrap)
    throws VerifierException, IOException {
        Vector list = new Vector();


        // The casts throw ClassCastException before any session is opened if either argument is
        // not a TrapReceiver. The new receiver is changed in place by the caller's reference, so
        // its community name is overwritten even if the verifier later rejects the change.
        TrapReceiver oldTrapReceiver = (TrapReceiver) oldTrap;
        TrapReceiver newTrapReceiver = (TrapReceiver) newTrap;

        // keep the community string of the old receiver
        newTrapReceiver.setCommName(oldTrapReceiver.getCommName());

        try {
            open(devID);
            list = getTrapReceiverTable(devID);
            if ((new TrapReceiverVerifier()).okToModify(oldTrap, newTrap, list)) {
                // indexOf uses equals, so oldTrap must match an entry as read from the device. The
                // verifier is relied on to guarantee it is present, because set(-1, ...) would
                // throw.
                int i = list.indexOf(oldTrap);

                list.set(i, newTrap);
                setTrapReceivers(list, devID);
            }
        }
        catch (IOException ioe) {
            close();
            throw new IOException(ioe.getMessage());
        }
        catch (VerifierException ve) {
            close();
            throw (ve);
        }
        close();
        return list;
    }

    /** Update the trap receivers on the device
     * @param oldTrap The TrapReceiver object to be modified/replaced
     * @param newTrap The TrapReceiver object to modify/replace with
     * @param devID an object that identifies the device
     * @param timeoutTime the timeout interval to use to detect mgmt contact
     * @param numRetries number of times to retry a request before failing
     * @return a Vector of TrapReceiver objects
     */
    public Vector modifyTrapReceiver(DevID devID, Object oldTrap, Object newTrap,
    int timeoutTime, int numRetries)
    throws VerifierException, IOException {
  	Vector list = new Vector();


    TrapReceiver oldTrapReceiver = (TrapReceiver) oldTrap;
    TrapReceiver newTrapReceiver = (TrapReceiver) newTrap;

    // keep the community string of the old receiver
    newTrapReceiver.setCommName(oldTrapReceiver.getCommName());
    try {
      open(devID, timeoutTime, numRetries);
      list = getTrapReceiverTable(devID);
      if ((new TrapReceiverVerifier()).okToModify(oldTrap, newTrap, list)) {
	 int i = list.indexOf(oldTrap);
	 list.set(i, newTrap);
	 setTrapReceivers(list, devID);
      }
    }
    catch (IOException ioe) {
      close();
      throw new IOException(ioe.getMessage());
    }
    catch (VerifierException ve) {
      close();
      throw (ve);
    }
    close();
    return list;
    }
    

    /** pdu set the TrapReceiver objects on the device
    * @param list a vector of TrapReceiver objects to set on the device
    * @param devID an object that identifies the device
    * @see com.hp.nis.devmgr.common.TrapReceiver
    * @exception IOException thrown if the command fails
    */
    public void setTrapReceivers(Vector list, DevID devID) throws IOException  {
      // The table is read again and every existing row is deleted before anything is written. If a
      // later set fails partway, the device is left holding only the rows written so far.
      deleteTrapReceiverTable(getTrapReceiverTable(devID), devID);
      // New rows are numbered from 0 in list order, whatever indices they had before. For example,
      // three receivers are written to rows .0, .1 and .2.
      int tableRow = 0;
      for (Iterator iter = list.iterator(); iter.hasNext();) {
        // The row index is appended to each column OID. For example, row 2 of the address column
        // is hpWANRoutersSNMPTrapsMngmtAddr + ".2".
        String rowOid = "." + tableRow++;
        TrapReceiver tr = (TrapReceiver) iter.next();
        Msg req = m_snmp.createMsg(m_ftarget);

        // set address
        System.out.println("going to set address for traps ---"+ addrToOctet(tr.getAddr()));
        // The address and community are sent in one set. The row is activated in a second set only
        // after the first succeeds.
        req.getPdu().addVB(hpWANRoutersSNMPTrapsMngmtAddr+rowOid, new AsnObj(addrToOctet(tr.getAddr())));

        // set community
        req.getPdu().addVB(hpWANRoutersSNMPTrapsString+rowOid, new AsnObj(tr.getCommName()));

        Msg resp = m_snmp.set(m_ftarget, req);

        if (resp.isOk()) {
          // set status to active now
          req = m_snmp.createMsg(m_ftarget);
          req.getPdu().addVB(hpWANRoutersSNMPTrapsStatus+rowOid, new AsnObj(RS_CREATE.intValue()));
          resp = m_snmp.set(m_ftarget, req);
          if (!resp.isOk()) {
              System.out.println("resp for set trap is "+ resp.toString());
              System.out.println("error is " + resp.getErrString());
            throw new IOException("setTrapReceivers");
          }
          System.out.println(resp.getErrString());
          System.out.println("added to trap table successfully");
        } else {
          System.out.println("resp for set trap is "+ resp.toString());
          System.out.println("error is " + resp.getErrString());
          throw new IOException("setTrapReceivers");
        }
      }
    }

   protected Vector getTrapReceiverTable(DevID devID) throws IOException {
        System.out.println("target created");
        Msg req = m_snmp.createMsg(m_ftarget);
	req.getPdu().addOid(hpWANRoutersSNMPTrapsMngmtAddr);
	req.getPdu().addOid(hpWANRoutersSNMPTrapsString);

	// The walk retrieves the address and community columns together, so each row is expected to
	// hold them as column pairs.
	WalkTable wt = m_snmp.walk(m_ftarget, req);
	if (wt == null) {
	    throw new IOException("Timed out");
	}

	System.out.println("trap walk done --");

	System.out.println(wt.getEndMsg().getErrString());

	if (wt.getEndMsg().isOk()) {
	    Vector list = new Vector();
	    int rows = wt.getNumRows();
	    int cols = wt.getNumCols();
	    for (int r = 0; r < rows; r++) {
		for (int c = 0; c < cols; c++) {
		    // the table row index is the last component of the oid
		    AsnObj oidObj = wt.getOid(r, c);
		    AsnObj valObj = wt.getVal(r, c);
		    Vector oidList = oidObj.asOid();
		    // The last OID component is the table row index. It is kept so deleteTrapReceiverTable
		    // can address that row's status column.
		    Long tableRowL = (Long)oidList.lastElement();
		    Integer tableRow = new Integer(tableRowL.intValue());

		    // Advancing c here consumes two columns per receiver: column c holds the address and
		    // column c+1 holds the community. This assumes the column count is even, otherwise
		    // getVal reads past the last column.
		    c++; // get the next column which is the community name
		    AsnObj commObj = wt.getVal(r, c);
		    TrapReceiver tr =
		    new TrapReceiver(tableRow, valObj.stringValue(),
							   valObj.asIpString(), commObj.asString());
		    list.add(tr);
		} // end of for c
	    } // end of for r

	    return list;
	} else {
	    throw new IOException("pduWalkB");
	}
    }

    protected void deleteTrapReceiverTable(Vector list, DevID devID) throws IOException {
	// Rows are deleted by their stored table index, one set per row. The loop runs from the last
	// entry to the first and stops at the first failed delete with an IOException.
	for (int i=list.size()-1; i >=0; i--) {
	    TrapReceiver tr = (TrapReceiver)list.get(i);
	    Msg req = m_snmp.createMsg(m_ftarget);
	    req.getPdu().addVB(hpWANRoutersSNMPTrapsStatus+"."+tr.getTableRow(), new AsnObj(RS_DELETE.intValue()));
	    Msg resp = m_snmp.set(m_ftarget, req);
	    if (!resp.isOk()) {
	      System.out.println("delete trap receiver failed ---- "+ resp.toString()+"==="+resp.getErrString());

	      throw new IOException("deleteTrapReceiverTable");
	    }
	    System.out.println(resp.getErrString());
	    System.out.println("deleted successfully");
	}
    }
}
