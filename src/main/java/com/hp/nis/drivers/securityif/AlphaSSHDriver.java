/*
 * Reads and changes a device's remote-access settings over two channels. SNMP get and set on fixed
 * scalar OIDs handle the telnet flag, the SSH flag and the SSH version. The inherited CLI session
 * (m_alp) handles enabling SSH, the SSH authentication type and the local-authentication checks.
 * Every SNMP method follows one sequence: open, build a one-varbind message, send, check isOk,
 * then close in a finally block. Every CLI method pairs openCLISession with closeCLISession in a
 * finally block, so each call opens and releases its own connection. The public credential methods
 * each combine a private SNMP helper with a private CLI helper.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SSHParams;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;

import java.io.IOException;

public class AlphaSSHDriver extends Security3SnmpDriver 
{
    /**
     * Scalar OID holding the telnet state, read and written with the ENABLE and DISABLE codes
     * below.
     */
    private static final String TELNET_ENABLE_OID = ".1.3.6.1.4.1.11.2.14.11.1.4.3.0";
    
    /**
     * SSH on/off flag, read by isSSHEb and written only to DISABLE by disableSSH; enabling SSH
     * goes through the CLI instead.
     */
    private static final String SSH_ENABLE_OID = ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.20.1.0";
    /**
     * SSH version scalar, written and read as a raw integer by setSSHVersion and getSSHVersion
     * with no mapping.
     */
    private static final String SSH_VERSION_OID = ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.20.2.0";
    
    /**
     * Integer codes written for on and off; reads treat only 1 as enabled, so 2 or any other value
     * reads as disabled.
     */
    static final int ENABLE = 1;
    static final int DISABLE = 2;
    
    public AlphaSSHDriver()
    {
        // Binds the shared device-manager logger to the inherited trace field used by every error
        // path here.
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
    }
    
    @Override
    public boolean isTelnetEb( DevID devId )
        throws DevMgrException
    {
        boolean enabled; 
        try {
            // open(devId) prepares the inherited SNMP handle and target used by the next calls;
            // the finally block closes them on success and on failure.
            open(devId);
            Msg reqMsg = m_snmp.createMsg( m_ftarget );
            Pdu pdu = reqMsg.getPdu();
            pdu.addOid(TELNET_ENABLE_OID);
            // A response that is not OK, such as one carrying an SNMP error status, is logged with
            // its error text and turned into a DevMgrException built from that response.
            Msg respMsg = m_snmp.get( m_ftarget, reqMsg);
            if(!respMsg.isOk()){
                m_trc.trace(5, "isTelnetEb::Error1: "+respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
            // The request carries one varbind, so the answer is at index 0; for example a value of
            // 1 yields true and a value of 2 yields false.
            int eb = respMsg.getPdu().getVal(0).asInt();
            if(eb == AlphaSSHDriver.ENABLE) 
                enabled = true;
            else
                enabled = false;
        } 
        catch( DevMgrException e ) {
            // Rethrown unchanged so the device's own error status is kept, while an IOException
            // from the exchange is mapped below.
            throw e;
        } 
        catch( IOException ioe ) {
            // An IOException here is logged as a timeout and reported as DevMgrException code 5,
            // the same code every SNMP method in this class uses.
            m_trc.trace(5, "isTelnetEb::Error2: SNMP Timeout");
            throw new DevMgrException(5); 
        }
        finally {
            close();
        }
        return enabled;
    }
    
    @Override
    public boolean isSSHEb( DevID devId )
        throws DevMgrException
    {
        boolean enabled; 
        try {
            open(devId);
            Msg reqMsg = m_snmp.createMsg( m_ftarget );
            Pdu pdu = reqMsg.getPdu();
            pdu.addOid(SSH_ENABLE_OID);
            Msg respMsg = m_snmp.get( m_ftarget, reqMsg);
            if(!respMsg.isOk()){
                m_trc.trace(5, "isSSHEb::Error1: "+respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
            // Same decoding as isTelnetEb: only the value 1 counts as enabled.
            int eb = respMsg.getPdu().getVal(0).asInt();
            if(eb == AlphaSSHDriver.ENABLE) 
                enabled = true;
            else
                enabled = false;
        } 
        catch( DevMgrException e ) {
            throw e;
        } 
        catch( IOException ioe ) {
            m_trc.trace(5, "isSSHEb::Error2: SNMP Timeout");
            throw new DevMgrException(5); 
        }
        finally {
            close();
        }
        return enabled;
    }

    @Override
    public void enableTelnet( DevID devId )
        throws DevMgrException
    {
        try {
            open(devId);
            Msg reqMsg = m_snmp.createMsg( m_ftarget );
            Pdu pdu = reqMsg.getPdu();
            // Set request with one varbind carrying ENABLE (1); disableTelnet is identical apart
            // from writing DISABLE (2).
            pdu.addVB(TELNET_ENABLE_OID, AlphaSSHDriver.ENABLE);
            Msg respMsg = m_snmp.set( m_ftarget, reqMsg);
            if(!respMsg.isOk()){
                m_trc.trace(5, "enableTelnet::Error1: "+respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
        } 
        catch( DevMgrException e ) {
            throw e;
        } 
        catch( IOException ioe ) {
            m_trc.trace(5, "enableTelnet::Error2: SNMP Timeout");
            throw new DevMgrException(5); 
        }
        finally {
            close();
        }
    }

    @Override
    public void disableTelnet( DevID devId )
        throws DevMgrException
    {
        try {
            open(devId);
            Msg reqMsg = m_snmp.createMsg( m_ftarget );
            Pdu pdu = reqMsg.getPdu();
            pdu.addVB(TELNET_ENABLE_OID, AlphaSSHDriver.DISABLE);
            Msg respMsg = m_snmp.set( m_ftarget, reqMsg);
            if(!respMsg.isOk()){
                m_trc.trace(5, "disableTelnet::Error1: "+respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
        } 
        catch( DevMgrException e ) {
            throw e;
        } 
        catch( IOException ioe ) {
            m_trc.trace(5, "disableTelnet::Error2: SNMP Timeout");
            throw new DevMgrException(5); 
        }
        finally {
            close();
        }
    }
    
    @Override
    public void enableSSH( DevID devId )
        throws DevMgrException
    {
        try { 
            // SSH is switched on through a CLI session rather than an SNMP set; timeout 0 is
            // passed, and closeCLISession in finally releases the session whether or not the
            // command succeeds.
            openCLISession(devId, 0);
            m_alp.enableSSH();
        }
        catch( DevMgrException e ) {
            m_trc.trace(5, "enableSSH::Error: " + e.getErrorString());
            throw e;
        }
        finally {
            closeCLISession();
        }
    }

    @Override
    public void disableSSH( DevID devId )
        throws DevMgrException
    {
        try {
            open(devId);
            Msg reqMsg = m_snmp.createMsg( m_ftarget );
            Pdu pdu = reqMsg.getPdu();
            // Turning SSH off is a plain SNMP set of DISABLE on the same flag that isSSHEb reads.
            pdu.addVB(SSH_ENABLE_OID, AlphaSSHDriver.DISABLE);
            Msg respMsg = m_snmp.set( m_ftarget, reqMsg);
            if(!respMsg.isOk()){
                m_trc.trace(5, "disableSSH::Error1: "+respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
        } 
        catch( DevMgrException e ) {
            throw e;
        } 
        catch( IOException ioe ) {
            m_trc.trace(5, "disableSSH::Error2: SNMP Timeout");
            throw new DevMgrException(5); 
        }
        finally {
            close();
        }
    }

    
    private void setSSHVersion(DevID devId, int version)
        throws DevMgrException
    {
        try {
            open(devId);
            Msg reqMsg = m_snmp.createMsg( m_ftarget );
            Pdu pdu = reqMsg.getPdu();
            // The caller's version number is written as given, with no range check in this method.
            pdu.addVB(SSH_VERSION_OID, version);
            Msg respMsg = m_snmp.set( m_ftarget, reqMsg);
            if(!respMsg.isOk()){
                m_trc.trace(5, "setSSHVersion::Error1: "+respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
        } 
        catch( DevMgrException e ) {
            throw e;
        } 
        catch( IOException ioe ) {
            m_trc.trace(5, "setSSHVersion::Error2: SNMP Timeout");
            throw new DevMgrException(5); 
        }
        finally {
            close();
        }
    }
    
    private void setSSHAuthType(DevID devId, int authType)
        throws DevMgrException
    {
		try { 
			openCLISession(devId, 0);
			// The auth type is passed unchanged to the CLI session; no OID in this class carries
			// it.
			m_alp.setSSHAuthType(authType);
		}
		catch( DevMgrException e ) {
			m_trc.trace(5, "setSSHAuthType::Error: " + e.getErrorString());
			throw e;
		}
		finally {
			closeCLISession();
		}
    }
    
    private int getSSHAuthType(DevID devId)
        throws DevMgrException
    {
        // The -1 start value is only a placeholder: a failure throws, so the method returns what
        // the CLI session reported.
        int authType = -1;
        try {
            openCLISession(devId, 0);
            authType = m_alp.getSSHAuthType();
        }
        catch( DevMgrException e ) {
            m_trc.trace(5, "getSSHAuthType::Error: " + e.getErrorString());
            throw e;
        }
        finally {
            closeCLISession();
        }
        return authType;
    }
    
    private int getSSHVersion(DevID devId)
        throws DevMgrException
    {
        int version = -1;
        try {
            open(devId);
            Msg reqMsg = m_snmp.createMsg( m_ftarget );
            Pdu pdu = reqMsg.getPdu();
            pdu.addOid(SSH_VERSION_OID);
            Msg respMsg = m_snmp.get( m_ftarget, reqMsg);
            if(!respMsg.isOk()){
                m_trc.trace(5, "getSSHVersion::Error1: "+respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
            // Raw integer from the single varbind, returned without mapping to ENABLE or DISABLE.
            version = respMsg.getPdu().getVal(0).asInt();
        } 
        catch( DevMgrException e ) {
            throw e;
        } 
        catch( IOException ioe ) {
            m_trc.trace(5, "getSSHVersion::Error2: SNMP Timeout");
            throw new DevMgrException(5); 
        }
        finally {
            close();
        }
        return version;
    }    
    
    @Override
    public void setSSHCredentials(DevID devId, int version, int authType)
        throws DevMgrException
    {
        // Version is set over SNMP first, then auth type over the CLI, each on its own connection.
        // If the SNMP set throws, the auth type is not attempted; if the CLI step throws, the new
        // version stays applied.
        setSSHVersion(devId, version);
        setSSHAuthType(devId, authType);
    }
    
    @Override
    public SSHParams getSSHCredentials(DevID devId)
        throws DevMgrException
    {
        // Fills a new SSHParams from one SNMP read and one CLI read; a failure in either
        // propagates, and no partly filled object is returned.
        SSHParams sp = new SSHParams();
        sp.setSSHVersion( getSSHVersion(devId) );
        sp.setAuthType( getSSHAuthType(devId) );
        return sp;
    }
    
    @Override
    public SecurityErrorStatus testSSHCredentials(DevID devId)
    {
        // Uses a fresh SecurityCliAlphinity rather than the shared m_alp session, so the test does
        // not disturb an open session. Logout follows the login attempt whatever status it
        // returned, and that status is returned rather than thrown.
        SecurityCliAlphinity al = new SecurityCliAlphinity( devId, m_trc, m_privateData);
        SecurityErrorStatus err = al.loginToDevice();
        al.logoutFromDevice();
        return err;	
    }
    
    @Override
    public boolean isSSHOprAuthLocal( DevID devId )
        throws DevMgrException
    {
        // The default true is replaced by the CLI answer; if the CLI step fails, the exception
        // propagates instead, so the default is not returned on error.
        boolean islocal = true;

        try {
            openCLISession(devId, 0);
            islocal = m_alp.isSSHOprAuthLocal();
        }
        catch( DevMgrException e ) {
            m_trc.trace(5, "isSSHOprAuthLocal::Error: " + e.getErrorString());
            throw e;
        }
        finally {
            closeCLISession();
        }

        return islocal;
    }
    
    @Override
    public boolean isSSHMgrAuthLocal( DevID devId )
        throws DevMgrException
    {
        boolean islocal = true;

        try {
            openCLISession(devId, 0); 
            // Same pattern as isSSHOprAuthLocal, asking the session about manager rather than
            // operator access.
            islocal = m_alp.isSSHMgrAuthLocal();
        }
        catch( DevMgrException e ) {
            m_trc.trace(5, "isSSHOprAuthLocal::Error: " + e.getErrorString());
            throw e;
        }
        finally {
            closeCLISession();
        }

        return islocal;
    }
}
