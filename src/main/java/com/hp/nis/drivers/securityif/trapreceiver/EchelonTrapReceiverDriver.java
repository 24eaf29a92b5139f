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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Driver that manages the security trap receiver table through SNMP; each row is indexed by the
 * receiver's IPv4 address.
 */
public class EchelonTrapReceiverDriver extends AbstractDevMgrDriver
{

    protected static final String     OID_icf                            = ".1.3.6.1.4.1.11.2.14";
    protected static final String     OID_hpIcfEchelon                   = OID_icf + ".11.9";
    protected static final String     OID_hpicfSecTrapHostEntry          = OID_hpIcfEchelon + ".1.1.1";
    protected static final String     OID_hpicfSecTrapHostIpAddress      = OID_hpicfSecTrapHostEntry + ".1";
    protected static final String     OID_hpicfSecTrapHostCommunity      = OID_hpicfSecTrapHostEntry + ".2";
    protected static final String     OID_hpicfSecTrapHostSNMPVersion        = OID_hpicfSecTrapHostEntry + ".3";
    protected static final String     OID_hpicfSecTrapHostRowStatus      = OID_hpicfSecTrapHostEntry + ".4";//active(1),createandgo(4),destroy(6)
    /**
     * Row status values written to the RowStatus column; only create-and-go and destroy are
     * written here.
     */
    protected static final int     RS_ACTIVE     = 1;
    protected static final int     RS_CREATE_AND_GO = 4;
    protected static final int     RS_DESTROY    = 6;

    private static final String       DOT             = ".";

    enum UpdateOperation {ADD,ADDALL,MODIFY,REMOVE,REMOVEALL}


    @Override
    public boolean isTrapReceiverIF() {
        return true;
    }

    @Override
    public boolean supportsTrapFilters() {
        return true;
    }

    /**
     * Slot name is ignored; the table is device wide, so every slot overload delegates to the
     * slot-less form.
     */
    @Override
    public Vector getTrapReceivers(DevID devId, String slotName) throws IOException {
        return getTrapReceivers(devId);
    }

    @Override
    public Vector setTrapReceiver(DevID devId, Object tr, String slotName) throws VerifierException, IOException {
        return setTrapReceiver(devId, tr);
    }

    @Override
    public Vector setTrapReceiver(DevID devId, Vector tr, String slotName) throws VerifierException, IOException {
        return setTrapReceiver(devId, tr);
    }

    @Override
    public Vector removeTrapReceivers(DevID devId, Vector tr, String slotName) throws VerifierException, IOException {
        return removeTrapReceivers(devId, tr);
    }

    @Override
    public Vector removeAllTrapReceivers(DevID devId, String slotName) throws VerifierException, IOException {
        return removeAllTrapReceivers(devId);
    }

