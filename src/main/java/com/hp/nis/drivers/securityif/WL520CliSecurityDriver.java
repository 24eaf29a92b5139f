/*
 * Manages one cached SecurityCliWL520 session in m_cli for security settings over the device CLI.
 * openCLISession logs in a new session or reuses the cached one, saving its socket timeout in
 * m_oldTimeout. closeCLISession puts that timeout back when m_keepSesssionAlive is set; otherwise
 * it logs out and drops the session. Each credential setter calls closeCLISession in a finally
 * block. The credential tests build their own session and leave m_cli untouched.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.DevID;

public class WL520CliSecurityDriver extends AbstractWirelessSecurityDriver {
	protected SecurityCliWL520 m_cli = null;

	public WL520CliSecurityDriver() {
	}

	@Override
	public AbstractCliSession openCLISession(DevID devId, int timeout) throws DevMgrException {
		if (m_cli == null) {
			m_cli = new SecurityCliWL520(devId, m_trc, m_privateData);
			// A failed login logs out and clears m_cli before throwing, so the next call makes a
			// fresh login.
			SecurityErrorStatus err = m_cli.loginToDevice();
			if (err.getErr() != 0) {
				m_cli.logoutFromDevice();
				m_cli = null;
				throw new DevMgrException(err);
			}
			// A timeout of 0 leaves the session's own timeout in place, and an SSH session never
			// gets one set here.
			if (!(devId.isManagementCliModeSSH()))
				if (timeout != 0)
					m_cli.setSoTimeout(timeout);
		} else {
			// closeCLISession restores this saved timeout when the session is kept alive.
			m_oldTimeout = m_cli.getSoTimeout();
			m_cli.setSoTimeout(devId.getCliTimeout());
		}
		return m_cli;
	}

	@Override
	public void setCLISession(AbstractCliSession session) {
		m_cli = (SecurityCliWL520) session;
	}

	@Override
	public void closeCLISession() {
		if (m_cli != null) {
			if (m_keepSesssionAlive)
				m_cli.setSoTimeout(m_oldTimeout);
			else {
				m_cli.logoutFromDevice();
				m_cli = null;
			}
		}
	}

	@Override
	public void setCLIManager(DevID devId, String mName, String mPwd) throws DevMgrException {
		try {
			openCLISession(devId, 0);
			m_cli.setCliUserAndPasswd(mName, mPwd);
		} catch (DevMgrException e) {
			m_trc.trace(5, "setCLIManager::Error: " + e.getErrorString());
			throw e;
		} finally {
			closeCLISession();
		}
	}

	@Override
	public void setCLIOperator(DevID devId, String oName, String oPwd) throws DevMgrException {
		try {
			openCLISession(devId, 0);
			m_cli.setCliUserAndPasswd(oName, oPwd);
		} catch (DevMgrException e) {
			m_trc.trace(5, "setCLIOperator::Error: " + e.getErrorString());
			throw e;
		} finally {
			closeCLISession();
		}
	}

	@Override
	public boolean isCLIPwdEb(DevID devId) throws DevMgrException {
		return true;
	}

	@Override
	public SecurityErrorStatus testMgrCredentials(DevID devId) {
		SecurityErrorStatus ret = null;
		try {
			// Any exception, including one from the constructor, becomes a status with error 1
			// instead of being thrown.
			SecurityCliWL520 wlCli = new SecurityCliWL520(devId, m_trc,
					m_privateData);
			ret = wlCli.isManager();
		} catch (Exception e) {
			ret = new SecurityErrorStatus();
			ret.setErr(1);
		}
		return ret;
	}

	@Override
	public SecurityErrorStatus testOprCredentials(DevID devId) {
		SecurityErrorStatus ret = null;
		try {
			SecurityCliWL520 wlCli = new SecurityCliWL520(devId, m_trc,
					m_privateData);
			ret = wlCli.isManager();
		} catch (Exception e) {
			ret = new SecurityErrorStatus();
			ret.setErr(1);
		}
		return ret;
	}
}
