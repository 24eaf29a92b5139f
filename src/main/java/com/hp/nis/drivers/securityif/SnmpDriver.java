package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.doloader.TracerIF;

/**
 * Security driver that creates the CLI users and disables password
 * protection over SNMP for Multi Security Support. It is used for
 * firmware versions whose middle version number is 12 or higher.
 */
public class SnmpDriver  extends AlphaSSHDriver {
  /**
   * Created lazily by the first set or disable call and reused for later calls on this driver.
   */
  protected SecuritySnmpAlphinity m_alp = null;
  public TracerIF m_t = DeviceMgrLoggerService.getDevMgrLogger();
 
   /**
   * Helper method to send trace with a trace level to the designate
   * trace object.
   * @param level Trace level (see TracerIF)
   * @param s Trace string
   * @param trace Trace object
   */
  protected void trace(int level, String s, TracerIF trace) {
    if (trace != null)
      trace.trace(level, s);
    else
      System.out.println(s);
  }

  /**
   * Helper method to send trace with a trace level to the default trace
   * object.
   * @param level Trace level (see TracerIF)
   * @param s Trace string
   */
  protected void trace(int level, String s) {
    // When m_t is null the trace is dropped, not printed, unlike the three-argument form.
    if (m_t != null)
      trace(level, s, m_t);    
  }

  /**
   * Helper method to send trace with default level to the default trace
   * object.
   * @param s Trace string
   */
  protected void trace(String s) {
    if (m_t != null) 
      trace(8, s, m_t);      
  }

  /**
   * This method is needed to distinguish the different
   * devices in the same category, to ensure the right
   * management driver is loaded for the device.
   *
   * @param devIf  Device mgrIf
   * @return true if this class can be loaded as the driver
   *          false if this class cannot be loaded as the driver
   *          In which case the next driver is polled
   */
  public boolean myDevice(DeviceDataIF devIf) {    
    trace("executing myDevice on :" + devIf);

    // Field 15 of the device data is read as the firmware version string.
    String ver = devIf.getString(15);   
    trace(5, "Device FirmWare Version  " + ver);       

    // Starts as true, so a missing, non-numeric or not three-part version still selects this
    // driver.
    boolean myDevice = true;
    // look at the middle part of a three part version
    // eg 7.63.6139->63
    if (ver != null)
    {
        // The dot is inside a character class because split takes a regex, where a bare dot
        // matches any character.
        String[] strArray = ver.split("[.]");
        if (strArray != null && strArray.length == 3)
        {
            try
            {
                // got some version info. Now decide
                int version= Integer.parseInt(strArray[1]);
                // With "7.63.6139" the middle part is 63, so the driver is accepted; "7.11.6139"
                // gives 11 and is refused.
                if(version < 12)
                {
                    myDevice =false;
                }
    
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }    
    }
    return myDevice;   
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
   public void setCLIOperator(DevID devId, String oName, String oPwd)  throws DevMgrException {
    if (m_alp == null) 
       m_alp = new SecuritySnmpAlphinity();
   m_t.trace(5, "Using the new Java class SnmpDriver written to use snmp ");
        try {
      // A single non-null value is enough; the other may be passed on as null.
      if (oName != null || oPwd != null) 
          m_alp.createOperatorUser(oName, oPwd, devId);
      }

      catch (DevMgrException e) {
          m_t.trace(5, "setCLIOperator::Error: " + e.getErrorString());          
          throw e;
      }
   }

    /**
     * Set a CLI manager user.  When both mName and mPwd
     * are null no user is created.
     *
     * @param devId Devid
     * @param mName CLI manager username
     * @param mPwd CLI manager password
     * @exception DevMgrException May throw DevMgrException
     */
     public void setCLIManager(DevID devId, String mName, String mPwd) throws DevMgrException {
      if (m_alp == null) 
         m_alp = new SecuritySnmpAlphinity();
    
      m_t.trace(5, "USing the new Java class SnmpDriver written to use snmp ");
      try {
        if (mName != null || mPwd != null) 
              m_alp.createManagerUser(mName, mPwd, devId);
            
     }
          catch (DevMgrException e) {
            // The message says setCLIOperator although this is the manager path, so logs from both
            // look the same.
            m_t.trace(5, "setCLIOperator::Error: " + e.getErrorString());           
            throw e;
          } 
     }

    /**
     * Disable the CLI pwd
     *
     * @param devId Devid
     * @exception DevMgrException May throw DevMgrException
     */
     public void disableCLIPwd(DevID devId) throws DevMgrException {
    
      if (m_alp == null) 
         m_alp = new SecuritySnmpAlphinity();
            
      try {    
         m_alp.disablePasswordProtection(devId);
      }      
      catch (DevMgrException e) {
            throw e;
        }         
    }
}
