package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SSHParams;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.WL420aTrapReceiverDriver;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;

import java.io.IOException;

/**
 * CLI security driver for the WL420a access point. Telnet, SSH and the admin
 * credentials are configured over SNMP; CLI sessions use SecurityCliWL420a.
 */
public class WL420aCliSecurityDriver extends WL420aTrapReceiverDriver
{
	protected PropertyDB m_privateData;

	private static final String OID_hpWirelessAp          = ".1.3.6.1.4.1.11.2.14.11.6.4.1";
	private static final String OID_hpWirelessAp420       = OID_hpWirelessAp + ".1";

	private static final String OID_enterpriseApSNMP =

					OID_hpWirelessAp420 + ".13";

	private static final String OID_enterpriseApAdmin = OID_hpWirelessAp420 + ".11";
	private static final String OID_enterpriseApAdminTelnetPortState	=

					OID_enterpriseApAdmin + ".4.0";


	private static final String OID_enterpriseApAdminUser = OID_enterpriseApAdmin + ".1.0";
	private static final String OID_enterpriseApAdminPassword = OID_enterpriseApAdmin + ".2.0";

	private static final String OID_enterpriseApSecurity = OID_hpWirelessAp420 + ".12";
	private static final String OID_enterpriseApSsh = OID_enterpriseApSecurity + ".2";

	private static final String OID_enterpriseApSshServerEnabled=

					OID_enterpriseApSsh + ".1.0";
	private static final String OID_enterpriseApSshTelnetServerEnabled=

					OID_enterpriseApSsh + ".3.0";

	private static final int ENABLE = 1;
	private static final int DISABLE = 2;

    protected SecurityCliWL420a m_cli=null;

    public WL420aCliSecurityDriver()
    {
		super();
    }

    @Override
    public AbstractCliSession openCLISession(DevID devId, int timeout) throws DevMgrException
    {
        if (m_cli == null)
        {		
            // The session is built only when none is cached, so the caller's timeout is applied
            // only on that first open and later calls reuse this object.
            m_cli = new SecurityCliWL420a(devId, m_trc, m_privateData); 

			SecurityErrorStatus err = m_cli.loginToDevice();
			// A nonzero error code means the login failed; the half-open session is closed first
			// so m_cli is left null and the next call tries a fresh login.
			if (err.getErr() !=0) {
				m_cli.logoutFromDevice();
				m_cli = null;
				throw new DevMgrException((err));
			}

			if (!devId.isManagementCliModeSSH() && timeout != 0) {

                // Only non-SSH sessions take the caller's timeout
                m_cli.setSoTimeout(timeout);

            }
        } else {
            // The timeout saved here is put back by closeCLISession only while m_keepSesssionAlive
            // is set; a second reuse before closing overwrites it.
            m_oldTimeout = m_cli.getSoTimeout();
            /*
             * An open session is reused with the device's CLI timeout; the previous
             * timeout is restored when the session is closed and kept alive.
             */
            m_cli.setSoTimeout(devId.getCliTimeout());
        }
		return m_cli;
    }

    @Override
    public void setCLISession(AbstractCliSession session)
    {
        // The cast throws ClassCastException for any session type other than SecurityCliWL420a.
        m_cli = (SecurityCliWL420a) session;
    }
	
    @Override
    public void closeCLISession()
    {
        if (m_cli != null)
        {
            // With keep-alive the session stays cached and logged in; only the socket timeout is
            // reset, which assumes openCLISession saved m_oldTimeout earlier.
            if (m_keepSesssionAlive)
                m_cli.setSoTimeout(m_oldTimeout);
            else
            {
				// Clearing m_cli after logout makes the next openCLISession log in again rather
				// than reuse a dead session.
				m_cli.logoutFromDevice();
                m_cli = null;   
            }
        }
    }

	/**
     * Indicates whether or not Telnet Protocol is enabled for CLI access
     *
     * @param devId  - Device Identifier
     * @return boolean true if telnet Protocol is enabled, false .
     */
    @Override
    public boolean isTelnetEb(DevID devId) throws DevMgrException
    {
        // The starting value is always replaced by the SNMP read or left unused when an exception
        // is thrown, so the default never reaches the result.
        int isTelnetEnabled = ENABLE;

		try {
			open(devId);

			// The telnet state is an integer where 1 means enabled and 2 disabled; any value other
			// than ENABLE is reported as disabled.
			isTelnetEnabled = (int)getLong(OID_enterpriseApAdminTelnetPortState);

		}
		catch(IOException e) {
			
			m_trc.trace(5, "isTelnetEb::Error:"+e.toString());
				throw new DevMgrException(5);
        }	
		finally {
			// close runs on both the success and the error path so the SNMP target opened above is
			// always released.
			close();
		}

		if (isTelnetEnabled == ENABLE) 
			return true;

        return false;
    }

