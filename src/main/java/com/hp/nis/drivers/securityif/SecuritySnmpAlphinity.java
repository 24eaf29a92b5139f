package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;

/**
 * Security driver that sets the Operator and Manager users and the
 * password protection of the device using SNMP.
 */
public class SecuritySnmpAlphinity extends  Security3SnmpDriver    {
   public TracerIF m_t = DeviceMgrLoggerService.getDevMgrLogger();
  
    /**
     * Update the Security snmp object to have the new Operator Credentials.
     * A rejected SET or a failed open is thrown as DevMgrException.
     * @param operatorName Name of the Operator
     * @param operatorPassword Password for the Operator
     * @param devId Device that is being configured for MultiSecurity
     * @throws DevMgrException May throw DevMgrException
     */
    public void createOperatorUser( String operatorName, String operatorPassword, DevID devId) throws DevMgrException {
      m_t.trace(5, "Using the new Snmp Driver for Creating Operator User");
      Msg msg;
        try {        
          open(devId);            
          msg = m_snmp.createMsg(m_ftarget);
          Pdu pdu = msg.getPdu();
          // The name and password go in one PDU, so the device applies both in a single SET or
          // rejects both.
          pdu.addVB(".1.3.6.1.4.1.11.2.14.11.5.1.16.19.1.3.1", operatorName);
          pdu.addVB(".1.3.6.1.4.1.11.2.14.11.5.1.16.19.1.5.1", operatorPassword);
          // The reply replaces msg; isOk reflects the device's answer to the SET, not the request
          // built above.
          msg = m_snmp.set(m_ftarget, msg);          
          if (!msg.isOk()) {              
            m_t.trace(5, "Error : Snmp Create Operator Username failed. ");                          
            throw new DevMgrException(msg);
          } 
        }
        catch (java.io.IOException e) {          
          System.out.println(e.toString());
          throw new DevMgrException(e);
        }
    }
    
    /** 
     * Update the Security snmp object to have the new Manager Credentials.     
     * A rejected SET or a failed open is thrown as DevMgrException.
     * @param managerName Name of the Manager
     * @param managerPassword Password for the Manager
     * @param devId Device that is being configured for MultiSecurity
     * @throws DevMgrException May throw DevMgrException
     */
    public void createManagerUser ( String managerName, String managerPassword, DevID devId)               
              throws DevMgrException {
      m_t.trace(5, "Using the new Snmp Driver for Creating Manager User");
      Msg msg;
        try {         
          open(devId);            
          msg = m_snmp.createMsg(m_ftarget);
          Pdu pdu = msg.getPdu();
          // Same table row as the operator OIDs, with the manager name and password in the columns
          // just before them.
          pdu.addVB(".1.3.6.1.4.1.11.2.14.11.5.1.16.19.1.2.1", managerName);
          pdu.addVB(".1.3.6.1.4.1.11.2.14.11.5.1.16.19.1.4.1", managerPassword);         
          msg = m_snmp.set(m_ftarget, msg);    
          if (!msg.isOk()) {             
            m_t.trace(5, "Error : Snmp Create Manager Username failed. ");                          
            throw new DevMgrException(msg);
          } 
        }
        catch (java.io.IOException e) {
          System.out.println(e.toString());         
          throw new DevMgrException(e);
        }
    }
    
    /**
     * Sets the password protection to Disabled by setting the
     * authorization level of the security mechanism to None.
     * @param devId Device that authorization level of security has to be Disabled
     * @throws DevMgrException
     */
   public void disablePasswordProtection(DevID devId) throws DevMgrException {  
      m_t.trace(5, "Using the new Snmp Driver for Disabling password protection");
      Msg msg;
        try {
         open(devId);            
        msg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = msg.getPdu();
        // 6 = authorization level None
        pdu.addVB(".1.3.6.1.4.1.11.2.14.11.5.1.16.19.1.6.1", 6);
        msg = m_snmp.set(m_ftarget, msg);
        if (!msg.isOk()) {          
          m_t.trace(5, "Error : Disable Password Protection failed.");              
          throw new DevMgrException(msg);
        }
      }
      catch (java.io.IOException e) {
        System.out.println(e.toString());
        throw new DevMgrException(e);
    }
  }
}
