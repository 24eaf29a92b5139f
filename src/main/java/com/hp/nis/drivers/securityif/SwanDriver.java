package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;

/**
 * Concrete Security driver for Swan devices.
 *
 */
public class SwanDriver extends WANSecurityDriver {

    /**
     * Constructor
     */
    public SwanDriver() {
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
    }

    /**
     * Set a CLI manager user.  When both mName and mPwd
     * are null no user is created.
     *
     * @param devId Devid
     * @param mName CLI Manager username
     * @param mPwd CLI Manager password
     * @exception DevMgrException May throw DevMgrException
     */
    public void setCLIManager(DevID devId, String mName, String mPwd)
            throws DevMgrException {
        try {
            if (mName != null || mPwd != null) {
                // The session opens only when a user will be created, but the finally block closes
                // it in every case.
                openCLISession(devId, 0);
                m_cli.createManagerUser(mName, mPwd);
            }
        } catch (DevMgrException e) {
            m_trc.trace(5, "setCLIManager::Error: " + e.getErrorString());
            throw e;
        } finally {
            // Runs even when nothing was opened, so closeCLISession must tolerate having no
            // session.
            closeCLISession();
        }
    }

    /**
     * Set a CLI operator user.  When both oName and oPwd
     * are null no user is created.
     *
     * @param devId Devid
     * @param oName CLI operator username
     * @param oPwd CLI operator password
     * @exception DevMgrException May throw DevMgrException
     */

    public void setCLIOperator(DevID devId, String oName, String oPwd)
            throws DevMgrException {
        try {
            if (oName != null || oPwd != null) {
                openCLISession(devId, 0);
                m_cli.createOperatorUser(oName, oPwd);
            }
        } catch (DevMgrException e) {
            m_trc.trace(5, "setCLIOperator::Error: " + e.getErrorString());
            throw e;
        } finally {
            closeCLISession();
        }
        
    }

    /**
     * Disable the CLI pwd
     *
     * @param devId Devid
     * @exception DevMgrException May throw DevMgrException
     */

    public void disableCLIPwd(DevID devId) throws DevMgrException {
        try {
            openCLISession(devId, 0);
            m_cli.disablePasswordProtection();
        } catch (DevMgrException e) {
            m_trc.trace(5, "disableCLIPwd::Error: " + e.getErrorString());
            throw e;
        } finally {
            closeCLISession();
        }
    }

    /**
     * IsCLIPwdEb is used to find if password protection is enabled/disabled on the device.    
     * @param devId Devid
     * @return return true/false depending on password protection is enabled/disabled
     * @exception DevMgrException DevMgrException
     */
    public boolean isCLIPwdEb(DevID devId)  throws DevMgrException {

        // Built before the SSH check, so it is created even when the stored credentials alone
        // decide the answer.
        SecurityCliSwan al = 
            new SecurityCliSwan(devId, m_trc, m_privateData);
        // in CLI mode SSH the stored Mgr & Operator credentials
        // decide whether password protection is enabled

        if(devId.isManagementCliModeSSH()) {
            // In SSH mode the device is not asked; any non-empty stored credential counts as
            // protection enabled. A null value here would throw.
            if (devId.getMgrUsername().equals("") &&
                devId.getMgrPassword().equals("") &&
                devId.getOpUsername().equals("")  &&
                devId.getOpPassword().equals("") ) {
                return false;
            }else{
                return true;
            }
        }

        return al.isPasswordEnabled();
    }

     /**
      * Test manager credentials.
      *
      * manager name, password
      *
      * @param devId Devid
      * @return pwd satisfied if the credentials match/exists.
      */

    public SecurityErrorStatus testMgrCredentials(DevID devId) {
        SecurityErrorStatus ret = new SecurityErrorStatus();
        try {
            SecurityCliSwan al =
                    new SecurityCliSwan(devId, m_trc, m_privateData);
            // ret is replaced by the result of isManager, so the fresh status above is only the
            // fallback for the error path.
            ret = al.isManager(devId.getMgrUsername(), devId.getMgrPassword());
        } catch (Exception e) {
            // Any failure, including a login or connection problem, is reported as error 1 and
            // never thrown.
            ret.setErr(1);
        }
        return ret;
    }

    /**
     * Test operator credentials.
     *
     * operator name, password
     *
     * @param devId Devid
     * @return pwd satisfied if the credentials match/exists.
     */

    public SecurityErrorStatus testOprCredentials(DevID devId) {
        SecurityErrorStatus ret = new SecurityErrorStatus();
        try {
            SecurityCliSwan al =
                    new SecurityCliSwan(devId, m_trc, m_privateData);
            ret = al.isOperator(devId.getOpUsername(),
                    devId.getOpPassword());
        } catch (Exception e) {
            ret.setErr(1);
        }
        return ret;
    }
}