	/**
     * Indicates whether or not SSH Protocol is enabled for CLI access
     *
     * @param devId  - Device Identifier
     * @return boolean true if ssh Protocol is enabled, false .
     */
    @Override
    public boolean isSSHEb(DevID devId) throws DevMgrException
    {
        int isSSHEnabled = ENABLE;

		try {
			open(devId);

			// Only the SSH server flag is read; the telnet-over-SSH flag at
			// OID_enterpriseApSshTelnetServerEnabled is never consulted.
			isSSHEnabled = (int)getLong(OID_enterpriseApSshServerEnabled);

		}
		catch(IOException e) {
			m_trc.trace(5, "isSSHEb::Error:"+e.toString());
				throw new DevMgrException(5);
        }	
		finally {
			close();
		}

		if (isSSHEnabled == ENABLE) 
			return true;

        return false;
    }

    /**
     * Enable telnet protocol for CLI access
     *
     * @param devId  - Device Identifier
     *  
     * @exception DevMgrException - Generic Devmgr exception class
     */
    @Override
    public void enableTelnet(DevID devId) throws DevMgrException
    {
		try {
			open(devId);

	        Msg req = m_snmp.createMsg(m_ftarget);
			Pdu pdu = req.getPdu();

	        // The SET writes the admin telnet port state, the same object isTelnetEb reads, so the
	        // two stay consistent.
	        pdu.addVB(OID_enterpriseApAdminTelnetPortState, ENABLE);

			Msg resp = m_snmp.set(m_ftarget, req);

	        if (!resp.isOk()) {

				m_trc.trace(5, "enableTelnet::Error1:"+resp.getErrString());
				// A DevMgrException thrown here is caught by the next handler, traced a second
				// time and rethrown unchanged.
				throw (new DevMgrException(resp));
			}
		}
		catch (DevMgrException e)
        {
            m_trc.trace(5, "enableTelnet::Error2:"+e.getErrorString());
            throw e;
        }
		catch (IOException e){

            m_trc.trace(5, "enableTelnet::Error3:"+e.toString());
            // I/O failures are mapped to error code 5, losing the original exception apart from
            // the trace line.
            throw new DevMgrException(5);
        }
        finally
        {
            close();
        }
	}

    /**
     * Disable telnet protocol for CLI access
     *
     * @param devId  - Device Identifier
     */
    @Override
    public void disableTelnet(DevID devId) throws DevMgrException
    {
		try {
			open(devId);

	        Msg req = m_snmp.createMsg(m_ftarget);
			Pdu pdu = req.getPdu();
	        pdu.addVB(OID_enterpriseApAdminTelnetPortState, DISABLE);

			Msg resp = m_snmp.set(m_ftarget, req);

	        if (!resp.isOk()) {
				
    			m_trc.trace(5, "disableTelnet::Error1:"+resp.getErrString());
				throw (new DevMgrException(resp));
			}
		}
		catch (DevMgrException e)
        {
            m_trc.trace(5, "disableTelnet::Error2:"+e.getErrorString());
			throw e;
        }
		catch (IOException e){

            m_trc.trace(5, "disableTelnet::Error3:"+e.toString());
            throw new DevMgrException(5);
        }
        finally
        {
            close();
        }
    }

    /**
     * Enable SSH (Secure Shell) protocol
     *
     * @param devId  - Device Identifier
     * 
     * @exception DevMgrException - Generic Devmgr exception class
     */
    @Override
    public void enableSSH(DevID devId) throws DevMgrException
    {
		try {
			open(devId);
			
			Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();

                pdu.addVB(OID_enterpriseApSshServerEnabled, ENABLE);

            
			Msg resp = m_snmp.set(m_ftarget, req);

			if (!resp.isOk()) {
				m_trc.trace(5, "enableSSH::Error1:"+resp.getErrString());
				throw (new DevMgrException(resp));
			}
		}
		catch (DevMgrException e)
		{
			m_trc.trace(5, "enableSSH::Error2:"+e.getErrorString());
			throw e;
		}
		catch (IOException e){

			m_trc.trace(5, "enableSSH::Error3:"+e.toString());
			throw new DevMgrException(5);
		}
		finally
		{
			close();
		}
    }

    /**
     * Disable SSH (Secure Shell) protocol
     *
     * @param devId  - Device Identifier
     */
    @Override
    public void disableSSH(DevID devId) throws DevMgrException
    {
		try {
			open(devId);

			Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();

                pdu.addVB(OID_enterpriseApSshServerEnabled, DISABLE);

			Msg resp = m_snmp.set(m_ftarget, req);
        
			if (!resp.isOk()) {
				m_trc.trace(5, "disableSSH::Error1:"+resp.getErrString());
				throw (new DevMgrException(resp));
			}
		}
		catch (DevMgrException e)
		{
			m_trc.trace(5, "disableSSH::Error2:"+e.getErrorString());
			throw e;
		}
		catch (IOException e){

			m_trc.trace(5, "disableSSH::Error3:"+e.toString());
			throw new DevMgrException(5);
		}
		finally
		{
			close();
		}
    }


    /**
     * Returns fixed SSH parameters: version 2 with authentication type 2.
     * Nothing is read from the device.
     *
     * @param devId  - Device Identifier
	 *
     * @return SSHParams  - SSH Parameters
     */
    @Override
    public SSHParams getSSHCredentials(DevID devId) throws DevMgrException
    {

		SSHParams sp = new SSHParams();
		// These fixed values are returned without opening a connection, so the call cannot fail on
		// device access.
		sp.setSSHVersion(2);
		sp.setAuthType(2);
		return sp;
    }


