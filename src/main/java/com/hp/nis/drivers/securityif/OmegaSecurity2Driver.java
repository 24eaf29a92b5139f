/*
 * Holds one SecurityCliOmega session in m_cli and shares it with the CLI-based methods of this
 * class and its subclasses. openCLISession creates and logs in the session on first use, or reuses
 * the open one. closeCLISession either logs out and clears the session or, when
 * m_keepSesssionAlive is set, keeps it and restores the saved read timeout. Callers pair the two
 * calls in try/finally around the commands they send.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.OhmTrapReceiverDriver;

import java.util.Arrays;
import java.util.Vector;

public class OmegaSecurity2Driver extends OhmTrapReceiverDriver {

    protected SecurityCliOmega m_cli = null;

    public OmegaSecurity2Driver() {

    }
    
    public AbstractCliSession openCLISession( DevID deviceInfo, int tOut ) 
	    throws DevMgrException {

	/* NOTE: returns the actual cli session object, reusing an
	 * already open session if there is one.
	 */
	if( m_cli == null ){

		m_cli = new SecurityCliOmega(deviceInfo, m_trc, m_privateData);

		// On login failure the half-open session is logged out and cleared, so the next call tries
		// a fresh login.
		SecurityErrorStatus err = m_cli.loginToDevice();

		if( err.getErr() != 0 ){
		
			m_cli.logoutFromDevice();
			m_cli = null;
			throw new DevMgrException( err );
		}

                // tOut applies only to a newly opened non-SSH session; on reuse it is ignored and
                // the device's CLI timeout is used instead.
                if (!deviceInfo.isManagementCliModeSSH()) {
		    if( tOut != 0 ){
			m_cli.setSoTimeout( tOut );
		    }
                }

	}else{  // m_cli already opened. set read timeout

		// The previous timeout is saved so closeCLISession can restore it when the session is kept
		// alive.
		m_oldTimeout = m_cli.getSoTimeout();
		m_cli.setSoTimeout( deviceInfo.getCliTimeout() );
	}
		
	return( m_cli );
    }

    /* Sets a saved CLI session object into the security interface.
     */
    public void setCLISession( AbstractCliSession session )
    {
	// The cast throws ClassCastException for any session that is not a SecurityCliOmega.
	m_cli = (SecurityCliOmega) session;
    }

    public void closeCLISession(){

	if( m_cli == null ) return;

	if( m_keepSesssionAlive ){

            m_cli.setSoTimeout( m_oldTimeout );
	}else{

		m_cli.logoutFromDevice();
		m_cli = null;
	} 
    }

    public void setCommName(DevID devID, Object cName)

        throws DevMgrException, VerifierException {

        try {
            
            openCLISession(devID,0);
            
            m_cli.setCommName(devID, cName);

        } catch (DevMgrException ee) {

            m_trc.trace(5, "setCommName::Error: "
                    + ee.getErrorString());

            throw ee;

        } finally {

            closeCLISession();

        }

    }

    /**
     * The old name is removed, then the new name is set.
     */
    public void modifyCommName(DevID devID, Object oldCName, Object newCName)

        throws VerifierException, DevMgrException {

        try {

            openCLISession(devID,0);

            // The old name is wrapped in a one-element Vector; if setting the new name then
            // throws, the removal has already been sent.
            m_cli.removeCommNames(devID, new Vector(Arrays.asList(oldCName)));
            m_cli.setCommName(devID, newCName);

        } catch (DevMgrException ee) {

            m_trc.trace(5, "modifyCommName::Error: "
                    + ee.getErrorString());

            throw ee;

        } finally {

            closeCLISession();

        }

    }

    /**
     * Remove community name(s) on this device.
     */
    public void removeCommNames(DevID devID, Vector removeList)

        throws DevMgrException, VerifierException {

        try {

            openCLISession(devID,0);

            m_cli.removeCommNames(devID, removeList);

        } catch (DevMgrException ee) {

            m_trc.trace(5, "removeCommNames::Error: "
                    + ee.getErrorString());

            throw ee;

        } finally {

            closeCLISession();

        }

    }

}
