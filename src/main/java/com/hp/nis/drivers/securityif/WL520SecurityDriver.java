package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.WL520TrapReceiverDriver;
import com.hp.nis.drivers.securityif.verifier.AuthMgrVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Security driver that manages passwords and the IP authorized-manager table over SNMP, with a CLI
 * session for the rest.
 */
public class WL520SecurityDriver extends WL520TrapReceiverDriver {
	private static final String OID_orinocoSNMP = ".1.3.6.1.4.1.11898.2.1.4";
	private static final String OID_orinocoTelnet = ".1.3.6.1.4.1.11898.2.1.7";
	/**
	 * This OID has no leading dot, unlike the other bases.
	 */
	private static final String OID_orinocoHTTP = "1.3.6.1.4.1.11898.2.1.16";
	private static final String OID_orincoAccessTable = OID_orinocoSNMP + ".4";

	/**
	 * Row status values written to the access table's status column; only delete and create are
	 * used here.
	 */
	private static final int RS_ENABLE = 1;
	private static final int RS_DISABLE = 2;
	private static final int RS_DELETE = 3;
	private static final int RS_CREATE = 4;

	private static final String OID_orinocoSNMPReadPassword = OID_orinocoSNMP + ".1.0";
	private static final String OID_orinocoSNMPReadWritePassword = OID_orinocoSNMP+ ".2.0";

	private static final String OID_oriTelnetPassword = OID_orinocoTelnet + ".2.0";

	private static final String OID_oriHTTPPassword = OID_orinocoHTTP + ".2.0";

	private static final String OID_orinocoAuthIPMgrAddress = OID_orincoAccessTable + ".1.2";
	private static final String OID_orinocoAuthIPMgrMask = OID_orincoAccessTable + ".1.3";
	private static final String OID_orinocoAuthIPMgrAccess  = OID_orincoAccessTable + ".1.4";
	private static final String OID_orinocoAuthIPMgrStatus  = OID_orincoAccessTable + ".1.6";

	private static final String IP_MASK = "255.255.255.255";

	private static final Integer MGR_ACCESS_OPERATOR = new Integer(1);
	private static final Integer MGR_ACCESS_MANAGER = new Integer(2);
	private static final Integer oriSNMPAccessTableInterfaceBitmask = new Integer(15);

	private PropertyDB m_privateData;
	private int m_oldTimeout = 0;

	public WL520SecurityDriver()
	{
		m_httpPasswordOID = OID_oriHTTPPassword;
		m_telnetPasswordOID = OID_oriTelnetPassword;
		m_snmpReadPasswordOID = OID_orinocoSNMPReadPassword;
		m_snmpWritePasswordOID = OID_orinocoSNMPReadWritePassword;
		m_trc = DeviceMgrLoggerService.getDevMgrLogger();
	}

	@Override
	public AbstractCliSession openCLISession(DevID devId, int timeout)
		throws DevMgrException
	{
		// Same session reuse rule as the CLI driver: a new session logs in, while a reused one
		// saves its timeout and applies the device CLI timeout.
		if (m_cli == null)
		{
			m_cli = new SecurityCliWL520(devId, m_trc, m_privateData);
			SecurityErrorStatus err = m_cli.loginToDevice();
			if (err.getErr() != 0)
			{
				m_cli.logoutFromDevice();
				m_cli = null;
				throw new DevMgrException(err);
			}
			if (!devId.isManagementCliModeSSH())
			{
				if(timeout != 0)
				{
					m_cli.setSoTimeout(timeout);
				}
			}
		}
		else
		{
			m_oldTimeout = m_cli.getSoTimeout();
			m_cli.setSoTimeout(devId.getCliTimeout());
		}
		return m_cli;
	}

	@Override
	public void setCLISession(AbstractCliSession session)
	{
		m_cli = (SecurityCliWL520)session;
	}

	@Override
	public void closeCLISession()
	{
		if (m_cli != null)
		{
			// Keep-alive only restores the timeout saved when the session was reused; the session
			// itself stays open.
			if (m_keepSesssionAlive == true)
			{
				m_cli.setSoTimeout(m_oldTimeout);
			}
			else
			{
				m_cli.logoutFromDevice();
				m_cli = null;
			}
		}
	}

