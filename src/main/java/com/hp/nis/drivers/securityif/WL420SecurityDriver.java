/*
 * Sets a wireless access point's read-only and read-write SNMP community strings through a CLI
 * session instead of SNMP. Each setter opens the session with timeout 0, sends one command through
 * m_cli and closes the session in a finally block. On close, a kept-alive session gets its
 * previous socket timeout back and any other session is logged out. openCLISession reuses an
 * existing m_cli and saves its timeout in m_oldTimeout, or otherwise creates a new session and
 * logs it in.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.WL420TrapReceiverDriver;

public class WL420SecurityDriver extends WL420TrapReceiverDriver {
    private static final String OID_hpWirelessAp = ".1.3.6.1.4.1.11.2.14.11.6.4.1";
    private static final String OID_hpWirelessAp420 = ".1.3.6.1.4.1.11.2.14.11.6.4.1.1";
    private static final String OID_enterpriseApSNMP  = ".1.3.6.1.4.1.11.2.14.11.6.4.1.1.13";
    private static final String OID_enterpriseApSNMPCommunityReadOnly = ".1.3.6.1.4.1.11.2.14.11.6.4.1.1.13.1.0";
    private static final String OID_enterpriseApSNMPCommunityReadWrite =  ".1.3.6.1.4.1.11.2.14.11.6.4.1.1.13.2.0";
                                                                                                                              
    protected SecurityCliWL420 m_cli = null;

    public WL420SecurityDriver() {
        // m_trc comes from the device manager logger service, and every error path in the setters
        // traces through it.
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
    }

    public AbstractCliSession openCLISession (DevID devId, int timeout) throws DevMgrException {
        if (m_cli == null) {
            m_cli = new SecurityCliWL420(devId,m_trc,m_privateData);
            SecurityErrorStatus err = m_cli.loginToDevice();

            // A failed login logs out, clears m_cli and throws, so no half-open session is kept
            // for the next call.
            if (err.getErr() != 0) {
                m_cli.logoutFromDevice();
                m_cli = null;
		throw new DevMgrException(err);
            }
            else if ( ! devId.isManagementCliModeSSH() &&
                    timeout != 0)
                m_cli.setSoTimeout(timeout);
        }
        else {
            m_oldTimeout = m_cli.getSoTimeout();
            m_cli.setSoTimeout(devId.getCliTimeout());
        }
        return m_cli;
    }

    public void setCLISession(AbstractCliSession session) {
        m_cli = (SecurityCliWL420)session;
    }

    public void closeCLISession() {
        if (m_cli != null) {
            if (m_keepSesssionAlive)
		m_cli.setSoTimeout(m_oldTimeout);
            else {
                m_cli.logoutFromDevice();
                m_cli = null;
            }
        }
    }     

    public String setSNMPReadPassword(DevID devId, String passwd) throws DevMgrException {
        try {
            openCLISession(devId, 0);
            m_cli.setSNMPReadOnlyCommString(passwd);
        } catch (DevMgrException e) {
                m_trc.trace(5,
                            "setSNMPReadPassword::Error: " + e.getErrorString());
                throw e;
        } finally {
                closeCLISession();
        }
        // Returns the input string unchanged; nothing is read back from the device to confirm the
        // change.
        return passwd;
    }

    public String setSNMPWritePassword(DevID devId, String passwd) throws DevMgrException {
        try {
            openCLISession(devId, 0);
            m_cli.setSNMPReadWriteCommString(passwd);
        } catch (DevMgrException e) {
                m_trc.trace(5,
                            "setSNMPWritePassword::Error: " + e.getErrorString());
                throw e;
        } finally {
                closeCLISession();
        }
        // As with the read string, the caller gets back exactly what it passed in.
        return passwd;
    }

}
