package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SSHParams;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * InfinitySSHDriver Implements security interface for Alphinity devices. Following
 * functionality is implemented
 * <ul>
 * <li>Get/Set Telnet enable
 * <li>Get/Set SSH enable
 * <li>Enable SSH and generate RSA key
 * <li>Set SSH credentials
 * <li>Test SSH credentials
 * </ul>
 */
public class InfinitySSHDriver extends InfinityDriver 
{
    private static final String TELNET_ENABLE_OID = ".1.3.6.1.4.1.11.2.14.11.1.4.3.0";
    private static final String SSH_ENABLE_OID = 
        ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.20.1.0";    
    private static final String ENABLE_SSH = "ip ssh";
    private static final String GENERATE_SSH_KEY = "crypto key generate rsa";

    /**
     * These values follow the MIB enumeration used for both OIDs: 1 means enabled and 2 means
     * disabled. Any other value read back counts as disabled.
     */
    static final int ENABLE = 1;
    static final int DISABLE = 2;

    /**
    * isTelnetEb Check if Telnet is enabled.
    * Create SNMP session and read Oid tuTelnetOper
    *
    * 
    * @param devId 
    * 
    * @return boolean Telnet is enabled
    * 
    */
    @Override
    public boolean isTelnetEb(DevID devId) 
    throws DevMgrException
    {
            Msg reqMsg, respMsg;
            Pdu pdu;
        int eb;
        boolean enabled;

        try {
            // Each call opens and closes its own SNMP session in finally, so a thrown error never
            // leaves m_snmp open.
            open(devId);
            reqMsg  = m_snmp.createMsg(m_ftarget);
            pdu     = reqMsg.getPdu();
            pdu.addOid(TELNET_ENABLE_OID);
            respMsg = m_snmp.get(m_ftarget,reqMsg);
            if (! respMsg.isOk()) {
                m_trc.trace(5, "isTelnetEb::Error1: " 
                    +respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
            // Only the first varbind is read, which matches the single OID added to the request.
            eb = respMsg.getPdu().getVal(0).asInt();
            if (eb == ENABLE) {
                enabled = true;
            } else {
                enabled = false;
            }
        } catch (DevMgrException e) {
            // This rethrows unchanged so that the IOException clause below maps only timeouts to
            // error 5.
            throw e;
        } catch (IOException ioe) {
            m_trc.trace(5, "isTelnetEb::Error2: SNMP Timeout");
            throw new DevMgrException(5);
        } finally {
            close();
        }
        return enabled;
    }

    /**
    * isSSHEb Check if SSH is enabled.
    * Create SNMP session and read Oid hpSwitchIpSecureServerEnable
    *
    * 
    * @param devId 
    * 
    * @return boolean SSH is enabled
    * 
    */
    @Override
    public boolean isSSHEb(DevID devId) 
    throws DevMgrException
    {        
            Msg reqMsg, respMsg;
            Pdu pdu;
        int eb;
        boolean enabled;

        try {
            open(devId);
            reqMsg  = m_snmp.createMsg(m_ftarget);
            pdu     = reqMsg.getPdu();
            pdu.addOid(SSH_ENABLE_OID);
            respMsg = m_snmp.get(m_ftarget,reqMsg);
            if (! respMsg.isOk()) {
                m_trc.trace(5, "isSSHEb::Error1: " 
                    +respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
            eb = respMsg.getPdu().getVal(0).asInt();
            if (eb == ENABLE) {
                enabled = true;
            } else {
                enabled = false;
            }
        } catch (DevMgrException e) {
            throw e;
        } catch (IOException ioe) {
            m_trc.trace(5, "isSSHEb::Error2: SNMP Timeout");
            throw new DevMgrException(5);
        } finally {
            close();
        }
        return enabled;
    }

    /**
    * enableTelnet Enable Telnet on the device
    * Create SNMP session and set Oid tuTelnetOper to enable
    *
    * @param devId 
    * 
    */
    @Override
    public void enableTelnet(DevID devId) 
    throws DevMgrException
    {
            Msg reqMsg, respMsg;
            Pdu pdu;

            try {
                open(devId);
            reqMsg  = m_snmp.createMsg(m_ftarget);
            pdu     = reqMsg.getPdu();
            // Set requests need write access, so a read-only community yields a response that is
            // not OK, which is thrown as a DevMgrException.
            pdu.addVB(TELNET_ENABLE_OID,ENABLE);
           
            respMsg = m_snmp.set(m_ftarget,reqMsg);
            if (! respMsg.isOk()) {
                m_trc.trace(5, "enableTelnet::Error1: " 
                    +respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
            } catch (DevMgrException e) {
                throw e;
            } catch (IOException ioe) {
                m_trc.trace(5, "enableTelnet::Error2: SNMP Timeout");
                throw new DevMgrException(5);
            } finally {
                close();
            }
    }

    /**
    * disableTelnet Disable Telnet on the device
    * Create SNMP session and set Oid tuTelnetOper to disable
    *
    * @param devId 
    * 
    */
    @Override
    public void disableTelnet(DevID devId) 
        throws DevMgrException
    {
        Msg reqMsg, respMsg;
        Pdu pdu;
        try {
            open(devId);
            reqMsg  = m_snmp.createMsg(m_ftarget);
            pdu     = reqMsg.getPdu();
            pdu.addVB(TELNET_ENABLE_OID,DISABLE);
           
            respMsg = m_snmp.set(m_ftarget,reqMsg);
            if (! respMsg.isOk()) {
                m_trc.trace(5, "disableTelnet::Error1: " 
                    +respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
        } catch (DevMgrException e) {
            throw e;
        } catch (IOException ioe) {
            m_trc.trace(5, "disableTelnet::Error2: SNMP Timeout");
            throw new DevMgrException(5);
        } finally {
            close();
        }
    }

    /**
    * enableSSH Enable SSH on the device
    * Open a CLI session and enable SSH, generating the RSA host key
    * first if none is configured
    *
    * @param devId 
    * 
    */
    @Override
    public void enableSSH(DevID devId) 
        throws DevMgrException
    {
        try {
            openCLISession(devId,0);
            // The first pattern marks a device with no host key. The second confirms that key
            // generation started. Both are matched against raw CLI output, so a change in the
            // firmware's wording breaks detection.
            Pattern currentPattern[] = {
               Pattern.compile("ssh cannot be enabled until a host key is configured"),
               Pattern.compile("Generating new RSA host key. ")};

            String res = null;
            try{
                res = m_alp.sendCLICommand(ENABLE_SSH);
            }catch(CfgMgrException e){
                m_trc.trace(5,"InfinitySSHDriver::enableSSH: " 
                  +"Failed to execute the CLI command for enabling SSH");
                throw new DevMgrException(e);
            }

            // A null reply (a CLI timeout) matches nothing here and is reported by the null check
            // further down.
            Matcher matcher = currentPattern[0].matcher(res == null ? "" : res);
            if (matcher.find()) {
              //Need to generate the RSA key
              try{
                res = m_alp.sendCLICommand(GENERATE_SSH_KEY);
              }catch(CfgMgrException e){
                m_trc.trace(5,"InfinitySSHDriver::enableSSH: Failed to execute the CLI command for generating the key");
                throw new DevMgrException(e);
              }
              if (res == null) {
                throw new DevMgrException(4);
              }

              matcher = currentPattern[1].matcher(res);
              if(!matcher.find()){
                m_trc.trace(5,"InfinitySSHDriver::enableSSH: Failed to generate SSH key, unknown pattern:"+res);
                throw new DevMgrException(8, res);
              } else {
                // now try to enable SSH again
                try{
                  // After the key is generated, "ip ssh" is sent once more. Its output goes
                  // through the same checks as the first attempt.
                  res = m_alp.sendCLICommand(ENABLE_SSH);
                }catch(CfgMgrException e){
                  m_trc.trace(5,"InfinitySSHDriver::enableSSH: Failed to execute the CLI command for enabling SSH");
                  throw new DevMgrException(e);
                }
              }
            }

            // A null reply is treated as a CLI timeout and reported as error 4.
            if (res == null) {
              m_trc.trace(5,"InfinitySSHDriver::enableSSH: cli timeout");
              throw new DevMgrException(4);
            }

            // Any output containing "invalid" or "wrong", in either case of the first letter, is
            // taken as a rejected command.
            Pattern response[]  = {Pattern.compile("[Ii]nvalid"), 
                                   Pattern.compile("[Ww]rong")};
            boolean resOk = true;
            for(int i = 0 ; i < response.length ; i++ ) {
                matcher = response[i].matcher(res);
                if (matcher.find()) {
                    resOk = false;
                    break;
                }
            }

            // Empty output counts as success, since the CLI echoes nothing for an accepted
            // command.
            if (!res.equals("") && !resOk) {
                m_trc.trace(5,"InfinitySSHDriver::enableSSH: unknown pattern:"+res);
                throw new DevMgrException(8, res);
            }

            // a failed commit is ignored
            try { m_alp.commit(); } catch(CfgMgrException e) {}
	        
        } catch (DevMgrException e) {
            m_trc.trace(5, "InfinitySSHDriver::enableSSH::Error: "
            +e.getErrorString());
            throw e;
        } finally {
            // The session closes even after a successful commit, so a keep-alive session gets back
            // its saved timeout.
            closeCLISession();
        }
    }

    /**
    * disableSSH Disable SSh on the device
    * Create SNMP session and set Oid hpSwitchIpSecureServerEnable 
    * to disable SSH
    *
    * @param devId 
    * 
    */
    @Override
    public void disableSSH(DevID devId) 
        throws DevMgrException
    {

        Msg reqMsg, respMsg;
        Pdu pdu;
        try {
            open(devId);
            reqMsg  = m_snmp.createMsg(m_ftarget);
            pdu     = reqMsg.getPdu();
            // Disabling goes through SNMP, while enabling needs the CLI because of the host-key
            // step.
            pdu.addVB(SSH_ENABLE_OID,DISABLE);
           
            respMsg = m_snmp.set(m_ftarget,reqMsg);
            if (! respMsg.isOk()) {
                m_trc.trace(5, "disableSSH::Error1: " 
                    +respMsg.getErrString());
                throw new DevMgrException(respMsg);
            }
        } catch (DevMgrException e) {
            throw e;
        } catch (IOException ioe) {
            m_trc.trace(5, "disableSSH::Error2: SNMP Timeout");
            throw new DevMgrException(5);
        } finally {
            close();
        }
    }

    /**
     * @param devId
     * @param authType
     * @throws DevMgrException for any internal error
     */
    protected void setSSHAuthType(DevID devId, int authType) 
            throws DevMgrException {
        try {
            openCLISession(devId, 0);
            m_alp.setSSHAuthType(authType);
        } catch(DevMgrException e) {
            m_trc.trace(5, "setSSHAuthType::Error: "+e.getErrorString());
            throw e;
        } finally{
            closeCLISession();
        }
    }

    /**
     * @param devId
     * @return int
     * @throws DevMgrException for any internal error
     */
    protected int getSSHAuthType(DevID devId) 
            throws DevMgrException {
        //Only SSHv1 with password is supported
        return 2;
    }
    
    /**
    * setSSHCredentials Interface to set SSHCredentials
    * 
    * @param devId 
    */
    @Override
    public void setSSHCredentials(DevID devId, int version, int authType)
        throws DevMgrException, RuntimeException
    {
       // Only SSHv1 is accepted. The authType argument is ignored, and auth type 2 is always
       // written through the CLI.
       if (version ==  2)
       {
           throw new DevMgrException("SSHv2 is NOT supported on 2512 " +
               "and 2524 devices");
       }
       // The version is stored on devId before the CLI call, so it remains set even if
       // setSSHAuthType then fails.
       devId.setSSHVersion(1);
       setSSHAuthType(devId,2);
    }


    /**
    * getSSHCredentials Interface to get SSH credentials 
    * 
    * @param devId  
    * 
    * @return SSHParams Contains SSH credentials
    */
    @Override
    public SSHParams getSSHCredentials(DevID devId) 
        throws DevMgrException
    {
        // These fixed values match what setSSHCredentials writes, and the device is never queried.
        SSHParams sp = new SSHParams();
        sp.setSSHVersion(1);
        sp.setAuthType(2);
        return sp;
    }

    
    /**
    * testSSHCredentials Interface to test SSh Credentials
    * 
    * @param devId 
    * 
    * @return SecurityErrorStatus Appropriate error status
    */
    @Override
    public SecurityErrorStatus testSSHCredentials(DevID devId)
    {
        SecurityCliAlphinity al = new SecurityCliAlphinity(devId, m_trc,
                m_privateData);
        SecurityErrorStatus err = new SecurityErrorStatus();                
        // The version 2 plus auth type 1 combination is rejected with error 9 without contacting
        // the device. Every other combination is checked by a real login and logout.
        if (devId.getSSHVersion() ==  2 
            && devId.getSSHAuthType() ==  1) {
            err.setErr(9);
        } else {
            // The session is logged out whatever the login result was, so only the status is kept.
            err = al.loginToDevice();
            al.logoutFromDevice();
        }
        
        return err;
    }

    /**
    * isSSHOprAuthLocal Interface to check whether SSH operator user is local
    * managementcli 5412zl password SSH USER_NAME operator password 
    * 
    * @param devId 
    * 
    * @return Boolean true if the authentication is local else remote
    * 
    */
    @Override
    public boolean isSSHOprAuthLocal(DevID devId) 
         throws DevMgrException
    {
        boolean islocal = true;
        try{
            openCLISession(devId,0);
            islocal = m_alp.isSSHOprAuthLocal();
        } catch (DevMgrException e) {
            m_trc.trace(5, "isSSHOprAuthLocal::Error: "
                +e.getErrorString());
            throw e;
        } finally{
            closeCLISession();
        }
        return islocal;
    }


 
    /**
    * isSSHMgrAuthLocal Interface to check whether the manager user is local
    * managementcli 5412zl password SSH USER_NAME Manager password
    * 
    * @param devId 
    * 
    * @return Boolean true if the authentication is local else remote
    * 
    */
    @Override
    public boolean isSSHMgrAuthLocal(DevID devId) 
        throws DevMgrException
    {
        boolean islocal = true;
        try{
            openCLISession(devId,0);
            islocal = m_alp.isSSHMgrAuthLocal();
        } catch (DevMgrException e) {
            m_trc.trace(5, "isSSHMgrAuthLocal::Error: "
                +e.getErrorString());
            throw e;
        } finally{
            closeCLISession();
        }
        return islocal;
    }
  }