	@Override
	public Vector removeAuthMgrs(DevID devId, Vector amList, String commName)
		throws IOException, VerifierException
	{
		return removeAuthMgrs(devId, amList);
	}

	@Override
	public Vector removeAuthMgrs(DevID devId, Vector amList, String commName,
			boolean force) throws IOException, VerifierException
	{
		return removeAuthMgrs(devId, amList, force);
	}

	@Override
	public Vector modifyAuthMgr(DevID devId, Object oldAm, Object newAm, String commName)
			throws VerifierException, IOException
	{
		return modifyAuthMgr(devId,oldAm,newAm);
	}

	@Override
	public Vector setAuthMgr(DevID devId, Object authMgr, String commName)
		throws IOException, VerifierException
	{
		return setAuthMgr(devId,authMgr);
	}

	@Override
	public Vector setAuthMgr(DevID devId, Object authMgr, String commName, boolean force)
		throws IOException, VerifierException
	{
		return setAuthMgr(devId,authMgr,force);
	}

	/*
	 * Gets list of current ip authorized managers.
	 *
	 */
	@Override
	public Vector getAuthMgrs(DevID devId)
		throws IOException
	{
		Vector list = new Vector();

		try
		{
			// Every table operation opens the SNMP target first and must close it on both the
			// success and failure paths.
			open(devId);

			// Get list of current IP auth mgrs
			list = getIPAuthMgrsTable();
		}
		catch (IOException ioe)
		{
			close();
			// The cause is rethrown as a new IOException carrying only the message.
			throw new IOException(ioe.getMessage());
		}

		close();
		return list;
	}

	/**
	 * Removes a list of authorized managers from an auth managers list.
	 *
	 * @param devId
	 *            device-id for device.
	 * @param amList
	 *            list of authorized managers to remove.
	 * @return list of authorized managers.
	 */
	@Override
	public Vector removeAuthMgrs(DevID devId,Vector amList)
			throws IOException, VerifierException{

		Vector list = new Vector();

		try {
			open(devId);

			// Get all current auth managers
			list = getIPAuthMgrsTable();

			// Make sure ok to remove
			if (new AuthMgrVerifier().okToRemove(amList, list)) {
				// Remove authorized managers
				list.removeAll(amList);
				// setAuthMgrs deletes every row on the device and rewrites the whole list, so the
				// returned list is the new full table.
				setAuthMgrs(list);
			}
		} catch (IOException ioe) {
			close();
			throw new IOException(ioe.getMessage());
		}

		close();
		return list;
	} // end removeAuthMgrs

	/**
	 * Removes a list of authorized managers from an auth managers list.
	 *
	 * @param devId
	 *            device-id for device.
	 * @param amList
	 *            list of authorized managers to remove.
	 * @param force
	 *            true to remove the authorized managers without asking the
	 *            AuthMgr verifier.
	 * @return list of authorized managers.
	 */
	@Override
	public Vector removeAuthMgrs(DevID devId, Vector amList, boolean force)
			throws IOException, VerifierException {

		Vector list = new Vector();

		try {
			open(devId);

			// Get all current auth managers
			list = getIPAuthMgrsTable();

			// With force the verifier is skipped and the removal is written straight away.
			if (force) {
				// Remove authorized managers
				list.removeAll(amList);
				setAuthMgrs(list);
			} else {
				// Make sure ok to remove
				if (new AuthMgrVerifier().okToRemove(amList, list)) {
					// Remove authorized managers
					list.removeAll(amList);
					setAuthMgrs(list);
				}
			}
		} catch (IOException ioe) {
			close();
			throw new IOException(ioe.getMessage());
		}

		close();
		return list;

	}

	/**
	 * Change the state of an authorized manager.
	 *
	 * @param devId
	 *            device-id for device.
	 * @param oldAm
	 *            current authorized manager to set to new authorized manager
	 * @param newAm
	 *            new authorized manager
	 * @return table of authorized managers.
	 */
	@Override
	public Vector modifyAuthMgr(DevID devId, Object oldAm, Object newAm)
			throws VerifierException, IOException{


		Vector list = new Vector();

		try {
			open(devId);

			// Get all current auth managers
			list = getIPAuthMgrsTable();

			// Make sure ok to modify
			if (new AuthMgrVerifier().okToModify(oldAm, newAm, list)) {
				// Modify state of authorized manager
				int i = list.indexOf(oldAm);
				list.set(i, newAm);
				setAuthMgrs(list);
			}
		} catch (IOException ioe) {
			close();
			throw new IOException(ioe.getMessage());
		}

		close();
		return list;
	}

