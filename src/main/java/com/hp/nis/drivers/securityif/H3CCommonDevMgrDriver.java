package com.hp.nis.drivers.securityif;

import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SSHParams;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.devmgr.common.UtilErrorStatus;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.H3CTrapReceiverDriver;
import com.hp.nis.drivers.securityif.verifier.CommNameVerifier;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class H3CCommonDevMgrDriver extends H3CTrapReceiverDriver {

	protected SecurityCliH3C h3cCliInstance = null;
	private static final int VACM_SNMPv2_GROUP_NAME_INDEX = 2;
	private static final String OID_vacmGroupName = "1.3.6.1.6.3.16.1.2.1.3";
	private static final String OID_vacmGroupNameSnmpv3 = "1.3.6.1.6.3.16.1.2.1.3.3";
	private static final String OID_usmUserAuthProtocol = "1.3.6.1.6.3.15.1.2.2.1.5";
	private static final String OID_usmUserSecurityName = "1.3.6.1.6.3.15.1.2.2.1.3";
	private static final String OID_usmUserPrivProtocol = "1.3.6.1.6.3.15.1.2.2.1.8";
	private static final String OID_vacmGroupNameSnmpv2 = "1.3.6.1.6.3.16.1.2.1.3.2";
	private static final String OID_vacmAccessWriteViewName = "1.3.6.1.6.3.16.1.4.1.6";

	public H3CCommonDevMgrDriver() {
		super();

		m_trc = DeviceMgrLoggerService.getDevMgrLogger();
	}

	protected AbstractCliSession openSafeCLISession(DevID dev, int timeout)
			throws DevMgrException {
		// Reuses the cached session only when keep-alive is on. Otherwise openCLISession still
		// reuses a non-null instance, but it resets the timeout to the device CLI timeout.
		if (m_keepSesssionAlive && h3cCliInstance != null) {
			return h3cCliInstance;
		}
		// else, open new connection
		return openCLISession(dev, timeout);
	}

	/**
	 * Login to device - managers always login to Manager Level CLI prompt
	 */
	public AbstractCliSession openCLISession(DevID dev, int timeout)
			throws DevMgrException {
		SecurityErrorStatus err;
		if (h3cCliInstance == null) {
			h3cCliInstance = getNewCliSession(dev);
			err = h3cCliInstance.loginAsManager();
			// Login status 11 is the only value accepted as a successful manager login. For any
			// other status the half-opened session is closed before throwing, so h3cCliInstance
			// goes back to null.
			if (err.getErr() != 11) {
				h3cCliInstance.logoutFromDevice();
				h3cCliInstance = null;
				throw new DevMgrException(
						"Login status is: "
								+ SecurityErrorStatus.getErrString(err.getErr())
								+ "; Expected to login as manager");
			} else {
				// A caller's timeout is applied only to non-SSH sessions. A timeout of 0 leaves
				// the session's default unchanged.
				if (!dev.isManagementCliModeSSH())
					if (timeout != 0)
						h3cCliInstance.setSoTimeout(timeout);
			}
		} else {
			// store old timeout so that closeCLISession can restore it
			m_oldTimeout = h3cCliInstance.getSoTimeout();
			h3cCliInstance.setSoTimeout(dev.getCliTimeout());
		}

		return h3cCliInstance;
	}

	public void setCLISession(AbstractCliSession o) {
		h3cCliInstance = (SecurityCliH3C) o;
	}

	protected void closeSafeCLISession() {
		if (!m_keepSesssionAlive) {
			closeCLISession();
		}
	}

	public void closeCLISession() {
		// H3C implementation - logout from device and make instance member
		// null. next operation will create a new session with CLI
		if (h3cCliInstance != null) {
			// With keep-alive the session stays open and only the timeout is put back. Without it
			// the session is logged out and cleared, so the next open logs in again.
			if (m_keepSesssionAlive) // restore the timeout changed in
										// openCLISession
				h3cCliInstance.setSoTimeout(m_oldTimeout);
			else {
				h3cCliInstance.logoutFromDevice();
				h3cCliInstance = null;
			}
		}
	}

	protected SecurityCliH3C getNewCliSession(DevID dev) {
		// Determine if this is H3C or 3COM by looking at sysOID
		SecurityCliH3C cliInstance = null;
		// The sysOID is matched as a regular expression with unescaped dots, so each "." matches
		// any character. Anything that does not match gets the H3C CLI, including non-H3C OIDs.
		if (is3ComDevice(dev.getSysOid())) {
			m_trc.trace(8,
					"H3CCommonDevMgrDriver: Creating 3COM CLI instance");
			cliInstance = new SecurityCli3Com(dev, m_trc, m_privateData);
		} else {
			m_trc.trace(8,
					"H3CCommonDevMgrDriver: Creating H3C CLI instance");
			cliInstance = new SecurityCliH3C(dev, m_trc, m_privateData);
		}

		return cliInstance;
	}

	public Vector getUSMUsers(DevID dev) throws DevMgrException {
		Vector<USMUser> usmUsers = new Vector<USMUser>();
		m_trc.trace(4,
				"H3CCommonDevMgrDriver: getUSMUser: Extracting USM Users from SNMP interface");
		try {
			open(dev);
			Msg req = m_snmp.createMsg(m_ftarget);
			Pdu pdu = req.getPdu();
			// Add OIDs as needed
			pdu.addOid(OID_usmUserSecurityName);
			pdu.addOid(OID_usmUserAuthProtocol);
			pdu.addOid(OID_usmUserPrivProtocol);
			pdu.addOid(OID_vacmGroupNameSnmpv3);
			// Instead of walk() we can call one of get(),getNext(),
			// or getBulk().
			// Note: getBulk() only supported by snmp2/snmp3.
			WalkTable wt = m_snmp.walk(m_ftarget, req);

			// A null walk result is treated as a timeout. It throws an unchecked exception, which
			// the IOException handler below does not catch, but close() still runs.
			if (wt == null) {
				throw new RuntimeException("Timed out");
			}

			// Check the Msg.END_OF_TABLE bit in the last row for error.

			if (!wt.getEndMsg().isOk()) {
				System.out.println(wt.getEndMsg().getErrString());
				throw new RuntimeException("getUsmUsers Failed");
			}

			// Column order follows the addOid order above: name, auth, priv, group. Reordering the
			// OIDs changes which column each getVal index reads.
			int numRows = wt.getNumRows();
			for (int i = 0; i < numRows; ++i) {

				String usmUserName = wt.getVal(i, 0).asStringValue();
				int authProtocol = getAuthProtocolInPcmTerms(wt.getVal(i, 1)
						.asStringValue());
				int privProtocol = getPrivProtocolInPcmTerms(wt.getVal(i, 2)
						.asStringValue());
				String vacmGroupName = wt.getVal(i, 3).asStringValue();
				USMUser usmUser = new USMUser(usmUserName, authProtocol,
						privProtocol);
				usmUser.setUserGroup(USMUser.getGroupInt(vacmGroupName));
				System.out.println("Group name is: " + vacmGroupName);
				usmUsers.add(usmUser);
				m_trc.trace(4, "USM User: " + (i + 1) + ": "
						+ usmUser.toString());
			}
		} catch (IOException e) {
			m_trc
					.stackTrace(1,
							"ERROR: Failed to obtain USM Users", e);
		} finally {
			close();
		}
		return usmUsers;
	}

	public void addUSMUsers(DevID dev, Vector cList) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: addUSMUser");
		try {
			openSafeCLISession(dev, 0);
			h3cCliInstance.addUsmUsers(cList);
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to get USM user names on "
					+ dev.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	/**
	 * 3COM/H3C implementation - add/create USM users (if not pre-configured) or
	 * associate to new group (if preconfigured)
	 */
	public void modifyUSMUsers(DevID dev, Vector cList) throws DevMgrException {
		System.out
				.println("H3CCommonDevMgrDriver: modifyUSMUser... doing the same as create user");
		try {
			openSafeCLISession(dev, 0);
			h3cCliInstance.addUsmUsers(cList);
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to modify USM user names in "
					+ dev.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	public void removeUSMUsers(DevID dev, Vector cList) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: deleteUSMUser");
		try {
			openSafeCLISession(dev, 0);
			h3cCliInstance.deleteUsmUsers(cList);
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to get USM user names on "
					+ dev.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	private int getAuthProtocolInPcmTerms(String authProtocolStr) {

		// Find the int that comes after last . in oid

		String[] authProtoTokens = authProtocolStr.split("\\.");
		int lastInt = 0;
		try {
			lastInt = Integer
					.parseInt(authProtoTokens[authProtoTokens.length - 1]);
		} catch (NumberFormatException npe) {
			// Just ignore
		}
		// The auth protocol is taken from the last arc of the returned OID. Arcs 2 and 3 map
		// through unchanged, and every other arc, including unparsable text, becomes 1.
		int authProtocol = 1; // default is none.

		switch (lastInt) {
		case 2:
			authProtocol = 2;
			break;
		case 3:
			authProtocol = 3;
			break;
		}

		return authProtocol;

	}

	/**
	 * Only a last arc of 2 maps to 1. Any other arc, unparsable text included, maps to 0.
	 */
	private int getPrivProtocolInPcmTerms(String privProtocolStr) {

		// Find the int that comes after last . in oid

		String[] privProtoTokens = privProtocolStr.split("\\.");
		int lastInt = 0;
		try {
			lastInt = Integer
					.parseInt(privProtoTokens[privProtoTokens.length - 1]);
		} catch (NumberFormatException npe) {
			// Just ignore
		}
		int privProtocol = 0;

		switch (lastInt) {
		case 2:
			privProtocol = 1;
			break;
		default:
			privProtocol = 0;
			break;
		}
		return privProtocol;
	}

	/**
	 * H3CCommonDevMgrDriver: setCommName (in CLI)
	 */
	public void setCommName(DevID dev, Object cName)
			throws DevMgrException, VerifierException {
		System.out.println("H3CCommonDevMgrDriver: setCommName...");
		if (cName == null) {
			throw new VerifierException("NO COMMUNITY NAME SPECIFIED",
					"Community name is NULL!",
					VerifierException.BAD_VALUE_ERROR);
		}
		List<CommName> list = new LinkedList<CommName>();
		list.add((CommName) cName);
		try {
			openSafeCLISession(dev, 0);
			h3cCliInstance.setCommunityNames(list);
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to set community name ("
					+ ((CommName) cName).getName() + ")  on "
					+ dev.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	/**
	 * H3CCommonDevMgrDriver: removeCommNames (in CLI)
	 */
	public void removeCommNames(DevID dev, Vector cList)
			throws DevMgrException, VerifierException {
		System.out.println("H3CCommonDevMgrDriver: removeCommNames...");
		try {
			openSafeCLISession(dev, 0);
			h3cCliInstance.deleteCommunityNames(cList);
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to delete community names ("
					+ (cList == null ? 0 : cList.size()) + ")  on "
					+ dev.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	/**
	 * H3CCommonDevMgrDriver: modifyCommName (in CLI)
	 */

	public void modifyCommName(DevID d, Object oldC, Object newC)
			throws VerifierException, DevMgrException {
		boolean isOkToModify = false;
		// newC is cast here outside the try block, so a null or non-CommName value fails before
		// any session is opened.
		String commName = ((CommName) newC).getName();
		try {
			openSafeCLISession(d, 0);
			// Before we modify validate if original community name exists
			List<CommName> existingList = h3cCliInstance.getCommunitiesNames();
			// The existing list is read over the CLI before any change. The old entry is deleted
			// before the new one is created, so a failure in between leaves neither on the device.
			isOkToModify = isOkToModifySnmpV2Community(d, oldC, newC,
					existingList);
			if (isOkToModify) {
				System.out
						.println("H3CCommonDevMgrDriver: modifyCommName: is OK to modify "
								+ commName);
				List<CommName> commList = new LinkedList<CommName>();
				// Remove old community name
				commList.add((CommName) oldC);
				h3cCliInstance.deleteCommunityNames(commList);
				System.out
						.println("H3CCommonDevMgrDriver: modifyCommName: Deleted "
								+ ((CommName) oldC).getName());
				commList.clear();
				commList.add((CommName) newC);
				h3cCliInstance.setCommunityNames(commList);
				System.out
						.println("H3CCommonDevMgrDriver: modifyCommName: Created "
								+ commName);
			} else {
				System.out
						.println("H3CCommonDevMgrDriver: modifyCommName: NOT OK to modify "
								+ commName);
			}
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to modify community name ("
					+ newC + ")  on " + d.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	/*
	 * Gets all the community entries from the device
	 */
	public Vector getCommNames(DevID d) throws DevMgrException {
		Vector<CommName> commList = new Vector<CommName>();
		System.out.println("H3CCommonDevMgrDriver: getCommNames (SNMP)...");
		String commName = null;
		String viewName = null;
		try {
			open(d);
			List<String> commNames = getSnmpv2CommunityNames(d);
			List<String> viewNames = getSnmpv2ViewNames(commNames);
			// Only logs the mismatch. Communities are paired with views by position, so the output
			// still has exactly one entry per community.
			if (viewNames.size() != commNames.size()) {
				m_trc
						.trace(
								1,
								"ERROR: Number of views ("
										+ viewNames.size()
										+ ") DOES NOT MATCH with number of comm names ("
										+ commNames.size() + ")");
			}
			for (int i = 0; i < commNames.size(); i++) {
				commName = commNames.get(i);
				// Guards against the view list being shorter than the community list. The mismatch
				// is logged above but processing continues, and the missing views are treated as
				// blank.
				if (i < viewNames.size()) {
					viewName = viewNames.get(i);
				} else {
					viewName = "";
				}
				// Second value is always 5; third is 2 when no write view exists
				CommName communityName = new CommName(commName, new Long(5),
						new Long((viewName.trim().length() == 0) ? 2 : 5));
				commList.add(communityName);
				m_trc.trace(4,
						"H3CCommonDevMgrDriver: getCommNames: Retrieved SNMPv2 community "
								+ communityName.toString());
			}

		} catch (IOException e) {
			throw new DevMgrException(
					"ERROR: Failed to obtain SNMPv2 communities from device: "
							+ e.getMessage());
		} finally {
			close();
		}
		return commList;
	}

	/**
	 * Returns true if it is OK to modify community name according to 3COM or H3C
	 * specific rules
	 * 
	 * @param d
	 * @param oldC
	 * @param newC
	 * @return
	 * @throws VerifierException
	 */
	protected boolean isOkToModifySnmpV2Community(DevID d, Object oldC,
			Object newC, List<CommName> existingEntries) throws VerifierException {
		boolean isOk = false;
		CommNameVerifier cv = null;
		// For SNMP versions other than 1 and 2 the verifier is built without the device's write
		// community. For v1 and v2 that community is passed in.
		if ((d.getActiveSnmpVersion() != 1)
				&& (d.getActiveSnmpVersion() != 2)) {
			// Not SNMPv1/v2c: verify without the device's write community
			cv = new CommNameVerifier();
		} else {
			cv = new CommNameVerifier(
					new CommName(d.getSnmpWriteCommunityName()));
		}

		isOk = cv.okToModify(oldC, newC, existingEntries);
		return isOk;
	}

	/**
	 * Returns list of community names in the target device
	 * 
	 * @param d
	 * @throws DevMgrException
	 */
	protected List<String> getSnmpv2CommunityNames(DevID d)
			throws DevMgrException {
		List<String> commNames = new LinkedList<String>();
		String communityName = null;
		Msg req = m_snmp.createMsg(m_ftarget);
		Pdu pdu = req.getPdu();
		// Add OIDs as needed
		pdu.addOid(OID_vacmGroupNameSnmpv2);
		// Instead of walk() we can call one of get(),getNext(),
		// or getBulk().
		// Note: getBulk() only supported by snmp2/snmp3.
		WalkTable wt = m_snmp.walk(m_ftarget, req);

		if (wt == null) {
			throw new RuntimeException("Timed out");
		}

		// Check the Msg.END_OF_TABLE bit in the last row for error.

		if (!wt.getEndMsg().isOk()) {
			throw new DevMgrException(
					"SNMP ERROR: Failed to retrieve SNMPv2 community names: "
							+ wt.getEndMsg());
		}
		int numRows = wt.getNumRows();
		for (int i = 0; i < numRows; i++) {
			communityName = wt.getVal(i, 0).asStringValue();
			System.out
					.println("H3CCommonDevMgrDriver: getSnmpv2CommunityNames: retrieved community name: "
							+ communityName);
			commNames.add(communityName);
		}
		return commNames;
	}

	protected List<String> getSnmpv2ViewNames(DevID d) throws DevMgrException {
		List<String> viewNames = new LinkedList<String>();
		String viewName = null;
		Msg req = m_snmp.createMsg(m_ftarget);
		Pdu pdu = req.getPdu();
		// Add OIDs as needed
		pdu.addOid(OID_vacmAccessWriteViewName);
		// Instead of walk() we can call one of get(),getNext(),
		// or getBulk().
		// Note: getBulk() only supported by snmp2/snmp3.
		WalkTable wt = m_snmp.walk(m_ftarget, req);

		if (wt == null) {
			throw new RuntimeException("Timed out");
		}

		// Check the Msg.END_OF_TABLE bit in the last row for error.

		if (!wt.getEndMsg().isOk()) {
			throw new DevMgrException(
					"SNMP ERROR: Failed to retrieve SNMPv2 view names: "
							+ wt.getEndMsg());
		}
		int numRows = wt.getNumRows();
		for (int i = 0; i < numRows; i++) {
			viewName = wt.getVal(i, 0).asStringValue();
			System.out
					.println("H3CCommonDevMgrDriver: getSnmpv2ViewNames: retrieved view name: "
							+ viewName);
			viewNames.add(viewName);
		}
		return viewNames;
	}

	/**
	 * Returns one view per community, in the same order as communityNames, so the result is always
	 * the same size as the input. A community whose index is never found gets "", and a table row
	 * that matches no community is dropped.
	 */
	protected List<String> getSnmpv2ViewNames(List<String> communityNames)
			throws DevMgrException {
		List<String> listOfViews = new LinkedList<String>();
		String commNames[] = new String[communityNames.size()];
		String viewNames[] = new String[communityNames.size()];
		communityNames.toArray(commNames);

		Msg req = m_snmp.createMsg(m_ftarget);
		Pdu pdu = req.getPdu();
		// Add OIDs as needed
		pdu.addOid(OID_vacmAccessWriteViewName);
		// Instead of walk() we can call one of get(),getNext(),
		// or getBulk().
		// Note: getBulk() only supported by snmp2/snmp3.
		WalkTable wt = m_snmp.walk(m_ftarget, req);

		if (wt == null) {
			throw new RuntimeException("Timed out");
		}

		// Check the Msg.END_OF_TABLE bit in the last row for error.

		if (!wt.getEndMsg().isOk()) {
			System.out.println(wt.getEndMsg().getErrString());
			throw new RuntimeException("getUsmUsers Failed");
		}

		int numRows = wt.getNumRows();
		for (int i = 0; i < numRows; ++i) {
			// View Names is a string
			String viewName = wt.getVal(i, 0).asStringValue();

			// Get OID's string representation (in sequence)
			String oidName = wt.getOid(i, 0).asOidString();
			for (int j = 0; j < commNames.length; j++) {
				// The row's OID index holds the group name as its length and
				// dotted bytes, then the empty context prefix (0), model, level
				String oidRep = getOidRepresentation(commNames[j]);
				// Match on the community's length and bytes followed by ".0.", not on the name
				// itself. Each byte becomes a decimal sub-identifier, so "ab" yields "97.98" and the
				// row must contain ".2.97.98.0.". The first community that matches takes the view,
				// and the search stops there.
				if (oidName.contains("." + commNames[j].getBytes().length + "." + oidRep + ".0.")) {
					System.out.println("View name for " + (j + 1) + "] "
							+ commNames[j] + " is " + viewName);
					viewNames[j] = viewName;
					break;
				}
			}
		}
		// Copy all view names; missing ones become an empty string
		for (String v : viewNames) {
			v = (v == null) ? "" : v;
			listOfViews.add(v);
		}
		return listOfViews;
	}

	/**
	 * Joins each byte value with dots, e.g. "pub" gives "112.117.98". Java bytes are signed, so
	 * any byte of 0x80 or above is appended as a negative number.
	 */
	private String getOidRepresentation(String name) {
		// getBytes() uses the platform default charset. A non-ASCII community name may therefore
		// encode differently from the device's index, and its view is then never found.
		byte bytes[] = name.getBytes();
		StringBuffer oidRep = new StringBuffer();
		for (byte b : bytes) {
			if (oidRep.length() != 0)
				oidRep.append(".");
			oidRep.append(b);
		}
		return oidRep.toString();
	}

	public void disableSNMPV2(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: disableSNMPv2: ");
		try {
			openSafeCLISession(dev, 0);
			h3cCliInstance.disableSNMPv2();
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to disable SNMPv2 on "
					+ dev.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	public void enableSNMPV2(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: enableSNMPv2: ");
		try {
			openSafeCLISession(dev, 0);
			h3cCliInstance.enableSNMPv2();
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to enable SNMPv2 on "
					+ dev.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	public boolean isSNMPV3Eb(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: isSNMPV2Eb: ");
		boolean isSNMPv3 = true;
		try {

			openSafeCLISession(dev, 0);
			isSNMPv3 = h3cCliInstance.isSNMPv3Enabled();
			m_trc.trace(4,
					"H3CCommonDevMgrDriver: SNMPv3 is enabled? " + isSNMPv3);
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to get  SNMPv3 status on "
					+ dev.getIpAddress(), e);
			// When the CLI query fails the method answers true, the initial value.
			// closeSafeCLISession still runs through finally.
			return isSNMPv3;
		} finally {
			closeSafeCLISession();
		}
		return isSNMPv3;
	}

	public boolean isSNMPV2Eb(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: isSNMPV2Eb: ");
		boolean isSNMPv2 = true;
		try {

			openSafeCLISession(dev, 0);
			isSNMPv2 = h3cCliInstance.isSNMPv2Enabled();
			m_trc.trace(4,
					"H3CCommonDevMgrDriver: SNMPv2 is enabled? " + isSNMPv2);
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to get  SNMPv2 status on "
					+ dev.getIpAddress(), e);
			// When the CLI query fails the method answers true, the initial value.
			return isSNMPv2;
		} finally {
			closeSafeCLISession();
		}
		return isSNMPv2;
	}

	public void disableSSH(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: disableSSH...");
		try {
			openSafeCLISession(dev, 0);
			h3cCliInstance.disableSSH();
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to disable SSH on "
					+ dev.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	public void disableTelnet(DevID dev) throws DevMgrException {
		// Not activated - does nothing
		System.out
				.println("H3CCommonDevMgrDriver: disableTelnet... [NOT Activated]");
	}

	public void enableSSH(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: enableSSH...");
		try {
			openSafeCLISession(dev, 0);
			h3cCliInstance.enableSSH();
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to enable SSH on "
					+ dev.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	public void enableTelnet(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: enableTelnet...");
		try {
			openSafeCLISession(dev, 0);
			h3cCliInstance.enableTelnet();
		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to enable Telnet on "
					+ dev.getIpAddress(), e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}
	}

	public SSHParams getSSHCredentials(DevID dev) throws DevMgrException {
		System.out
				.println("H3CCommonDevMgrDriver: getSSHCredentials...[NOT ACTIVATED]");
		SSHParams sshParams = new SSHParams();
		// SSH version is not read from the switch - always report version 2

		sshParams.setSSHVersion(2);
		// 3com and H3C support password type (not key)
		sshParams.setAuthType(2);
		return sshParams;
	}

	public boolean isSSHEb(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: isSSHEb...");
		boolean result = false;
		try {
			openSafeCLISession(dev, 0);
			result = h3cCliInstance.isSSHEnabled();
			m_trc.trace(4,
					"H3CCommonDevMgrDriver: SSH is enabled? " + result);

		} catch (Exception e) {
			m_trc.stackTrace(5, "Unable to check SSH status on "
					+ dev.getIpAddress(), e);
			// When the CLI query fails the method answers false.
			return result;
		} finally {
			closeSafeCLISession();
		}
		return result;

	}

	public boolean isTelnetEb(DevID dev) throws DevMgrException {
		System.out
				.println("H3CCommonDevMgrDriver: isTelnetEb... [NOT Activated - return false]");

		return false;
	}

	public boolean isSSHMgrAuthLocal(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: isSSHMgrAuthLocal...");
		return isAuthLocal(dev);
	}

	public boolean isSSHOprAuthLocal(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: isSSHOprAuthLocal...");
		return isAuthLocal(dev);
	}

	public void setSSHCredentials(DevID dev, int version, int authType)
			throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: setSSHCredentials...");
		// Key based authentication is not supported - warn and return
		if (authType == 1) {
			m_trc
					.trace(
							1,
							"WARN: SSHv2 key authentication is NOT handled in 3COM/H3C devices");
			return;
		}
		// Enable both manager and operator user interfaces - if they exist.
		String mgrUserName = dev.getMgrUsername();
		String operUserName = dev.getOpUsername();
		String response = null;
		try {
			openSafeCLISession(dev, 0);
			// Each user is set up only if its name is non-blank. response keeps the last CLI reply
			// for the error log.
			if (mgrUserName != null && mgrUserName.trim().length() != 0) {
				response = h3cCliInstance.setSshUser(mgrUserName);
				m_trc.trace(3, "Enabled SSH on " + mgrUserName);
			}
			if (operUserName != null && operUserName.trim().length() != 0) {
				response = h3cCliInstance.setSshUser(operUserName);
				m_trc.trace(3, "Enabled SSH on " + operUserName);
			}

		} catch (Exception e) {
			m_trc.stackTrace(5,
					"Unable to setSSHCredentials on " + dev.getIpAddress()
							+ "; Response is: " + response, e);
			throw new DevMgrException(e.getMessage());
		} finally {
			closeSafeCLISession();
		}

	}

	public SecurityErrorStatus testSSHCredentials(DevID dev) {
		System.out.println("H3CCommonDevMgrDriver: testSSHCredentials...");
		// Uses a fresh session that is independent of the cached h3cCliInstance, so the shared
		// session is left untouched.
		SecurityCliH3C h3cCli = getNewCliSession(dev);
		SecurityErrorStatus err = h3cCli.loginToDevice();
		h3cCli.logoutFromDevice();
		return err;
	}

	public boolean isTelnetOprAuthLocal(DevID dev) throws DevMgrException {
		// Check if Operator login is local or Radius
		System.out.println("H3CCommonDevMgrDriver: isTelnetOprAuthLoca...");

		return isAuthLocal(dev);
	}

	public boolean isTelnetMgrAuthLocal(DevID dev) throws DevMgrException {
		System.out.println("H3CCommonDevMgrDriver: isTelnetMgrAuthLocal...");
		return isAuthLocal(dev);
	}

	protected boolean isAuthLocal(DevID dev) throws DevMgrException {
		m_trc
				.trace(
						5,
						"H3CCommonDevMgrDriver: WARN: Authentication mode (local or Radius/TACACS) information is currently not retrieved for H3C devices. Returning as local AND return true always!");
		return true;
	}
	
	public void setCLIManager(DevID dev, String mName, String mPwd)
			throws DevMgrException {
		System.out
				.println("H3CCommonDevMgrDriver: setCLIManager: (" + mName + "/"
						+ (mPwd == null ? null : "****") + ")");
		// Create new manager user - assuming it does not already exist
		try {
			// Returns only when both name and password are null. The finally block still calls
			// closeCLISession.
			if (mName == null && mPwd == null) {
				return;
			}
			openSafeCLISession(dev, 0);
			h3cCliInstance.createManagerUser(mName, mPwd);
		} catch (DevMgrException e) {
			m_trc.trace(5, "setCLIManager::Error: " + e.getErrorString());
			throw e;
		} finally {
			// Calls closeCLISession directly rather than the safe variant, so a cached session is
			// closed here unless keep-alive is on, in which case only its timeout is restored.
			closeCLISession(); // During setting, we always open/close
		}
	}

	public void setCLIOperator(DevID dev, String oName, String oPwd)
			throws DevMgrException {
		System.out
				.println("H3CCommonDevMgrDriver: setCLIManager: (" + oName + "/"
						+ (oPwd == null ? null : "****") + ")");
		// Create new operator user with unprivileged level - assuming it does
		// not already exist
		try {
			if (oName == null && oPwd == null)
				return;
			openSafeCLISession(dev, 0);
			h3cCliInstance.createOperatorUser(oName, oPwd);
		} catch (DevMgrException e) {
			m_trc.trace(5, "setCLIOperator::Error: " + e.getErrorString());
			throw e;
		} finally {
			closeCLISession(); // During setting, we always open/close
		}
	}

	/**
	 * H3CCommonDevMgrDriver: disableCLIPwd - not supported, only logs an error
	 */
	public void disableCLIPwd(DevID dev) throws DevMgrException {
		m_trc
				.trace(
						1,
						"ERROR: H3CCommonDevMgrDriver: disableCLIPwd is not supported on H3C Switches");
		// The exception is created but not thrown, so callers see a normal return.
		new DevMgrException(
				"Disabling Password protection in H3C/3Com devices is not supported");
	}

	/**
	 * 3COM/H3C implementation - ALWAYS returns true - NO WAY TO SUPPORT THIS
	 */
	public boolean isCLIPwdEb(DevID dev) throws DevMgrException {
		m_trc.trace(1,
				"H3CCommonDevMgrDriver: isCLIPwdEb will always return true on H3C Switches");
		return true;
	}

	// Manager Username/Password
	public SecurityErrorStatus testMgrCredentials(DevID dev) {
		SecurityErrorStatus isManagerStatus = null;
		// If SSH is the management CLI mode, use the manager credentials as
		// both operator and manager
		if (dev.isManagementCliModeSSH()) {
			isManagerStatus = testMgrCredentialsForSSH(dev);
		} else {
			// This local variable shadows the h3cCliInstance field, so the test never replaces the
			// cached session.
			SecurityCliH3C h3cCliInstance = getNewCliSession(dev);
			isManagerStatus = h3cCliInstance.isManager(dev.getMgrUsername(),
					dev.getMgrPassword());
		}
		System.out.println("H3CCommonDevMgrDriver: testMgrCredentials: "
				+ "Status of isManager is: "
				+ SecurityErrorStatus.getErrString(isManagerStatus.getErr()));
		return isManagerStatus;
	}

	public SecurityErrorStatus testOprCredentials(DevID dev) {
		SecurityCliH3C h3cCliInstance = getNewCliSession(dev);
		return h3cCliInstance.isOperator(dev.getOpUsername(), dev
				.getOpPassword());
	}

	/*
	 * testMgrCredentials is same as testOperator for SSH. So lets have the
	 * combo here.
	 */
	private SecurityErrorStatus testMgrCredentialsForSSH(DevID dev) {
		System.out.println("Testing credentials for SSH");
		SecurityErrorStatus isManagerStatus = null;
		SecurityCliH3C h3cCliInstance = null;
		String currOperUsername = dev.getOpUsername();
		String currOperPassword = dev.getOpPassword();
		// Simply update the oper credentials with manager credentials...
		dev.setOpUsername(dev.getMgrUsername());
		dev.setOpPassword(dev.getMgrPassword());
		System.out.println("Setting Oper credentials to manager ones "
				+ dev.getOpUsername() + "/"
				+ (dev.getOpPassword() == null ? null : "****"));
		h3cCliInstance = getNewCliSession(dev);
		isManagerStatus = h3cCliInstance.isManager(dev.getMgrUsername(), dev
				.getMgrPassword());
		// Restore back the oper username/password
		dev.setOpUsername(currOperUsername);
		dev.setOpPassword(currOperPassword);
		return isManagerStatus;
	}

	/**
	 * Tests the write community name of the device.
	 * 
	 * @param dev
	 * @return UtilErrorStatus object with status code, and message
	 */
	public UtilErrorStatus testWriteCommunity(DevID dev) {
		return super.testWriteCommunity(dev);
	}

	/**
	 * @param dev
	 * @return UtilErrorStatus object with status code, and message
	 */
	public UtilErrorStatus testReadCommunity(DevID dev) {
		return super.testReadCommunity(dev);
	}

	// Returns true if the sysOID belongs to a 3COM device
	protected static boolean is3ComDevice(String sysOID) {
		return (sysOID != null && sysOID
				.matches("[\\.]*1.3.6.1.4.1.43.1.16.4[\\.0-9]+"));
	}

	protected static boolean isH3CDevice(String sysOID) {
		return (sysOID != null && sysOID
				.matches("[\\.]*1.3.6.1.4.1.25506.1[\\.0-9]+"));
	}

	private void testSnmpv2ReadCommunity(DevID dev) {
		System.out.println("In testSnmpv2ReadCommunity");
		UtilErrorStatus status = testReadCommunity(dev);
		System.out.println("Result of operation = "
				+ UtilErrorStatus.getErrString(status.getErr()));
		System.out.println("Device Details are: " + dev.toDebugString());
	}

	private void testSnmpv2WriteCommunity(DevID dev) {
		System.out.println("In testSnmpv2WriteCommunity");
		UtilErrorStatus status = testWriteCommunity(dev);
		System.out.println("Result of operation = "
				+ UtilErrorStatus.getErrString(status.getErr()));
		System.out.println("Device Details are: " + dev.toDebugString());
	}
	
	public static void main(String args[]) {
		int numInputParameters = 5; // ipaddress(0), readCommunity(1),
									// writeCommunity(2), username(3),
									// password(4)
		if (args.length <= numInputParameters) {
			System.err
					.println("ERROR: Need to provide credentials and atleast one unit testcase method to test");
			System.err
					.println("\tUsage: java com.hp.nis.drivers.securityif.H3CCommonDevMgrDriver <ipaddress> <snmpReadCommunity> <snmpWriteCommunity> <userName> <password> <methodName1> <methodName2> ...");
			return;
		}
		String[] inputParameters = new String[numInputParameters];
		System.arraycopy(args, 0, inputParameters, 0, numInputParameters);
		int numMethods = args.length - numInputParameters;
		String reqMethods[] = new String[numMethods];
		System.arraycopy(args, numInputParameters, reqMethods, 0, numMethods);

		// Now we are ready to invoke the methods using dynamic invocation
		H3CCommonDevMgrDriver localClass = new H3CCommonDevMgrDriver();
		Class thisClass = localClass.getClass();
		Method[] methods = thisClass.getDeclaredMethods(); // returns all
															// declared
															// methods in this
															// class
		// DevID is the argument of the invoked methods
		DevID devD = null;
		try {
			// If the host cannot be resolved, devD stays null and the check below ends the run.
			devD = new DevID(InetAddress.getByName(inputParameters[0]), null);
			devD.setSnmpReadCommName(inputParameters[1]);
			devD.setSnmpWriteCommName(inputParameters[2]);
			devD.setMgrUsername(inputParameters[3]);
			devD.setMgrPasswod(inputParameters[4]);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		// Check device
		if (devD == null) {
			System.err.println("no device " + inputParameters[0]
					+ "; Exitting...");
			return;
		}

		// Find methods and execute them
		for (String mName : reqMethods) {
			// Only methods declared in this class are searched, including private ones. The name
			// is compared ignoring case, and the first match wins, so overloads are not told
			// apart.
			Method m = getMethod(mName.trim(), methods);
			if (m != null) {
				try {
					System.out.println("Invoking " + mName + " in class: "
							+ thisClass.getName());
					// Every method is called with just the DevID. A method with any other
					// parameter list fails at invoke and is reported, and the loop continues.
					m.invoke(localClass, new Object[] { devD });
				} catch (Exception e) {
					System.err.println("ERROR: Failed to invoke " + mName
							+ "; Error is: " + e.getMessage());
				}
			} else {
				System.err.println(mName + " is NOT a valid method of "
						+ thisClass.getCanonicalName());
			}
		} // For

	}

	private static Method getMethod(String methodName, Method[] methods) {
		for (Method m : methods) {
			if (m.getName().equalsIgnoreCase(methodName)) {
				return m;
			}
		}
		return null;
	}
}
