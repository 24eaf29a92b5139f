package com.hp.nis.drivers.securityif;

import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.UtilErrorStatus;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Snmp;
import com.procurve.netmgmt.core.fsnmp.Target;

/**
 * InfinityDriver Implements security interface for Alphinity devices using
 * a CLI session.
 */

public class InfinityDriver extends Security2Driver {
    
    /**
     * m_alp Alphinity instance.
     */
    protected SecurityCliAlphinity m_alp = null;

    /**
     * The logger comes from the shared device manager service, so every trace call below works
     * even before any session is opened.
     */
    public InfinityDriver() {
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
    }

    /**
     * openCLISession Opens CLI session to the device.
     * 
     *  @param devId
     *  @param timeout
     * 
     */
    @Override
    public AbstractCliSession openCLISession(DevID devId, int timeout)
            throws DevMgrException {
        // Only one CLI session is held per driver instance. A later call reuses it instead of
        // logging in again, which lets a caller chain several operations over a single login.
        if (m_alp == null) {
            m_alp = new SecurityCliAlphinity(devId, m_trc, m_privateData);
            SecurityErrorStatus err = m_alp.loginToDevice();
            // A nonzero status means the login failed. The half-built session is torn down first
            // so that m_alp goes back to null and the next call retries a full login.
            if (err.getErr() != 0) {
                m_alp.logoutFromDevice();
                m_alp = null;
                throw new DevMgrException(err);
            }
            //set timeout
            if (!devId.isManagementCliModeSSH() && timeout != 0) {
                // A timeout of 0 leaves the socket timeout as the session set it. In SSH mode this
                // call is skipped entirely, so the socket timeout is applied only to non-SSH
                // sessions.
                m_alp.setSoTimeout(timeout);
            }
        } else {
            // session is already running, update the timeout
            m_oldTimeout = m_alp.getSoTimeout();
            // The prior timeout is saved first so that closeCLISession can restore it when the
            // session is kept alive. Here the timeout comes from the device's CLI setting, not
            // from the timeout argument.
            m_alp.setSoTimeout(devId.getCliTimeout());
        }
        return m_alp;
    }

    /**
     * This installs an externally opened session for reuse by openCLISession. The cast throws
     * ClassCastException if the session is not a SecurityCliAlphinity.
     */
    @Override
    public void setCLISession(AbstractCliSession session) {
        m_alp = (SecurityCliAlphinity) session;
    }

    @Override
    public void closeCLISession() {
        // With keep-alive set, the session stays logged in and only gets back the timeout saved by
        // the last reuse in openCLISession. Otherwise the driver logs out and drops the session,
        // so the next open logs in afresh.
        if (m_alp != null) {
            // Keep the session open, only restore the previous timeout
            if (m_keepSesssionAlive) {
                m_alp.setSoTimeout(m_oldTimeout);
            } else {
                m_alp.logoutFromDevice();
                m_alp = null;
            }
        }
    }

    /**
     * isTelnetOprAuthLocal Interface to check whether the operator user is local
     * managementcli 5412zl password TELNET USER_NAME operator password 
     *
     *  @param devId
     *  
     *  @return Boolean true if the authentication is local else remote
     * 
     */
    @Override
    public boolean isTelnetOprAuthLocal(DevID devId) 
        throws DevMgrException {
        // The default of true is returned only if the CLI query itself returns true. Any
        // DevMgrException is rethrown, so no default is ever reported for a failed query.
        boolean islocal = true;
        try{
            openCLISession(devId,0);
            islocal = m_alp.isTelnetOprAuthLocal();
        } catch (DevMgrException e) {
            m_trc.trace(5,
                "isTelnetOprAuthLocal::Error: "+e.getErrorString());
            throw e;
        } finally{
            // The close runs on success and on failure alike, so a failed query never leaves a
            // session with a changed timeout or an extra login.
            closeCLISession();
        }
        return islocal;
    }

    /**
     * isTelnetMgrAuthLocal Interface to check whether manager user is local 
     * managementcli 5412zl password TELNET USER_NAME Manager password
     *
     *  @param devId
     *  
     *  @return Boolean true if the authentication is local else remote
     * 
     */
    @Override
    public boolean isTelnetMgrAuthLocal(DevID devId) 
        throws DevMgrException {
        boolean islocal = true;
        try{
            openCLISession(devId,0);
            islocal = m_alp.isTelnetMgrAuthLocal();
        } catch (DevMgrException e) {
            m_trc.trace(5,
                "isTelnetMgrAuthLocal::Error: "+e.getErrorString());
            throw e;
        } finally{
            closeCLISession();
        }
        return islocal;
    }

    /**
     * setCLIManager Interface to configure username, password to manager user
     * 
     * 
     * @param devId
     * 
     */
    @Override
    public void setCLIManager(DevID devId, String mName, String mPwd)
            throws DevMgrException {
        try {
            // The session opens only when at least one of name or password is given. If both are
            // null, nothing is sent, but closeCLISession still runs and may close a session opened
            // earlier.
            if (mName != null || mPwd != null) {
                openCLISession(devId, 0);
                m_alp.createManagerUser(mName,mPwd);
            }
        } catch (DevMgrException e) {
            m_trc.trace(5, "setCLIManager::Error: "+e.getErrorString());
            throw e;
        } finally {
            closeCLISession();
        }
    }