	/**
	 * Adds a list of authorized managers to an auth managers list.
	 *
	 * @param devId
	 *            device-id for device.
	 * @param amList
	 *            list of authorized managers to add.
	 * @return list of authorized managers.
	 */
	@Override
	public Vector setAuthMgr(DevID devId, Vector amList)
			throws IOException, VerifierException
	{
		Vector list = new Vector();

		try {
			open(devId);

			// Get all current auth managers
			list = getIPAuthMgrsTable();

			// Make sure ok to add
			if (new AuthMgrVerifier().okToAdd(amList, list)) {
				// Add authorized managers
				ListIterator l = amList.listIterator();
				// New managers are appended after the existing ones, and all are renumbered from 0
				// when written.
				while (l.hasNext()) {
					list.add(l.next());
				}

				setAuthMgrs(list);
			}
		} catch (IOException ioe) {
			close();
			throw new IOException(ioe.getMessage());
		}

		close();
		return list;
	}

	/**
	 * Adds an authorized manager to an auth managers list.
	 *
	 * @param devId
	 *            device-id for device.
	 * @param am
	 *            authorized manager to add.
	 * @return list of authorized managers.
	 */
	@Override
	public Vector setAuthMgr(DevID devId, Object am)
			throws IOException, VerifierException
	{
		Vector list = new Vector();

		try
		{
			open(devId);

			// Get all current auth managers
			list = getIPAuthMgrsTable();

			// Make sure ok to add
			if (new AuthMgrVerifier().okToAdd(am, list))
			{
				// Add authorized manager

				list.add(am);

				setAuthMgrs(list);

			} //end-if make sure ok to add

		} //end-try
		catch (IOException ioe)
		{
			close();
			throw new IOException(ioe.getMessage());
		}

		close();
		return list;

	} // end setAuthMgr

	/**
	 * Adds an authorized manager to an auth managers list.
	 *
	 * @param devId
	 *            device-id for device.
	 * @param am
	 *            authorized manager to add.
	 * @param force
	 *            true to add the authorized manager without asking the
	 *            AuthMgr verifier.
	 * @return list of authorized managers.
	 */
	@Override
	public Vector setAuthMgr(DevID devId, Object am, boolean force)
			throws IOException, VerifierException
	{
		Vector list = new Vector();

		try
		{
			open(devId);

			// Get all current auth managers
			list = getIPAuthMgrsTable();

			if (force)
			{
				// Add authorized manager

				list.add(am);

				setAuthMgrs(list);
			}
			else
			{
				// Make sure ok to add
				if (new AuthMgrVerifier().okToAdd(am, list))
				{
					// Add authorized manager
					list.add(am);

					setAuthMgrs(list);

				} //end-if
			}
		} //end-try
		catch (IOException ioe)
		{
			close();
			throw new IOException(ioe.getMessage());
		}

		close();
		return list;

	} // end setAuthMgr


