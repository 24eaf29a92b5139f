package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SSHParams;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.DevID;

/**
 *
 * Extends WL420SecurityDriver with CLI based credential handling.
 */
public class WL420CliSecurityDriver extends WL420SecurityDriver {
    /**
     * Gets the ssh credentials for the device.
     * @param devId  Identifies the device.
     * @throws DevMgrException 
     * @return default ssh parameters with ssh version 2.
     */
    public SSHParams getSSHCredentials(DevID devId) throws DevMgrException {
        // No credentials are read from the device; callers always get default parameters with SSH
        // version 2.
        SSHParams sp = new SSHParams();
        sp.setSSHVersion(2);
        return sp;
    }
    
    /** 
     * Sets the username and password for the Manager on a device.
     */
    public void setCLIManager(DevID devId, String mName, String mPwd) throws DevMgrException {
        // The session is closed in finally, so a failed login or command does not leave it open.
        try
        {
            openCLISession(devId,0);
            // The manager and operator setters use the same CLI call; only the name and password
            // passed in differ.
            m_cli.setCliUserAndPasswd(mName, mPwd);
        }
        catch (DevMgrException e) {
            m_trc.trace(5, "setCLIManager::Error:"+ e.getErrorString());
            throw e;
        }
        finally {
            closeCLISession();
        }
    }

    /** Set up the passwords for the Operator on a device.
     */
    public void setCLIOperator(DevID devId, String oName, String oPwd) throws DevMgrException {
        try
        {
            openCLISession(devId,0);
            m_cli.setCliUserAndPasswd(oName, oPwd);
        }
        catch (DevMgrException e) {
            m_trc.trace(5, "setCLIOperator::Error:"+ e.getErrorString());
            throw e;
        }
        finally {
            closeCLISession();
        }
    }

    /** Does an Operator on a device have a password
     * @param devId represents the device whose info is of interest.
     * @return always true.
     */
    public boolean isCLIPwdEb(DevID devId) throws DevMgrException {
        // The device is not asked; callers always see the operator password as set.
        return true;
    }

    /**
     * A throw-away CLI session checks the current manager credentials without touching the
     * driver's shared m_cli.
     */
    public SecurityErrorStatus testMgrCredentials(DevID devId) {
        SecurityErrorStatus ret = null;
        try {
            // Create temporary CLI session
            SecurityCliWL420 wlCli = new SecurityCliWL420(devId,m_trc,m_privateData);

            // Now call isManager with the latest, update credentials
            // This call should connect to the device and check the manager
            // credentials.
            ret = wlCli.isManager(devId.getMgrUsername(),
                                  devId.getMgrPassword());
        }
        catch (Exception e) {
            ret = new SecurityErrorStatus();
            ret.setErr(1);
        }
        return ret;
    }

    public SecurityErrorStatus testOprCredentials(DevID devId) {
        SecurityErrorStatus ret = null;
        try {
            // Create temporary CLI session
            SecurityCliWL420 wlCli = new SecurityCliWL420(devId,m_trc,m_privateData);

            // Now call isOperator with the latest, update credentials
            // This call should connect to the device and check the
            // credentials.
            ret = wlCli.isOperator(devId.getOpUsername(),
                                  devId.getOpPassword());
        }
        catch (Exception e) {
            ret = new SecurityErrorStatus();
            ret.setErr(1);
        }
        return ret;
    }

}
