package com.hp.nis.drivers.securityif;

import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.UtilErrorStatus;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.Snmp;
import com.procurve.netmgmt.core.fsnmp.Target;

/**
 * Concrete security driver for Voyager devices.
 *
 */

public class VoyagerDriver extends SecurityDriver {
    /**
     * One cached session per driver; openCLISession reuses it until closeCLISession logs out.
     */
    protected SecurityCliVoyager m_cli = null;

    private static final String OID_hpSwitchIpTftpMode = ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.5.6.0";

   /**
   * Constructor
   */
  public VoyagerDriver() {
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
  }

  /**
   * Open a CLI session to the device.
   *
   * @param devId Device Id
   * @param timeout connection socket timeout
   * @return AbstractCliSession for conn
   * @exception DevMgrException thrown if open fails
   */
   public AbstractCliSession openCLISession(DevID devId, int timeout)
    throws DevMgrException {

    if (m_cli == null) {
        // A new session is logged in right away; a failed login closes it and throws the returned
        // status.
        m_cli = new SecurityCliVoyager(devId,  m_trc, m_privateData);
        SecurityErrorStatus err = m_cli.loginToDevice();
        if (err.getErr() != 0) {
            m_cli.logoutFromDevice();
            m_cli = null;
            throw new DevMgrException(err);
        }
        // The custom timeout applies only outside SSH mode and only when it is non-zero.
        if (!devId.isManagementCliModeSSH() && timeout != 0) {
            m_cli.setSoTimeout(timeout);
        }
    } else {
        // On reuse the current timeout is saved so closeCLISession can restore it if the session
        // is kept alive.
        m_oldTimeout = m_cli.getSoTimeout();
        m_cli.setSoTimeout(devId.getCliTimeout());
    }

    return m_cli;
  }



  /**
   * setCLISession.  This method is used if the CLI
   * is used by other classes.
   *
   * @param session AbstractCliSession
   */
    public void setCLISession(AbstractCliSession session)  {
        m_cli = (SecurityCliVoyager)session;
    }


  /**
   * Close the CLI session.  The socket timeout is reloaded back
   * to client's preference
   */
    public void closeCLISession() {

    if (m_cli != null) {
        // A kept session stays logged in and m_cli is not cleared, so the next open reuses it.
        if (m_keepSesssionAlive) {
            // keep the session, restore the saved timeout
            m_cli.setSoTimeout(m_oldTimeout);
         }
         else {
            // Clearing m_cli after logout makes the next openCLISession log in again.
            m_cli.logoutFromDevice();
            m_cli = null;
         }
     }
  }

  /**
   * Check whether auth driver can be used with the device.
   * @param devIf DeviceData object
   * @return true/false
   */
  public boolean myDevice(DeviceDataIF devIf) {
    // Accepts every device, so this driver must be tried after more specific ones.
    return true;
  }

    /**
     * Set a CLI manager user.  When both mName and mPwd
     * are null then the method just returns.
     *
     * @param devId Devid
     * @param mName CLI Manager username 
     * @param mPwd CLI Manager password  
     * @exception DevMgrException May throw DevMgrException
     */ 
    public void setCLIManager(DevID devId, String mName, String mPwd) 
        throws DevMgrException {
        // The null check is outside the try, so no session is opened or closed when both values
        // are null.
        if (mName != null || mPwd != null) {
            try {
                openCLISession(devId, 0);
                m_cli.createManagerUser(mName, mPwd);
            }catch (DevMgrException e) {
                throw e;
            }
            finally {
                closeCLISession();
        }
        }
    }

    /**
     * Set a CLI operator user.  When both oName and oPwd
     * are null then the method just returns.
     *
     * @param devId Devid 
     * @param oName CLI operator username 
     * @param oPwd CLI operator password   
     * @exception DevMgrException May throw DevMgrException 
     */

    public void setCLIOperator(DevID devId, String oName, String oPwd) 
        throws DevMgrException{
        if (oName != null || oPwd != null) {
            try {
                openCLISession(devId, 0);
                m_cli.createOperatorUser(oName, oPwd);
            }catch (DevMgrException e) {
                throw e;
            }
            finally {
                closeCLISession();
            }  
        }
    }