	/**
	 * Walks the address, mask and access columns and builds one AuthMgr per row, taking the row
	 * index from the last sub-identifier of the address OID.
	 */
	protected Vector getIPAuthMgrsTable()
			throws IOException {

		// SetUp the SNMP message used to get the list of mgrs
		Msg req = m_snmp.createMsg(m_ftarget);
		Pdu pdu = req.getPdu();
		pdu.addOid(OID_orinocoAuthIPMgrAddress);
		pdu.addOid(OID_orinocoAuthIPMgrMask);
		pdu.addOid(OID_orinocoAuthIPMgrAccess);


		// Send the SNMP message
		WalkTable walk = m_snmp.walk(m_ftarget, req);

		// Check for SNMP walk on specified OID
		if (walk == null)
			throw new IOException("Timed out");

		if (!walk.getEndMsg().isOk())
			throw new IOException(walk.getEndMsg().getErrString());

	    // Add each IP AuthMgr to the list
	    Vector list = new Vector();
	    int rows = walk.getNumRows();
	    int cols = walk.getNumCols();
	    for (int r = 0; r < rows; r++) {
	      // Columns are consumed three at a time; c is advanced inside the loop so each group
	      // reads address, then mask, then access.
	      for (int c = 0; c < cols; c++) {
	        AsnObj oidObj = walk.getOid(r, c);
	        AsnObj valObj = walk.getVal(r, c);
	        Vector oidList = oidObj.asOid();

	        Long tableRowL = (Long) oidList.lastElement();
	        Integer tableRow= new Integer(tableRowL.intValue());
	        String ipaddress = valObj.asIpString();

	        //get the next column
	        c ++;

	        AsnObj maskObj = walk.getVal(r, c);
	        String mask = maskObj.asIpString();

	        //get the next column
	        c ++;
	        AsnObj accessObj = walk.getVal(r, c);
	        int access = accessObj.asInt();

	        list.add(new AuthMgr(tableRow,ipaddress,mask, access));
	      } //end-for each col
	    } //end-for each row
	    return list;

	}

	/**
	 * Marks every listed row for deletion in a single SET, addressing each row by its table row
	 * index.
	 */
	protected void deleteIPAuthMgrsTable(Vector list) throws IOException{
		// SetUp the SNMP message
		Msg req = m_snmp.createMsg(m_ftarget);
		Pdu pdu = req.getPdu();
    	Iterator iter = list.iterator();
    	while (iter.hasNext()) {
    		AuthMgr am = (AuthMgr) iter.next();
    		String lastOid = "." + am.getTableRow();
    		pdu.addVB(OID_orinocoAuthIPMgrStatus + lastOid, RS_DELETE);
    	}

		// Send the SNMP message
		Msg resp = m_snmp.set(m_ftarget, req);

		// Check if succesfully sent
		if (!resp.isOk())
			throw new IOException(resp.getErrString());

	}
	/**
	 * Sets entire list of authorized managers.
	 *
	 * @param list
	 *            list of authorized managers to set.
	 * @exception IOException
	 *                thrown if error from get, or error setting list.
	 */
    protected void setAuthMgrs(Vector list) throws IOException {

    	//delete the current auth managers on the device
    	 deleteIPAuthMgrsTable(getIPAuthMgrsTable());

    	// SetUp the SNMP message to set auth mgrs
    	Msg req = m_snmp.createMsg(m_ftarget);
    	Pdu pdu = req.getPdu();

    	//used to increment the row
    	int tableRow = 0;


    	Iterator iter = list.iterator();
    	while (iter.hasNext()) {
    		AuthMgr mgr = (AuthMgr) iter.next();
    		// Rows are numbered from 0 in list order, so the device row indexes change after every
    		// rewrite. For example, a list of three managers is written to rows .0, .1 and .2.
    		String lastOid = "." + tableRow ++;
    		AsnObj addrOctObj = new AsnObj();
    		// Address and mask are encoded as ASN.1 type 64 values.
    		addrOctObj.set((byte) 64, mgr.getAddr());
    		pdu.addVB(OID_orinocoAuthIPMgrAddress + lastOid, addrOctObj);
    		AsnObj maskObj = new AsnObj();
    		maskObj.set((byte) 64, mgr.getIpMask());
    		pdu.addVB(OID_orinocoAuthIPMgrMask + lastOid, maskObj);
    		pdu.addVB(OID_orinocoAuthIPMgrAccess + lastOid, mgr.getMaxAccess());
        	// Each row is created by setting its row status to create after its column values are
        	// set, all in the same PDU.
        	pdu.addVB(OID_orinocoAuthIPMgrStatus + lastOid, RS_CREATE);

    	}

		// Send the SNMP message
		Msg resp = m_snmp.set(m_ftarget, req);

		// Check if succesfully set
		if (!resp.isOk())
			throw new IOException(resp.getErrString());

    }