    @Override
    public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap, String slotName)
    throws VerifierException, IOException {
        return modifyTrapReceiver(devId, oldTrap, newTrap);
    }

    /**
       Method to open connection for the gettrap, settrap etc.
       @param devId Device Identifier
       @param timeout timeout, or null for the default
       @param retries number of retries, or null for the default
       @return Vector of trap receivers
    */
    private Vector getTraps(DevID devId,
			    Integer timeout,
			    Integer retries)
	throws IOException
    {
	try {
	    // Custom timeout and retries apply only when both are given; if either is null the default
	    // open is used.
	    if (timeout != null && retries != null) {
		open(devId,timeout.intValue(),retries.intValue());
	    }else {
		open(devId);
	    }
	}catch(IOException ioe) {
		// The connection is closed before rethrowing so a failed open leaves nothing open. Only
		// the message is carried over.
		close();
		throw new IOException(ioe.getMessage());
	}
	// Reads the table on the connection just opened; the update calls that follow use the same
	// connection.
	return getTrapReceiverTable();
    }

    /**
       Method to call Verifier to do updates.
       @param oper Operation fo the update
       @param tr Trap receiver that needs operation etc to be done on
       @param trapTable The current trap receivers table to be take care of
       @param oldTrap Used in modify, this is the old trap
       @param newTrap Used in modify, this is the new trap
    */
    private void updateTraps(UpdateOperation oper,
			     Vector tr,
			     Vector trapTable,
			     Object oldTrap,
			     Object newTrap)
	throws VerifierException,IOException
    {
	switch(oper)
	{
	case ADDALL:
	    if(new TrapReceiverVerifier().okToAdd(tr,trapTable))
	    {
		// The merged table, existing rows included, is written with create-and-go, not just the
		// new entries.
		trapTable.addAll(tr);
		setTrapReceivers(trapTable,RS_CREATE_AND_GO);
	    }
	    break;
	case ADD:
	    if(new TrapReceiverVerifier().okToAdd(tr,trapTable))
		setTrapReceivers(tr,RS_CREATE_AND_GO);
	    break;
	case MODIFY:
	    if(new TrapReceiverVerifier().okToModify(oldTrap,newTrap,trapTable))
	    {
		// Rows are keyed by address, so the old row is destroyed before the new one is created.
		// The same Vector is cleared and reused for the second set.
		Vector modTable = new Vector();
		modTable.add(oldTrap);
		setTrapReceivers(modTable, RS_DESTROY);
		modTable.removeAllElements();
		modTable.add(newTrap);
		setTrapReceivers(modTable,RS_CREATE_AND_GO);
	    }
	    break;
	case REMOVE:
	    if(new TrapReceiverVerifier().okToRemove(tr, trapTable))
		setTrapReceivers(tr, RS_DESTROY);
	    break;
	case REMOVEALL:
	    // The verifier gets the current table and no reference table; every row read from the
	    // device is then destroyed.
	    if(new TrapReceiverVerifier().okToRemove(trapTable, null))
		setTrapReceivers(trapTable, RS_DESTROY);
	    break;
	default:
	    break;
	}
    }

    /**
       Returns the row status OID of the trap receiver specified by the "Ip" parameter.
       @param Ip IP address of the trap receiver
    */
    private String getOID(String Ip)
    {
	return OID_hpicfSecTrapHostRowStatus + DOT + Ip;
    }

    @Override
    public Vector getTrapReceivers(DevID devId) throws IOException
    {
	//Using default timeout and retries etc values
	return getTraps(devId,null,null);
    }

    private Vector getTrapReceivers(DevID devId,
				    int timeout,
				    int retries)
	throws IOException
    {
	return getTraps(devId,new Integer(timeout),new Integer(retries));
    }

    @Override
    public Vector setTrapReceiver(DevID devId, Vector tr) throws VerifierException,IOException
    {
	//Using default timeout and retries etc values
	Vector gtrapTable=getTraps(devId,null,null);
	//Vector of add values
	updateTraps(UpdateOperation.ADDALL,tr,gtrapTable,null,null);
	//Again here also we are not sending any settings
	gtrapTable=getTraps(devId,null,null);
	return gtrapTable;
    }

    /**
       setTrapReceiver That uses custom timeout,retries
    */
    private Vector setTrapReceiver(DevID devId, Vector tr, int timeout, int retries)
	throws VerifierException,IOException
    {
	Vector gtrapTable=getTraps(devId,timeout,retries);
	//Vector of add values
	updateTraps(UpdateOperation.ADDALL,tr,gtrapTable,null,null);
	// The re-read uses default timeout and retries, not the custom values used for the first read.
	gtrapTable=getTraps(devId,null,null);
	return gtrapTable;
    }

    /**
       setTrapReceiver That uses custom timeout,retries and
       for a single Trap Receiver
    */
    private Vector setTrapReceiver(DevID devId, Object tr, int timeout, int retries)
	throws VerifierException,IOException
    {
	Vector gtrapTable=getTraps(devId,timeout,retries);
	//Vector of add values
	Vector vTraps=new Vector();
	vTraps.add(tr);
	updateTraps(UpdateOperation.ADD,vTraps,gtrapTable,null,null);
	gtrapTable=getTraps(devId,timeout,retries);
	return gtrapTable;
    }

    @Override
    public Vector setTrapReceiver(DevID devId, Object tr) throws VerifierException,IOException
    {
	//Using default timeout and retries etc values
	Vector gtrapTable=getTraps(devId,null,null);
	// Any argument that is neither a Vector nor a TrapReceiver updates nothing; the table is still
	// re-read and returned.
	if(tr instanceof Vector)
	    updateTraps(UpdateOperation.ADD,(Vector)tr,gtrapTable,null,null);
	else if(tr instanceof TrapReceiver)
	{
	    // A single receiver is wrapped so the verifier and setTrapReceivers always take a Vector.
	    Vector vTraps=new Vector();
	    vTraps.add(tr);
	    updateTraps(UpdateOperation.ADD,vTraps,gtrapTable,null,null);
	}
	gtrapTable=getTraps(devId,null,null);
	return gtrapTable;
    }

    @Override
    public Vector removeTrapReceivers(DevID devId, Vector tr) throws VerifierException,IOException
    {
	//Using default timeout and retries etc values
	Vector gtrapTable=getTraps(devId,null,null);
	updateTraps(UpdateOperation.REMOVE,tr,gtrapTable,null,null);
	gtrapTable=getTraps(devId,null,null);
	return gtrapTable;
    }

    private Vector removeTrapReceivers(DevID devId, Vector tr, int timeout,
				       int retries)
	throws VerifierException,IOException
    {
	Vector gtrapTable=getTraps(devId,timeout,retries);
	updateTraps(UpdateOperation.REMOVE,tr,gtrapTable,null,null);
	gtrapTable=getTraps(devId,timeout,retries);
	return gtrapTable;
    }

    @Override
    public Vector removeAllTrapReceivers(DevID devId)
	throws VerifierException,IOException
    {
	//Using default timeout and retries etc values
	Vector gtrapTable=getTraps(devId,null,null);
	updateTraps(UpdateOperation.REMOVEALL,null,gtrapTable,null,null);
	gtrapTable=getTraps(devId,null,null);
	return gtrapTable;
    }

    private Vector removeAllTrapReceivers(DevID devId, int timeout, int retries)
	throws VerifierException,IOException
    {
	Vector gtrapTable=getTraps(devId,timeout,retries);
	updateTraps(UpdateOperation.REMOVEALL,null,gtrapTable,null,null);
	gtrapTable=getTraps(devId,timeout,retries);
	return gtrapTable;
    }

    @Override
    public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap)
	throws VerifierException,IOException
    {
	//Using default timeout and retries etc values
	Vector gtrapTable=getTraps(devId,null,null);
	updateTraps(UpdateOperation.MODIFY,null,gtrapTable,oldTrap,newTrap);
	gtrapTable = getTraps(devId,null,null);
	return gtrapTable;
    }

    private Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap, int timeout, int retries)
	throws VerifierException,IOException
    {
	Vector gtrapTable = getTraps(devId,timeout,retries);
	updateTraps(UpdateOperation.MODIFY,null,gtrapTable,oldTrap,newTrap);
	gtrapTable = getTraps(devId,timeout,retries);
	return gtrapTable;
    }

    /**
     * Sends one SNMP set per receiver, in table order. Elements must be TrapReceiver or the cast
     * fails.
     */
    protected void setTrapReceivers(Vector trapTable, int rowStatus)
	throws IOException
    {
	Iterator  iter = trapTable.iterator();
	while(iter.hasNext()) {
	    TrapReceiver tr = (TrapReceiver) iter.next();
	    // Only the address is used; the row is addressed by it alone.
	    String IpOID = getOID(tr.getAddr());
	    setTrapReceiver(IpOID, rowStatus);
	}
    }

    protected void setTrapReceiver(String IpOID,int rowStatus)
        throws IOException
     {
	 try {
	     Msg req = m_snmp.createMsg(m_ftarget);
	     // Only the RowStatus column is set; community and SNMP version are not written.
	     req.getPdu().addVB(IpOID, new AsnObj(rowStatus));
	     Msg resp = m_snmp.set(m_ftarget, req);
	     if (!resp.isOk())
		 throw new IOException(resp.getErrString());
	 } catch (Exception e) {
		 throw new IOException(e.getMessage());
	 }
     }

    protected Vector getTrapReceiverTable() throws IOException {
	Msg req = m_snmp.createMsg( m_ftarget );
	// Walks only the RowStatus column, so each row yields one receiver built from its index.
	req.getPdu().addOid( OID_hpicfSecTrapHostRowStatus );

	WalkTable walk = m_snmp.walk( m_ftarget, req );
	if( walk == null )
	    throw new IOException("Timed out");
	if(!walk.getEndMsg().isOk())
		throw new IOException( walk.getEndMsg().getErrString() );

	Vector trapTable =  new Vector();

	int rows =  walk.getNumRows();
	int cols = walk.getNumCols();
	// Each cell's OID carries the row index, so rows × columns receivers are produced; with a
	// single column that is one per row.
	for( int r = 0; r < rows; r++) {
	    for (int c = 0; c < cols; c++) {
		String strOID = walk.getOid(r,c).asOidString();
		StringTokenizer st = new StringTokenizer(strOID,".");
		ArrayList strList = new ArrayList();
		while(st.hasMoreElements())
		    strList.add(st.nextToken());
		// The OID must have at least four sub-identifiers, or the get calls below throw.
		int len = strList.size();
		// the last four sub-identifiers of the row OID form the IP address
		String IpAddr = (String)strList.get(len-4) + "." + (String)strList.get(len-3) + "." + (String)strList.get(len-2) + "." + (String)strList.get(len-1);
		TrapReceiver tr = new TrapReceiver(IpAddr);
		trapTable.add(tr);
	    }
	}
	return trapTable;
    }
}
