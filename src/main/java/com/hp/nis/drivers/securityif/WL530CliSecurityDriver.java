/*
 * Adds SNMP control of the Telnet and SSH enable flags, and CLI-based setting of user names and
 * passwords, on top of WL530SecurityDriver. Each SNMP method opens the target, sends one GET or
 * SET on a single scalar OID, converts failures to DevMgrException, and closes in finally. The CLI
 * setters go through openCLISession and always call closeCLISession. The credential tests build a
 * fresh SecurityCliWL530 on each call instead of using m_cli.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SSHParams;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;

import java.io.IOException;

/**
 * <b> Purpose: </b> Derive from WL530SecurityDriver to implement security functionality
 * to wireless access points, using SNMP and the CLI.
 */
public class WL530CliSecurityDriver
    extends WL530SecurityDriver
{
    /**
     * Scalar OIDs holding the Telnet and SSH enable flags; they are written with ENABLE or DISABLE
     * and read back as integers.
     */
    private static final String TELNET_ENABLE_OID =
        ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.5.1.0";
    private static final String SSH_ENABLE_OID =
        ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.5.2.0";
    /**
     * isTelnetEb and isSSHEb treat only ENABLE as enabled, so DISABLE or any other value reads as
     * false.
     */
    static final int ENABLE = 1;
    static final int DISABLE = 2;

    /**
     * Reads the flag with one GET. An error response is traced and thrown as a DevMgrException
     * built from it, which the catch rethrows unchanged after a second trace. An IOException
     * becomes DevMgrException(5). close runs in finally.
     */
    @Override
    @SuppressWarnings("boxing")
    public boolean isTelnetEb(DevID devId)
            throws DevMgrException
    {
        boolean enabled;
        try
        {
            open(devId);
            Msg reqMsg = m_snmp.createMsg(m_ftarget);
            Pdu pdu = reqMsg.getPdu();
            pdu.addOid(TELNET_ENABLE_OID);
            Msg respMsg = m_snmp.get(m_ftarget, reqMsg);
            if (!respMsg.isOk())
            {
                m_trc.trace (5, "isTelnetEb::Error1: " + respMsg.getErrString ());
                throw new DevMgrException (respMsg);
            }
            // The flag is in the response's first varbind; 1 gives true, while 2 or any other
            // value gives false.
            int eb = respMsg.getPdu().getVal(0).asInt();
            if (eb == ENABLE)
            {
                enabled = true;
            } else {
                enabled = false;
            }
        } catch (DevMgrException e) {
            m_trc.trace (5, "isTelnetEb::Error2: " + e.getErrorString ());
            throw e;
        } catch (IOException ioe) {
            m_trc.trace (5, "isTelnetEb::Error3: " + ioe.toString());
            throw new DevMgrException (5);
        } finally {
            close();
        }
        return enabled;
    }

    /**
     * Same steps as isTelnetEb, reading the SSH flag instead.
     */
    @Override
    @SuppressWarnings("boxing")
    public boolean isSSHEb(DevID devId)
            throws DevMgrException
    {
        boolean enabled;
        try
        {
            open(devId);
            Msg reqMsg = m_snmp.createMsg(m_ftarget);
            Pdu pdu = reqMsg.getPdu();
            pdu.addOid(SSH_ENABLE_OID);
            Msg respMsg = m_snmp.get(m_ftarget, reqMsg);
            if (!respMsg.isOk())
            {
                m_trc.trace (5, "isSSHEb::Error1: " + respMsg.getErrString ());
                throw new DevMgrException (respMsg);
            }
            int eb = respMsg.getPdu().getVal(0).asInt();
            if (eb == ENABLE)
            {
                enabled = true;
            } else {
                enabled = false;
            }
        } catch (DevMgrException e) {
            m_trc.trace (5, "isSSHEb::Error2: " + e.getErrorString ());
            throw e;
        } catch (IOException ioe) {
            m_trc.trace (5, "isSSHEb::Error3: " + ioe.toString());
            throw new DevMgrException (5);
        } finally {
            close();
        }
        return enabled;
    }

    /**
     * Writes ENABLE with one SET; error handling and closing match isTelnetEb.
     */
    @Override
    public void enableTelnet(DevID devId)
            throws DevMgrException
    {
        try {
            open(devId);
            Msg reqMsg = m_snmp.createMsg(m_ftarget);
            Pdu pdu = reqMsg.getPdu();
            pdu.addVB(TELNET_ENABLE_OID, ENABLE);
            Msg respMsg = m_snmp.set(m_ftarget, reqMsg);
            if (!respMsg.isOk())
            {
                m_trc.trace (5, "enableTelnet::Error1: " + respMsg.getErrString ());
                throw new DevMgrException (respMsg);
            }
        } catch (DevMgrException e) {
            m_trc.trace (5, "enableTelnet::Error2: " + e.getErrorString ());
            throw e;
        } catch (IOException ioe) {
            m_trc.trace (5, "enableTelnet::Error3: " + ioe.toString());
            throw new DevMgrException (5);
        } finally {
            close();
        }
    }

    /**
     * Writes DISABLE to the Telnet flag, with the same error handling as enableTelnet.
     */
    @Override
    public void disableTelnet(DevID devId)
            throws DevMgrException
    {
        try {
            open(devId);
            Msg reqMsg = m_snmp.createMsg(m_ftarget);
            Pdu pdu = reqMsg.getPdu();
            pdu.addVB(TELNET_ENABLE_OID, DISABLE);
            Msg respMsg = m_snmp.set(m_ftarget, reqMsg);
            if (!respMsg.isOk())
            {
                m_trc.trace (5, "disableTelnet::Error1: " + respMsg.getErrString ());
                throw new DevMgrException (respMsg);
            }
        } catch (DevMgrException e) {
            m_trc.trace (5, "disableTelnet::Error2: " + e.getErrorString ());
            throw e;
        } catch (IOException ioe) {
            m_trc.trace (5, "disableTelnet::Error3: " + ioe.toString());
            throw new DevMgrException (5);
        } finally {
            close();
        }
    }

    /**
     * Writes ENABLE to the SSH flag, with the same error handling as enableTelnet.
     */
    @Override
    public void enableSSH(DevID devId)
            throws DevMgrException
    {
        try {
            open(devId);
            Msg reqMsg = m_snmp.createMsg(m_ftarget);
            Pdu pdu = reqMsg.getPdu();
            pdu.addVB(SSH_ENABLE_OID, ENABLE);
            Msg respMsg = m_snmp.set(m_ftarget, reqMsg);
            if (!respMsg.isOk())
            {
                m_trc.trace (5, "enableSSH::Error1: " + respMsg.getErrString ());
                throw new DevMgrException (respMsg);
            }
        } catch (DevMgrException e) {
            m_trc.trace (5, "enableSSH::Error2: " + e.getErrorString ());
            throw e;
        } catch (IOException ioe) {
            m_trc.trace (5, "enableSSH::Error3: " + ioe.toString());
            throw new DevMgrException (5);
        } finally {
            close();
        }
    }

    /**
     * Writes DISABLE to the SSH flag, with the same error handling as enableTelnet.
     */
    @Override
    public void disableSSH(DevID devId)
            throws DevMgrException
    {
        try {
            open(devId);
            Msg reqMsg = m_snmp.createMsg(m_ftarget);
            Pdu pdu = reqMsg.getPdu();
            pdu.addVB(SSH_ENABLE_OID, DISABLE);
            Msg respMsg = m_snmp.set(m_ftarget, reqMsg);
            if (!respMsg.isOk())
            {
                m_trc.trace (5, "disableSSH::Error1: " + respMsg.getErrString ());
                throw new DevMgrException (respMsg);
            }
        } catch (DevMgrException e) {
            m_trc.trace (5, "disableSSH::Error2: " + e.getErrorString ());
            throw e;
        } catch (IOException ioe) {
            m_trc.trace (5, "disableSSH::Error3: " + ioe.toString());
            throw new DevMgrException (5);
        } finally {
            close();
        }
    }
    
    /**
     * Returns a fixed SSHParams(2, 2) without contacting the device.
     */
    @Override
    public SSHParams getSSHCredentials (DevID devId) throws DevMgrException {
        return new SSHParams (2, 2);
    }
    /**
     * Opens a CLI session with timeout 0 and sets the name and password through m_cli.
     * closeCLISession runs in finally, so the session is released or restored even when the set
     * throws.
     */
    @Override
    public void setCLIManager (DevID devId, String mName, String mPwd) throws DevMgrException {
        try {
            openCLISession (devId, 0);
            m_cli.setCliUserAndPasswd(mName, mPwd);
        } catch (DevMgrException e) {
            m_trc.trace (5, "setCLIManager::Error: " + e.getErrorString ());
            throw e;
        } finally {
            closeCLISession ();
        }
    }
    /**
     * Same steps as setCLIManager, using the operator name and password.
     */
    @Override
    public void setCLIOperator (DevID devId, String oName, String oPwd) throws DevMgrException {
        try {
            openCLISession (devId, 0);
            m_cli.setCliUserAndPasswd(oName, oPwd);
        } catch (DevMgrException e) {
            m_trc.trace (5, "setCLIOperator::Error: " + e.getErrorString ());
            throw e;
        } finally {
            closeCLISession ();
        }
    }
    
    /**
     * Always reports true without querying the device.
     */
    @Override
    public boolean isCLIPwdEb (DevID devId) throws DevMgrException {
        return true;
    }
    
    /**
     * Logs in through a new SecurityCliWL530, separate from m_cli, and returns its status. Any
     * exception is turned into a SecurityErrorStatus with error 1, so this method never throws.
     */
    @Override
    public SecurityErrorStatus testMgrCredentials(DevID devId){
		SecurityErrorStatus ret = null;
		try {
		    SecurityCliWL530 wlCli = new SecurityCliWL530(devId, m_trc, m_privateData);
		    ret = wlCli.isManager();
		        
		} catch (Exception e) {
			ret = new SecurityErrorStatus();
			ret.setErr(1);
		}
	    return ret;
    }
    
    /**
     * Builds a separate SecurityCliWL530 and returns the status it reports; any exception yields
     * an error status of 1, so no exception escapes.
     */
    @Override
    public SecurityErrorStatus testOprCredentials(DevID devId){
		SecurityErrorStatus ret = null;
		try {
		    SecurityCliWL530 wlCli = new SecurityCliWL530(devId, m_trc, m_privateData);
		    ret = wlCli.isManager();
		} catch (Exception e) {
			ret = new SecurityErrorStatus();
			ret.setErr(1);
		}
	    return ret;
    }
}