    @Override
    public String setSNMPReadPassword(DevID devId, String passwd) throws DevMgrException
    {
        // Length is checked before any SNMP traffic; outside the 6 to 32 range the call fails with
        // code 9.
        if (passwd.length()<6 ||  passwd.length()>32 )
        {
        	m_trc.trace(5, "WL520SecurityDriver::setSNMPReadPassword: Error while setting the read password" + "Community name must be 6-32 characters long");
            throw new DevMgrException(9, "Community name must be 6-32 characters long");
        }

    	// Setup OID to set SNMP read password
    	try {
        	open(devId);
    		Msg req = m_snmp.createMsg(m_ftarget);
        	Pdu pdu = req.getPdu();
        	pdu.addVB(OID_orinocoSNMPReadPassword, passwd);

        	//Send the SNMP message
            Msg resp = m_snmp.set(m_ftarget, req);

            //Check if succesfully set
    	    if(!resp.isOk())
            {
    	      m_trc.trace(5, "setSNMPReadPassword::Error1: " + resp.getErrString());
            throw new DevMgrException(resp);
    	    }
        } catch (DevMgrException e) {
      	  m_trc.trace(5, "setSNMPReadPassword::Error2: " + e.getErrorString());
      	  // Any failure, including a device rejection, is reported to the caller as code 5, and
      	  // the original status appears only in the trace.
      	  throw new DevMgrException(5);
        } catch (IOException e) {
        	m_trc.trace(5, "setSNMPReadPassword::Error3: " + e.toString());
            throw new DevMgrException(5);
      	} finally {
      		close();
      	}
        return passwd;
    }

    @Override
    public String setSNMPWritePassword (DevID devId, String passwd) throws DevMgrException
    {

        if (passwd.length()<6 ||  passwd.length()>32 )
        {
        	m_trc.trace(5, "WL520SecurityDriver::setSNMPWritePassword: Error while setting the write password" + "Community name must be 6-32 characters long");
            throw new DevMgrException(9, "Community name must be 6-32 characters long");
        }

    	// Setup OID to set SNMP write password
    	try {
        	open(devId);
    		Msg req = m_snmp.createMsg(m_ftarget);
        	Pdu pdu = req.getPdu();
        	pdu.addVB(OID_orinocoSNMPReadWritePassword, passwd);

        	//Send the SNMP message
            Msg resp = m_snmp.set(m_ftarget, req);

            //Check if succesfully set
    	    if(!resp.isOk())
            {
    	      m_trc.trace(5, "setSNMPWritePassword::Error1: " + resp.getErrString());
            throw new DevMgrException(resp);
    	    }
        } catch (DevMgrException e) {
      	  m_trc.trace(5, "setSNMPWritePassword::Error2: " + e.getErrorString());
      	  // Unlike the read password, a device rejection is rethrown with its original status
      	  // intact.
      	  throw e;
        } catch (IOException e) {
        	m_trc.trace(5, "setSNMPWritePassword::Error3: " + e.toString());
            throw new DevMgrException(5);
      	} finally {
      		close();
      	}
        return passwd;
    }

    @Override
    public String setTelnetPassword (DevID devId, String passwd) throws java.io.IOException
    {
    	// Setup OID to set Telnet password
    	try {
        	open(devId);
    		Msg req = m_snmp.createMsg(m_ftarget);
        	Pdu pdu = req.getPdu();
        	pdu.addVB(OID_oriTelnetPassword, passwd);

        	//Send the SNMP message
            Msg resp = m_snmp.set(m_ftarget, req);

            //Check if succesfully set
    	    if(!resp.isOk())
    	    {
    	      // close may run twice on this path, once here and once more in the catch block
    	      // below.
    	      close();
    	      throw new IOException(resp.getErrString());
    	    }
        } catch (IOException e) {
      	  close();
          throw new IOException(e.toString());
      	} 
        close();
        return passwd;
    }

    @Override
    public String setHTTPPassword (DevID devId, String passwd) throws java.io.IOException
    {
    	// Setup OID to set HTTP password
    	try {
        	open(devId);
    		Msg req = m_snmp.createMsg(m_ftarget);
        	Pdu pdu = req.getPdu();
        	pdu.addVB(OID_oriHTTPPassword, passwd);


        	//Send the SNMP message
            Msg resp = m_snmp.set(m_ftarget, req);

            //Check if succesfully set
    	    if(!resp.isOk())
    	    {
    	      close();
    	      throw new IOException(resp.getErrString());
    	    }
        } catch (IOException e) {
      	  close();
          throw new IOException(e.toString());
      	} 
        close();
        return passwd;
    }
}