    /**
     * Sets the admin user name and password over SNMP.
     *
     * @param devId  - Device Identifier
     * @param mName - user name
     * @param mPwd - password
	 *
	 * The user name must be 3 to 16 characters long.
     */
    @Override
    public void setCLIManager(DevID devId, String mName, String mPwd) throws DevMgrException
    {
      	// Length is checked before any SNMP traffic; a name of 2 or 17 characters is rejected with
      	// code 9 and the device is untouched. A null name throws NullPointerException here.
      	if ((mName.length() < 3) || (mName.length() > 16))
        {
            m_trc.trace(5, "WL420aCliSecurityDriver::setCLIManager: Error while adding username and passwordUsername must be 3-16 characters long");        
            throw new DevMgrException(9, "Username must be 3-16 characters long");
        }

		try {
			open(devId);

	        Msg req = m_snmp.createMsg(m_ftarget);
	        Pdu pdu = req.getPdu();

			// User and password go in one PDU so the device applies both in a single SET or
			// rejects both.
			pdu.addVB(OID_enterpriseApAdminUser, mName);
			pdu.addVB(OID_enterpriseApAdminPassword, mPwd);

	        Msg resp = m_snmp.set(m_ftarget, req);

		    if (!resp.isOk()){
	            // A failed SET is traced only by the DevMgrException handler below, not at this
	            // point.
	            throw (new DevMgrException(resp));
        }
		}

        catch (DevMgrException e)
		{
            m_trc.trace(5, "setCLIManager::Error2:"+e.getErrorString());
			throw e;
        }
		catch (IOException e){

            m_trc.trace(5, "setCLIManager::Error3:"+e.toString());
            throw new DevMgrException(5);
        }
        finally
        {
            close();
        }
    }

    /**
     * Sets the admin user name and password over SNMP, as for the manager.
     *
     * @param devId  - Device Identifier
     * @param oName - user name
     * @param oPwd - password
	 *
	 * The user name must be 3 to 16 characters long.
     */
    @Override
    public void setCLIOperator(DevID devId, String oName, String oPwd) throws DevMgrException
    {
      	if ((oName.length() < 3) || (oName.length() > 16))
        {
            m_trc.trace(5, "WL420aCliSecurityDriver::setCLIOperator: Error while adding username and passwordUsername must be 3-16 characters long");        
            throw new DevMgrException(9, "Username must be 3-16 characters long");
        }

		try {
			open(devId);

	        Msg req = m_snmp.createMsg(m_ftarget);
	        Pdu pdu = req.getPdu();

			// The operator uses the same admin user and password objects as the manager, so
			// setting either replaces the other's credentials.
			pdu.addVB(OID_enterpriseApAdminUser, oName);
			pdu.addVB(OID_enterpriseApAdminPassword, oPwd);

	        Msg resp = m_snmp.set(m_ftarget, req);

		    if (!resp.isOk()){

    			m_trc.trace(5, "setCLIOperator::Error1:"+resp.getErrString());
   	            throw (new DevMgrException(resp));
		}
		}
		catch (DevMgrException e)
		{
			m_trc.trace(5, "setCLIOperator::Error2:"+e.getErrorString());
			throw e;
		}
		catch (IOException e){
			m_trc.trace(5, "setCLIOperator::Error2:"+e.toString());
			throw new DevMgrException(5);
		}
		finally
		{
			close();
		}
    }


    /**
     * Always reports password protection as enabled; the device is not queried.
     *
     * @param devId  - Device Identifier
	 *
     * @return boolean true
     */
    @Override
    public boolean isCLIPwdEb(DevID devId) throws DevMgrException
    {
		// A fixed answer; callers cannot learn the real password state from this driver.
		return true;
    }

	/**
	 * Checks whether the manager credentials stored in the device id are accepted
	 * by the device.
	 */
    @Override
    public SecurityErrorStatus testMgrCredentials(DevID devId)
    {
		SecurityErrorStatus ret = null;

		try {
			// A fresh session is built per test, leaving the cached m_cli untouched; it is not
			// logged out here.
			SecurityCliWL420a wlCli =new SecurityCliWL420a(devId, m_trc, m_privateData);
			ret = wlCli.isManager(devId.getMgrUsername(), devId.getMgrPassword());
		}
		catch (Exception e) {
			ret = new SecurityErrorStatus();
			ret.setErr(1);
		}
        return ret;
    }

    @Override
	public SecurityErrorStatus testOprCredentials(DevID devId)
    {
		SecurityErrorStatus ret = null;

		try {
			SecurityCliWL420a wlCli =new SecurityCliWL420a(devId, m_trc, m_privateData);
			// The operator check is given the manager user name and password taken from the device
			// id.
			ret = wlCli.isOperator(devId.getMgrUsername(), devId.getMgrPassword());
		}
		catch (Exception e) {
			ret = new SecurityErrorStatus();
			ret.setErr(1);
		}
        return ret;
    }
}
