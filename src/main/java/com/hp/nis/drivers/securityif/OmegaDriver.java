/*
 * Each CLI change opens a session through the inherited openCLISession, sends one command through
 * m_cli, and calls closeCLISession in a finally block. That call either logs out or keeps the
 * session, depending on the keep-alive flag. The credential checks build their own
 * SecurityCliOmega instead and never use m_cli.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.DevID;

//------------------------------------------------------
// OmegaDriver
//
// Overrides the CLI manager/operator setup, password handling and
// credential tests of OmegaSecurity2Driver.
// 
//------------------------------------------------------

public class OmegaDriver extends OmegaSecurity2Driver {

    public OmegaDriver() {

    }


    /**
     * Set the CLI Manager user/password on the device.
     */
    public void setCLIManager(DevID devID, String username, String pwd)

        throws DevMgrException {

        try {

            // The command is skipped only when both values are null; if just one is null, it is
            // still passed on. closeCLISession still runs and returns at once when no session is
            // held.
            if (username != null || pwd != null) {


                openCLISession(devID,0);

                m_cli.createManagerUser(username, pwd);

            }
            
        } catch (DevMgrException ee) {

            m_trc.trace(5, "setCLIManager::Error: " + 
                        ee.getErrorString()); 

            throw ee;

        } finally {

            closeCLISession();

        }
    } 


    /**
     * Set the CLI Operator user/password on the device.
     */
    public void setCLIOperator(DevID devID, String username, String pwd)

        throws DevMgrException {

        try {

            // Same rule as setCLIManager: the command is skipped only when both values are null.
            if (username != null || pwd != null) {

                openCLISession(devID,0);

                m_cli.createOperatorUser(username, pwd);

            }

        } catch (DevMgrException ee) {

            m_trc.trace(5, "setCLIOperator::Error: " + 
                        ee.getErrorString()); 

            throw ee;

        } finally {

            closeCLISession();

        }

    }


 

    /**
     * Disable CLI password on this device.
     */
    public void disableCLIPwd(DevID devID) 

        throws DevMgrException {

        try {
            
            openCLISession(devID,0);

            m_cli.disablePasswordProtection();

        } catch (DevMgrException ee) {

            m_trc.trace(5, "disableCLIPwd::Error: " + 
                        ee.getErrorString()); 

            throw ee;

        } finally {

            closeCLISession();

        }
    }
    
    // In SSH mode the password counts as enabled when any credential is set
    public boolean isCLIPwdEb(DevID DI)
	    throws DevMgrException {
	
    	SecurityCliOmega cli = new SecurityCliOmega(DI, m_trc, m_privateData);
    	
    	// In SSH mode the answer comes from the DevID fields alone, without contacting the device;
    	// otherwise the device is asked through a new CLI object rather than the shared session.
    	if (DI.isManagementCliModeSSH()){
    		if (DI.getMgrUsername().equals("") && DI.getMgrPassword().equals("") &&
    			DI.getOpUsername().equals("") && DI.getOpPassword().equals("")){
    			return false;
    		}else{
    			return true;
    		}
    	}else{
	    	return cli.isPasswordEnabled();
    	}
    }    

    // override
    public SecurityErrorStatus testMgrCredentials(DevID devID){
	SecurityErrorStatus ret = new SecurityErrorStatus();
	try {
            SecurityCliOmega cli = new SecurityCliOmega(devID, m_trc,
                    				m_privateData);
	    ret = cli.isManager(devID.getMgrUsername(), devID.getMgrPassword());		    

	} catch (Exception e){
	    // Any exception, including one thrown while building the CLI object, becomes error 1 on
	    // the fresh status instead of being thrown.
	    ret.setErr(1);
	}
	
	return ret;
    }
    
    // override
    //
    public SecurityErrorStatus testOprCredentials(DevID devID){
	SecurityErrorStatus ret = new SecurityErrorStatus();
	try {
	    
            SecurityCliOmega cli = new SecurityCliOmega(devID, m_trc,
                    			    m_privateData);
	    // Handles errors the same way as testMgrCredentials, using the operator username and
	    // password.
	    ret = cli.isOperator(devID.getOpUsername(), devID.getOpPassword());		    

	} catch (Exception e){
	    ret.setErr(1);
	}
	
	return ret;
    }

}
