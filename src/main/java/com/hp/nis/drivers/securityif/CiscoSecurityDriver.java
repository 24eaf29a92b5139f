/*
 * Keeps one reusable CLI session to a device for security operations and checks manager and
 * operator credentials. openCLISession logs in a new session on first use, or retunes the socket
 * timeout of the cached one. closeCLISession then either restores that timeout or logs out,
 * depending on m_keepSesssionAlive.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;

public class CiscoSecurityDriver extends AbstractDevMgrDriver {

    /**
     * Cached session shared by openCLISession, setCLISession and closeCLISession; null means no
     * session is open.
     */
    protected SecurityCliCisco m_alp = null;

    public CiscoSecurityDriver()
	{
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
	}

    @Override
    public AbstractCliSession openCLISession(DevID devId, int timeout)
    throws DevMgrException
    {
        if (m_alp == null) {
			m_alp = new SecurityCliCisco( devId, m_trc, m_privateData);
            SecurityErrorStatus err = m_alp.loginToDevice();
            // A non-zero status means login failed; the session is logged out and cleared before
            // throwing, so the next open starts fresh.
            if(err.getErr() != 0) {
                m_alp.logoutFromDevice();
                m_alp = null;
                throw new DevMgrException(err);
            }
            // The timeout argument applies only to a new non-SSH session, and only when it is
            // non-zero.
            if(!devId.isManagementCliModeSSH() && (timeout != 0))
                m_alp.setSoTimeout(timeout);
        }
        else {
            // On reuse the current timeout is saved for closeCLISession to restore, and the
            // device's CLI timeout replaces the argument.
            m_oldTimeout = m_alp.getSoTimeout();
            m_alp.setSoTimeout(devId.getCliTimeout());
        }

        return m_alp;
	}

    @Override
    public void setCLISession(AbstractCliSession session)
	{
		m_alp = (SecurityCliCisco) session;
	}

    @Override
    public void closeCLISession()
	{
        if (m_alp != null) {
		    if (m_keepSesssionAlive) {
                m_alp.setSoTimeout(m_oldTimeout);
			}
			else {
                m_alp.logoutFromDevice();
                m_alp = null;
            }
        }
	}


    /**
	 * testMgrCredentials
	 *
	 * Will verify that the user/username credentials are correct.
	 * @param devId
	 * @return SecurityErrorStatus
	 */
    @Override
    public SecurityErrorStatus testMgrCredentials(DevID devId)
	{

		// Uses a separate session object, leaving the cached m_alp untouched.
		SecurityCliCisco al = new SecurityCliCisco( devId, m_trc, m_privateData);
        return al.isManager( devId.getMgrUsername(), devId.getMgrPassword() );
	}


    /**
	 * testOprCredentials
	 *
	 * Will verify that the op/opuser credentials are correct.
	 * @param devId
	 * @return SecurityErrorStatus
	 */
    @Override
    public SecurityErrorStatus testOprCredentials(DevID devId)
	{
        SecurityCliCisco al = new SecurityCliCisco( devId, m_trc, m_privateData);
        return al.isOperator( devId.getOpUsername(), devId.getOpPassword() );
	}
}