    /**
     * setCLIOperator Interface to configure Operator user
     * 
     * 
     * @param devId
     * 
     */
    @Override
    public void setCLIOperator(DevID devId, String oName, String oPwd)
            throws DevMgrException {
        try {
            // The same null rule as setCLIManager applies here: the call is skipped only when both
            // the operator name and the password are null.
            if (oName != null || oPwd != null) {
                // reuses the CLI session if one is already running
                openCLISession(devId, 0);
                m_alp.createOperatorUser(oName,oPwd);
            }
        } catch (DevMgrException e) {
            m_trc.trace(5, "setCLIOperator::Error: "+e.getErrorString());
            throw e;
        } finally {
            closeCLISession();
        }
    }


    /**
     * disableCLIPwd Interface to disable CLI password protection
     * setting CLI password to unprotect (dissable password) 
     *
     * @param devId
     * 
     */
    @Override
    public void disableCLIPwd(DevID devId) throws DevMgrException {
        try {
            openCLISession(devId, 0);
            m_alp.disablePasswordProtection();
        } catch (DevMgrException e) {
            m_trc.trace(5, "disableCLIPwd::Error: "+e.getErrorString());
            throw e;
        } finally {
            closeCLISession();
        }
    }

    /*
     * isCLIPwdEb Interface to check whether CLI password protection is enabled
     * 
     * @param devId
     */
    @Override
    public boolean isCLIPwdEb(DevID devId) throws DevMgrException {
        // The CLI object is built even on the SSH path, where it is unused. No session is opened
        // here, and m_alp is left untouched.
        SecurityCliAlphinity al = new SecurityCliAlphinity(devId, m_trc,
                m_privateData);
        // In SSH mode, protection is inferred from the stored credentials, not read from the
        // device. It counts as off only when all four fields are empty strings, and a null field
        // throws NullPointerException.
        if(devId.isManagementCliModeSSH()) {        
            // verify if password protection is enabled
            if (devId.getMgrUsername().equals("") 
                && devId.getMgrPassword().equals("")   
                && devId.getOpUsername().equals(
                 "") && devId.getOpPassword().equals("")) {             
                return false;
            } else {
                return true;
            }
        } else {
            return al.isPasswordEnabled();
        }
    }

    /**
    * testMgrCredentials Check if Manager user password is authenticated.
    *
    * 
    * @param devId 
    * 
    *  @return SecurityErrorStatus If SNMP session or Alphinity login fails returns
    *  appropriate status
    * 
    */
    @Override
    public SecurityErrorStatus testMgrCredentials(DevID devId) {
        SecurityCliAlphinity al = new SecurityCliAlphinity(devId, m_trc,
                m_privateData);
        // A throwaway session is used so the stored manager credentials are tested on their own,
        // independent of any session held in m_alp.
        return al.isManager(devId.getMgrUsername(),devId.getMgrPassword());
        
    }

    /**
    * testOprCredentials Check if Operator user password is authenticated.
    *
    * 
    * @param devId 
    * 
    *  @return SecurityErrorStatus If SNMP session or Alphinity login fails returns
    *  appropriate status
    * 
    */
    @Override
    public SecurityErrorStatus testOprCredentials(DevID devId) {
        SecurityCliAlphinity al = new SecurityCliAlphinity(devId, m_trc,
                m_privateData);
        return al.isOperator(devId.getOpUsername(),devId.getOpPassword());
        
    }

    /**
     * This private object is read only as an access probe. Its value is never used.
     */
    private static final String OID_hpSwitchIpTftpMode =
        ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.5.6.0";

    /**
    * testWriteCommunity Check if community has Write access
    * Create snmp session and check if the hpSwitchIpTftpMode Oid can be accessed
    *
    * 
    * @param devId 
    * 
    *  @return UtilErrorStatus If SNMP session fails returns appropriate
    *  status
    * 
    */
    @Override
    public UtilErrorStatus testWriteCommunity(DevID devId) 
    {
        // The private-OID probe runs only if the base check passed. A failed probe overwrites the
        // status with error 10 while keeping the base result object.
        UtilErrorStatus ret = super.testWriteCommunity(devId);
        
        if (ret.getErr() == 0) {
          
            Snmp snmpObj = new Snmp();
            // A fresh Snmp instance is built with the write community, separate from the driver's
            // own SNMP session. A get is enough to prove the community is accepted.
            Target target  = new Target(0,devId.getIpAddress(),
                devId.getSnmpWriteCommunityName());  
            Msg req = snmpObj.createMsg(target);          
            req.getPdu().addOid(OID_hpSwitchIpTftpMode);
            Msg resp =  snmpObj.get(target,req);
            if (!resp.isOk()) {
                ret.setErr(10);
            }
            // If createMsg or get throws, destroy is skipped because it sits outside any finally
            // block.
            snmpObj.destroy();
        }
    
        return ret;
    }

    /**
    * testReadCommunity Check if community name has Read access
    * Create snmp session and check if the hpSwitchIpTftpMode Oid can be accessed
    *
    * 
    * @param devId 
    * 
    *  @return UtilErrorStatus If SNMP session fails returns appropriate
    *  status
    * 
    */
    @Override
    public UtilErrorStatus 
    testReadCommunity(DevID devId)
    {
        UtilErrorStatus ret = super.testReadCommunity(devId);

        // This mirrors testWriteCommunity but uses the read community name. A failure again maps
        // to error 10.
        if (ret.getErr() == 0) {
            // Try the HP private Oid with the read community name
            Snmp snmpObj = new Snmp();

            Target target  = new Target(0,devId.getIpAddress(),
                devId.getSnmpReadCommunityName());
            Msg req = snmpObj.createMsg(target);
            req.getPdu().addOid(OID_hpSwitchIpTftpMode);
            Msg resp =  snmpObj.get(target,req);
            if (!resp.isOk()) {
                ret.setErr(10);
            }
            snmpObj.destroy();
        }

        return ret;
    }
}