    /**
     * Disable the CLI pwd 
     *
     * @param devId Devid 
     * @exception DevMgrException May throw DevMgrException
     */

    public void disableCLIPwd(DevID devId) throws DevMgrException {
        // Unlike the user setters, this always opens a session.
        try {
            openCLISession(devId, 0);
            m_cli.disablePasswordProtection();
        }catch (DevMgrException e) {
            throw e;
        }
        finally {
            closeCLISession();
        }
    }

    /**
     * This returns whether cli password is enabled on voyagers.
     * @param devId  DevId object 
     * @return true/false
     * @exception DevMgrException  DevMgrException
     */     
    public boolean isCLIPwdEb(DevID devId)  throws DevMgrException {

        SecurityCliVoyager al = 
            new SecurityCliVoyager(devId, m_trc, m_privateData);
        // in CLI mode SSH the stored Mgr & Operator credentials
        // decide whether password protection is enabled

        if(devId.isManagementCliModeSSH()) {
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
     * @param devId DeviceData object
     * @return SecurityErrorStatus object    
     */     
    public SecurityErrorStatus testMgrCredentials(DevID devId) {
        SecurityErrorStatus ret = new SecurityErrorStatus();
        try {
            SecurityCliVoyager al = 
                new SecurityCliVoyager(devId, m_trc, m_privateData);
            ret = al.isManager(devId.getMgrUsername(), 
                    devId.getMgrPassword());
        }catch (Exception e) {             
            ret.setErr(1);
        }       
        return ret;
    }
    
    /**
     * Test operator credentials.
     * 
     * @param devId DeviceData object
     * @return SecurityErrorStatus object    
     */
    public SecurityErrorStatus testOprCredentials(DevID devId) {
        SecurityErrorStatus ret = new SecurityErrorStatus();
        try {
            SecurityCliVoyager al = 
                new SecurityCliVoyager(devId, m_trc, m_privateData);
            ret = al.isOperator(devId.getOpUsername(), 
                    devId.getOpPassword());
        }catch (Exception e) {            
            ret.setErr(1);
        }        
        return ret;
    }


    /**
     * Test the SNMP write community.
     * 
     * @param devId DeviceData object
     * @return UtilErrorStatus object    
     */     
    public UtilErrorStatus testWriteCommunity(DevID devId) {
        // The extra SNMP check runs only if the parent check passed.
        UtilErrorStatus ret = super.testWriteCommunity(devId);
        
        if (ret.getErr() == 0){
            Snmp snmpObj = new Snmp();
            // A GET with the write community on a readable object shows whether the device answers
            // to that community at all.
            Target target = new Target(0, devId.getIpAddress(), devId.getSnmpWriteCommunityName());
            Msg req = snmpObj.createMsg(target);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpSwitchIpTftpMode);
            Msg resp = snmpObj.get(target, req);
            if (!resp.isOk()){
                // A failed GET turns a parent success into error 10.
                ret.setErr(10);
            }
            // The Snmp object is destroyed only after the reply is read; an exception from get
            // would skip this call.
            snmpObj.destroy();
        }
        
        return ret;
    }
    
    /**
     * Test the SNMP read community.
     * 
     * @param devId DeviceData object
     * @return UtilErrorStatus object    
     */
    public UtilErrorStatus testReadCommunity(DevID devId) {
        UtilErrorStatus ret = super.testReadCommunity(devId);       
        
        if (ret.getErr() == 0){
            Snmp snmpObj = new Snmp();
            // Same probe as the write test, this time using the read community.
            Target target = new Target(0, devId.getIpAddress(), devId.getSnmpReadCommunityName());
            Msg req = snmpObj.createMsg(target);
            Pdu pdu = req.getPdu();
            pdu.addOid(OID_hpSwitchIpTftpMode);
            Msg resp = snmpObj.get(target, req);
            if (!resp.isOk()){
                ret.setErr(10);
            }
            snmpObj.destroy();
        }
            
        return ret;
    }  
}
