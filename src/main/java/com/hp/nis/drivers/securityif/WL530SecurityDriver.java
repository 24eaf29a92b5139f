/*
 * Manages an HP WL530 access point's security settings. A CLI session serves command-level work.
 * SNMP get and set requests on two password OIDs read and change the read and read-write community
 * strings. The constructor points the inherited password OID fields at the ".0" instance of those
 * OIDs, and every SNMP method here uses those fields. openCLISession logs in once and then reuses
 * the session, saving the old socket timeout so closeCLISession can restore it when the session is
 * kept alive. Each SNMP method calls open before its requests and close before it returns or
 * throws its own exceptions.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.WL530TrapReceiverDriver;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;

import java.io.IOException;
import java.util.Vector;

public class WL530SecurityDriver extends WL530TrapReceiverDriver {
	
	/**
	 * Base OIDs for the read community (this one) and the read-write community (next line); the
	 * constructor appends the ".0" instance.
	 */
	private static final String OID_SNMPReadPassword="1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.3.1";
	private static final String OID_SNMPReadWritePassword="1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.3.2";
	
	// This CLI object is used to establish and maintain the CLI session with the device
	protected SecurityCliWL530 m_cli = null;

	public WL530SecurityDriver()
	{
		super();
		// All SNMP gets and sets in this class address these instance OIDs through the inherited
		// fields, so they are fixed here before any request is built.
		m_snmpReadPasswordOID = OID_SNMPReadPassword + ".0";
		m_snmpWritePasswordOID = OID_SNMPReadWritePassword + ".0";
		m_trc = DeviceMgrLoggerService.getDevMgrLogger(); 
	}

	@Override
	public AbstractCliSession openCLISession(DevID devid, int timeout)
			throws DevMgrException {
		SecurityErrorStatus err;
        // Objectify the Connection and Login to the Device
		if (m_cli == null) {
			m_cli = new SecurityCliWL530(devid, m_trc, m_privateData);
			err = m_cli.loginToDevice();
			// A nonzero error code means login failed: the session is logged out and dropped so
			// the next call starts over, and the error goes to the caller inside a
			// DevMgrException.
			if (err.getErr() != 0) {
				m_cli.logoutFromDevice();
				m_cli = null;
				m_trc.trace(5," Failed to open CLI Session: ");
				throw new DevMgrException(err);
			}
			// set the timeout for all other command
			if (!(devid.isManagementCliModeSSH()) && timeout != 0)
				m_cli.setSoTimeout(timeout);
		} else {
			// On reuse, the current timeout is saved in m_oldTimeout so closeCLISession can
			// restore it when keep-alive is set; then the device's CLI timeout is applied.
			m_oldTimeout = m_cli.getSoTimeout();
			m_cli.setSoTimeout(devid.getCliTimeout());
		}
		return m_cli;
	}

	@Override
	public void setCLISession(AbstractCliSession session) {
		m_cli = (SecurityCliWL530) session;
	}

	@Override
	public void closeCLISession() {
		if (m_cli != null) {
			// With keep-alive set, the session stays open and only its timeout is reset; otherwise
			// it is logged out and dropped, so the next openCLISession logs in again.
			if (m_keepSesssionAlive) {
				m_cli.setSoTimeout(m_oldTimeout);
			} else {
				m_cli.logoutFromDevice();
				m_cli = null;
			}
		}
	}

	/** Returns a Vector of CommName objects **/
	@Override
	public Vector getCommNames(DevID devid) throws DevMgrException
	{
		return getCommNameTable(devid);
	}
	
	/** Fetches the commTable from the device
	 *  param1 : devid - DevID object
	 *  return : Vector of objects(CommName) from the device 
	 * */
	private Vector getCommNameTable(DevID devid) throws DevMgrException {
		Vector cnVec = new Vector();
		Msg req, respMsg;
		Pdu pdu;
		CommName cn;
		// Exceptions are held here rather than thrown at once so that the finally block's close
		// runs first; an IOException is then reported as DevMgrException(5).
		DevMgrException devMgrEx=null;
		IOException ioException = null;
		try {
			open(devid);
			req = m_snmp.createMsg(m_ftarget);
			pdu = req.getPdu();
			// Both OIDs go into one get request, so the response values come back in this order:
			// index 0 is the read community and index 1 is the read-write community.
			pdu.addOid(m_snmpReadPasswordOID);
			pdu.addOid(m_snmpWritePasswordOID);

			respMsg = m_snmp.get(m_ftarget, req);
			if (!respMsg.isOk()) {
				m_trc.trace(5,"getCommNameTable::Error1: "+respMsg.getErrString());
				throw new DevMgrException(respMsg);
			}
			// The read community is paired with (5, 2) and the read-write community with (5, 5).
			cn = new CommName(respMsg.getPdu().getVal(0).asString(), new Long(5),new Long(2));
			cnVec.add(cn);
			cn=new CommName(respMsg.getPdu().getVal(1).asString(), new Long(5),new Long(5));
			cnVec.add(cn);
		} 
		catch(DevMgrException e) {
			m_trc.trace(5,"getCommNameTable::Error2: "+e.toString());
			devMgrEx = e; 
		}
		catch(IOException e) {
			m_trc.trace(5,"getCommNameTable::Error3: "+e.toString());
			ioException = e;
		} finally {
			close();
		}
		if(devMgrEx!=null) {
			throw devMgrEx;
		} else if(ioException!=null) { 
			throw new DevMgrException(5);
		}
		return cnVec;
	} //getCommNameTable()

	/**
	 * Sets the passwd as Read comm string in the Access Device.
	 * param DevID - devid
	 * param String - passwd
	 * return String - passwd on Sucess, else throws DevMgrException
	 */
	@Override
	public String setSNMPReadPassword(DevID devid, String passwd)
			throws DevMgrException {
		Msg req, resp;
		Pdu pdu;
		String newReadComm;
		int retry = devid.getSnmpRetry();

		try
		{
			open(devid);
		}
		catch(IOException e)
    	{
    		close();
			m_trc.trace(5, "setSNMPReadPassword::Error1: "+e.toString());
			throw new DevMgrException(5);
        }
     	int slp = 5000;
		// The loop below supplies the repeats, bounded by the device's SNMP retry count; the
		// target's timeout comes from the device's SNMP timeout.
		m_ftarget.setRetryTimeout(1,devid.getSnmpTimeout());
		// A set that succeeds goes straight to the next pass, with no read-back. Only a set that
		// fails with message error 4 falls through to a 5-second wait and a read-back. That
		// read-back breaks the loop if the value matches and throws if it does not. Example: with
		// a retry count of 3 and every set OK, three sets are sent and passwd is returned. With a
		// count of 0, nothing is sent.
		for (int i=0;i<retry;i++) {
			req = m_snmp.createMsg(m_ftarget);
			pdu = req.getPdu();
			pdu.addVB(m_snmpReadPasswordOID,passwd);
			m_trc.trace(5,"setSNMPRead : OID "+m_snmpReadPasswordOID);
			resp = m_snmp.set(m_ftarget,req);
			if(resp.isOk()) {
				continue;
			}
			else {
				// Any error other than 4 ends the method with an exception; error 4 leads to the
				// read-back check instead.
				if(4!=resp.getMsgErr()) {
					close();
					m_trc.trace(5,"setSNMPReadPassword::Error4: "+resp.getErrString());
					throw new DevMgrException(resp);
				}
			}
			try{Thread.sleep(slp);}catch(InterruptedException ie){}
			req = m_snmp.createMsg(m_ftarget);
			pdu = req.getPdu();
			pdu.addOid(m_snmpReadPasswordOID);
			resp = m_snmp.get(m_ftarget,req);
			if (!resp.isOk()) {
				close();
				m_trc.trace(5,"setSNMPReadPassword::Error2: "+resp.getErrString());
				throw new DevMgrException(resp);
			}
			newReadComm = resp.getPdu().getVal(0).asString();
			// A mismatch after the wait is reported as error 9, with advice to raise the SNMP
			// timeout.
			if(!newReadComm.equals(passwd)) {
				close();			
				m_trc.trace(5,"setSNMPReadPassword::Error3: Could not modify Read community");
				throw new DevMgrException(9, "please increase the snmp timeout and try again");
			} 
			else
				break;
		} 
		close();
		return passwd;
	} //setSNMPReadPassword()

	/**
	 * Sets the passwd as Write comm string in the Access Device.
	 * param DevID - devid
	 * param String - passwd
	 * return String - passwd on Sucess, else throws DevMgrException
	 */
	@Override
	public String setSNMPWritePassword(DevID devid, String passwd)
			throws DevMgrException {
		Msg req, resp;
		Pdu pdu;
		int i, retry;
		String newWriteComm, readComm;
	    int slp = 2000; 
		// Waits 2 seconds before opening the SNMP target, then reads the current read community
		// before any write.
		try{Thread.sleep(slp);}catch(InterruptedException ie){}		
		try
		{
		open(devid);
		}
		catch(IOException e)
		{
    		close();
			m_trc.trace(5,"setSNMPWritePassword::Error1: "+e.toString());
			throw new DevMgrException(5);
        }

		req = m_snmp.createMsg(m_ftarget);
		pdu = req.getPdu();
		pdu.addOid(m_snmpReadPasswordOID);

		resp = m_snmp.get(m_ftarget,req);
		if (!resp.isOk()) {
    		close();
			m_trc.trace(5,"setSNMPWritePassword::Error2: "+resp.getErrString());
			throw new DevMgrException(resp);
		}
		readComm = resp.getPdu().getVal(0).asString();

		retry = devid.getSnmpRetry();

		// The read community just fetched becomes the target's read community name, so the
		// read-back get after the set uses the value the device holds now.
		m_ftarget.setReadCommName(readComm);
		m_ftarget.setRetryTimeout(1,devid.getSnmpTimeout());
		slp = 2000;
		// Same retry scheme as setSNMPReadPassword, with a 2-second wait. A successful set
		// continues without checking. A set failing with error 4 is followed by a read-back; a
		// matching value breaks the loop, a mismatch throws error 9, and a failed get throws the
		// response error.
		for(i=0;i<retry;i++) { // retry loop
			req = m_snmp.createMsg(m_ftarget);
			pdu = req.getPdu();
			pdu.addVB(m_snmpWritePasswordOID,passwd);
			resp = m_snmp.set(m_ftarget,req);
			if(resp.isOk())
				continue;
			else {
				if(4!=resp.getMsgErr()) {
					close();
					m_trc.trace(5,"setSNMPWritePassword::Error5: "+resp.getErrString());
					throw new DevMgrException(resp);
				}
			}
			try{Thread.sleep(slp);}catch(InterruptedException _ie){}
			req = m_snmp.createMsg(m_ftarget);
			pdu = req.getPdu();
			pdu.addOid(m_snmpWritePasswordOID);
			resp = m_snmp.get(m_ftarget,req);
			if(resp.isOk()) {
				newWriteComm = resp.getPdu().getVal(0).asString();
				if(!newWriteComm.equals(passwd)) {
					close();
	    			m_trc.trace(5,"setSNMPWritePassword::Error4: could not modify write community");
					throw new DevMgrException(9, "please increase the snmp timeout and try again");
				}
				else // break out of retry loop
					break;
			}
			else {
				close();
				m_trc.trace(5,"setSNMPWritePassword::Error3: "+resp.getErrString());
				throw new DevMgrException(resp);
			}
		} // end of retry loop
		close();
		return passwd;
	} //setSNMPWritePassword()
}
