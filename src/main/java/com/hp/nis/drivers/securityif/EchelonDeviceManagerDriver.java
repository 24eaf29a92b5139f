/*
 * Manages a device's security settings: SNMP trap receivers, SNMPv2 community names, SNMPv3 USM
 * users, turning the SNMPv2/v3 servers on or off, and checks of manager and operator logins. Trap
 * receivers are read and written directly over SNMP in a row-status table indexed by the
 * receiver's IPv4 address. Each public change reads the table, checks the request with a
 * TrapReceiverVerifier, writes one row at a time and reads the table again to return it. Community
 * names, USM users and server state go through the CMS driver that DevClass.getDriver returns for
 * the device's sysObjectID under "TMS", given an operation map built here. Failures on that path
 * are mostly logged through m_trc rather than thrown, and the inherited SNMP session (m_snmp,
 * m_ftarget) is opened and closed around each table read and each row write.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.tornado.DevClass;
import com.hp.nis.drivers.securityif.verifier.CommNameVerifier;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;
import com.procurve.netmgmt.cms.common.CMSDriverIF;
import com.procurve.netmgmt.cms.common.CMSecurityException;
import com.procurve.netmgmt.cms.common.Op;
import com.procurve.netmgmt.cms.common.drivers.devmgr.SnmpV3USMUserInfo;
import com.procurve.netmgmt.cms.common.drivers.devmgr.Snmpv2CommunityInfo;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class EchelonDeviceManagerDriver extends AbstractDevMgrDriver 
{
	protected static final String OID_icf = ".1.3.6.1.4.1.11.2.14";
	/**
	 * Column OIDs of the trap host entry are built by string concatenation from the enterprise
	 * prefix; each instance OID then appends the four octets of the receiver address as its row
	 * index.
	 */
	protected static final String OID_hpIcfEchelon = OID_icf + ".11.9";
	protected static final String OID_hpicfSecTrapHostEntry = OID_hpIcfEchelon
			+ ".1.1.1";
	protected static final String OID_hpicfSecTrapHostIpAddress = OID_hpicfSecTrapHostEntry
			+ ".1";
	protected static final String OID_hpicfSecTrapHostCommunity = OID_hpicfSecTrapHostEntry
			+ ".2";
	protected static final String OID_hpicfSecTrapHostSNMPVersion = OID_hpicfSecTrapHostEntry
			+ ".3";
	protected static final String OID_hpicfSecTrapHostRowStatus = OID_hpicfSecTrapHostEntry
			+ ".4";
	/**
	 * Row status values written as an SNMP integer to the row status column: 4 creates a row and 6
	 * deletes it.
	 */
	protected static final int RS_ACTIVE = 1;
	protected static final int RS_CREATE_AND_GO = 4;
	protected static final int RS_DESTROY = 6;

	private static final String DOT = ".";

	/**
	 * Selects the branch taken in updateTraps; ADDALL sends the merged table while ADD sends only
	 * the new receivers.
	 */
	enum UpdateOperation
	{
		ADD, ADDALL, MODIFY, REMOVE, REMOVEALL;
	};

	public EchelonDeviceManagerDriver()
	{
		// m_trc is the logger used for every trace and stack trace below, and it is also passed to
		// the CMS driver calls.
		m_trc = DeviceMgrLoggerService.getDevMgrLogger();
	}

	@Override
	public boolean isTrapReceiverIF()
	{
		return true;
	}

	@Override
	public boolean supportsTrapFilters()
	{
		return false;
	}

	/**
	 * The slot-name overloads ignore slotName and delegate to the per-device versions, since this
	 * driver keeps one table per device.
	 */
	@Override
	public Vector getTrapReceivers(DevID inDevID, String slotName)
			throws IOException
	{
		return getTrapReceivers(inDevID);
	}

	@Override
	public Vector setTrapReceiver(DevID inDevID, Object aTrapReceiver,
			String slotName) throws VerifierException, IOException
	{
		return setTrapReceiver(inDevID, aTrapReceiver);
	}

	@Override
	public Vector setTrapReceiver(DevID inDevID, Vector trapReceivers,
			String slotName) throws VerifierException, IOException
	{
		return setTrapReceiver(inDevID, trapReceivers);
	}

	@Override
	public Vector removeTrapReceivers(DevID inDevID, Vector trapReceivers,
			String slotName) throws VerifierException, IOException
	{
		return removeTrapReceivers(inDevID, trapReceivers);
	}

	@Override
	public Vector removeAllTrapReceivers(DevID id, String slotName)
			throws VerifierException, IOException
	{
		return removeAllTrapReceivers(id);
	}

	@Override
	public Vector modifyTrapReceiver(DevID id, Object oldTrp, Object newTrp,
			String slotName) throws VerifierException, IOException
	{
		return modifyTrapReceiver(id, oldTrp, newTrp);
	}

	/**
	 * Opens with the given timeout and retries only when both are non-null, otherwise with the
	 * defaults. If open fails, the session is closed and the error is rethrown as a new
	 * IOException carrying only the message. The finally block closes the session even when the
	 * table walk throws, so each call leaves no session open.
	 */
	private Vector getTraps(DevID devId, Integer timeout, Integer retries)
			throws IOException
	{
		Vector gtrapTable = null;
		try
		{
			if (timeout != null && retries != null)
			{
				open(devId, timeout, retries);
			} else
			{
				open(devId);
			}
		} catch (IOException ioe)
		{
			close();
			throw new IOException(ioe.getMessage());
		}
		try
		{
			gtrapTable = getTrapReceiverTable();
		} finally
		{
			close();
		}
		return gtrapTable;
	}

	/**
	 * Each branch writes only when the verifier approves; a VerifierException from the verifier
	 * reaches the caller, and nothing is written for that request. ADDALL appends the new
	 * receivers to the current table and sends create-and-go for every entry, existing rows
	 * included. ADD sends create-and-go for the new receivers alone.
	 */
	private void updateTraps(DevID devId, UpdateOperation oper, Vector trs,
			Vector trapTable, Object oldTrap, Object newTrap)
			throws VerifierException, IOException
	{
		try
		{
			switch (oper)
			{
			case ADDALL:
				if (new TrapReceiverVerifier().okToAdd(trs, trapTable))
				{
					trapTable.addAll(trs);
					setTrapReceivers(devId, trapTable, RS_CREATE_AND_GO);
				}
				break;

			case ADD:
				if (new TrapReceiverVerifier().okToAdd(trs, trapTable))
				{

					setTrapReceivers(devId, trs, RS_CREATE_AND_GO);
				}
				break;

			// The old row is destroyed before the new one is created. If both receivers have the
			// same address, the reverse order would delete the row just created.
			case MODIFY:
				if (new TrapReceiverVerifier().okToModify(oldTrap, newTrap,
						trapTable))
				{
					Vector modTable = new Vector();
					modTable.add(oldTrap);
					setTrapReceivers(devId, modTable, RS_DESTROY);
					modTable.removeAllElements();
					modTable.add(newTrap);
					setTrapReceivers(devId, modTable, RS_CREATE_AND_GO);
				}
				break;
			case REMOVE:
				if (new TrapReceiverVerifier().okToRemove(trs, trapTable))
				{
					setTrapReceivers(devId, trs, RS_DESTROY);
				}
				break;

			case REMOVEALL:
				// A null second argument is passed with the current table as the list to remove,
				// and every row read from the device is then destroyed.
				if (new TrapReceiverVerifier().okToRemove(trapTable, null))
				{
					setTrapReceivers(devId, trapTable, RS_DESTROY);
				}
				break;

			default:
				break;
			}
		} catch (VerifierException ve)
		{
			throw ve;
		} catch (IOException ie)
		{
			throw ie;
		}
	}

	private String getOID(String Ip)
	{
		return OID_hpicfSecTrapHostRowStatus + DOT + Ip;
	}

	@Override
	public Vector getTrapReceivers(DevID devId) throws IOException
	{
		return getTraps(devId, null, null);
	}

	private Vector getTrapReceivers(DevID devId, int timeout, int retries)
			throws IOException
	{
		return getTraps(devId, new Integer(timeout), new Integer(retries));
	}

	/**
	 * Reads the table, applies ADDALL and returns a fresh read, so the result shows what the
	 * device holds after the writes rather than the merged local vector.
	 */
	@Override
	public Vector setTrapReceiver(DevID devId, Vector trs)
			throws VerifierException, IOException
	{
		Vector gtrapTable = getTraps(devId, null, null);
		updateTraps(devId, UpdateOperation.ADDALL, trs, gtrapTable, null, null);
		gtrapTable = getTraps(devId, null, null);
		return gtrapTable;
	}

	private Vector setTrapReceiver(DevID devId, Vector trs, int timeout,
			int retries) throws VerifierException, IOException
	{
		Vector gtrapTable = getTraps(devId, timeout, retries);
		updateTraps(devId, UpdateOperation.ADDALL, trs, gtrapTable, null, null);
		gtrapTable = getTraps(devId, null, null);
		return gtrapTable;
	}

	private Vector setTrapReceiver(DevID devId, Object trs, int timeout,
			int retries) throws VerifierException, IOException
	{
		Vector gtrapTable = getTraps(devId, timeout, retries);
		Vector vTraps = new Vector();
		vTraps.add(trs);
		updateTraps(devId, UpdateOperation.ADD, vTraps, gtrapTable, null, null);
		gtrapTable = getTraps(devId, timeout, retries);
		return gtrapTable;
	}

	/**
	 * Accepts either a Vector of receivers or a single TrapReceiver wrapped into a one-element
	 * vector. Any other type makes no change, and the current table is still read twice and
	 * returned.
	 */
	@Override
	public Vector setTrapReceiver(DevID devId, Object trs)
			throws VerifierException, IOException
	{
		Vector	vTraps;
		Vector gtrapTable = getTraps(devId, null, null);
		if (trs instanceof Vector)
		{			
			updateTraps(devId, UpdateOperation.ADD, (Vector) trs, gtrapTable, 
				null, null);
		} else if (trs instanceof TrapReceiver)
		{
			vTraps = new Vector();
			vTraps.add(trs);
			updateTraps(devId, UpdateOperation.ADD, vTraps, gtrapTable,
				null, null);
		}
		gtrapTable = getTraps(devId, null, null);
		return gtrapTable;
	}

	@Override
	public Vector removeTrapReceivers(DevID devId, Vector trs)
			throws VerifierException, IOException
	{
		Vector gtrapTable = getTraps(devId, null, null);
		updateTraps(devId, UpdateOperation.REMOVE, trs, gtrapTable, null, null);
		gtrapTable = getTraps(devId, null, null);
		return gtrapTable;
	}

	private Vector removeTrapReceivers(DevID devId, Vector trs, int timeout,
			int retries) throws VerifierException, IOException
	{
		Vector gtrapTable = getTraps(devId, timeout, retries);
		updateTraps(devId, UpdateOperation.REMOVE, trs, gtrapTable, null, null);
		gtrapTable = getTraps(devId, timeout, retries);
		return gtrapTable;
	}

	@Override
	public Vector removeAllTrapReceivers(DevID devId)
			throws VerifierException, IOException
	{
		Vector gtrapTable = getTraps(devId, null, null);
		updateTraps(devId, UpdateOperation.REMOVEALL, null, gtrapTable, null,
				null);
		gtrapTable = getTraps(devId, null, null);
		return gtrapTable;
	}

	private Vector removeAllTrapReceivers(DevID devId, int timeout, int retries)
			throws VerifierException, IOException
	{
		Vector gtrapTable = getTraps(devId, timeout, retries);
		updateTraps(devId, UpdateOperation.REMOVEALL, null, gtrapTable, null,
				null);
		gtrapTable = getTraps(devId, timeout, retries);
		return gtrapTable;
	}

	@Override
	public Vector modifyTrapReceiver(DevID devId, Object oldTr, Object newTr)
			throws VerifierException, IOException
	{
		Vector gtrapTable = getTraps(devId, null, null);
		updateTraps(devId, UpdateOperation.MODIFY, null, gtrapTable, oldTr,
				newTr);
		gtrapTable = getTraps(devId, null, null);
		return gtrapTable;
	}

	private Vector modifyTrapReceiver(DevID devId, Object oldTr, Object newTr,

	int timeout, int retries) throws VerifierException, IOException
	{
		Vector gtrapTable = getTraps(devId, timeout, retries);
		updateTraps(devId, UpdateOperation.MODIFY, null, gtrapTable, oldTr,
				newTr);
		gtrapTable = getTraps(devId, timeout, retries);
		return gtrapTable;
	}

	/**
	 * Each receiver is written in its own SNMP set through setTrapReceiver, which opens and closes
	 * its own session and waits 10 seconds. Three receivers therefore take at least 30 seconds,
	 * and a failure part-way leaves the earlier rows already written.
	 */
	protected void setTrapReceivers(DevID devId, Vector trapTable, int rowStatus)

	throws IOException
	{
		Iterator iter = trapTable.iterator();
		while (iter.hasNext())
		{
			TrapReceiver tr = (TrapReceiver) iter.next();
			String IpOID = getOID(tr.getAddr());
			setTrapReceiver(devId, IpOID, rowStatus);
		}
	}

	/**
	 * Sets one row status cell, then, whether or not the response is OK, sleeps 10 seconds and
	 * asks the TMS CMS driver to enable trap forwarding. Any exception from these steps, including
	 * an interrupted sleep or a missing driver, is rethrown as an IOException with only the
	 * message. The finally block always closes the session.
	 */
	protected void setTrapReceiver(DevID devId, String IpOID, int rowStatus) 
		throws IOException
	{
		try
		{
			open(devId);
			Msg req = m_snmp.createMsg(m_ftarget);
			req.getPdu().addVB(IpOID, new AsnObj(rowStatus));
			Msg resp = m_snmp.set(m_ftarget, req);
			if (resp.isOk())
			{
				CMSDriverIF cmsDriver = null;
				Thread.sleep(10 * 1000);
				cmsDriver = (CMSDriverIF) DevClass.getDriver(
					getSysObjId(devId), "TMS");
				Map inMap = new HashMap();
				inMap.put("operation", 
					Op.Operation.EnableTrapForwarding);
				try
				{
					cmsDriver.set(devId, inMap, m_trc);
				} catch (CMSecurityException e)
				{
					m_trc
							.stackTrace(5,
									"IOException while configuring community name",
									e);
					close();
				}
				cmsDriver = null;
			} else
			{
				CMSDriverIF cmsDriver = null;
				Thread.sleep(10 * 1000);
				cmsDriver = (CMSDriverIF) DevClass.getDriver(
					getSysObjId(devId), "TMS");
				Map inMap = new HashMap();
				inMap.put("operation", 
					Op.Operation.EnableTrapForwarding);
				try
				{
					cmsDriver.set(devId, inMap, m_trc);
				} catch (CMSecurityException e)
				{
					m_trc
							.stackTrace(5,
									"IOException while configuring community name",
									e);
					close();
				}
				cmsDriver = null;
			}
		} catch (Exception e)
		{
			throw new IOException(e.getMessage());
		} finally
		{
			close();
		}

	}

	/**
	 * Needs an open session: getTraps opens it first. Walks the row status column and turns the
	 * index of each returned cell into a TrapReceiver. A walk that ended with an error throws that
	 * error text, and a null walk is reported as "Timed out".
	 */
	protected Vector getTrapReceiverTable() throws IOException
	{
		Msg req = m_snmp.createMsg(m_ftarget);
		req.getPdu().addOid(OID_hpicfSecTrapHostRowStatus);
		WalkTable walk = m_snmp.walk(m_ftarget, req);
		if (walk != null && !walk.getEndMsg().isOk())
			throw new IOException(walk.getEndMsg().getErrString());

		if (walk == null)
		{
			throw new IOException("Timed out");
		}

		Vector trapTable = new Vector();

		int rows = walk.getNumRows();
		int cols = walk.getNumCols();

		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
			{
				String strOID = walk.getOid(r, c).asOidString();
				StringTokenizer st = new StringTokenizer(strOID, DOT);
				ArrayList strList = new ArrayList();
				while (st.hasMoreElements())
				{
					strList.add(st.nextToken());
				}
				// the last four sub-identifiers of the row OID are the receiver's IP address
				int len = strList.size();
				String IpAddr = strList.get(len - 4) + DOT
						+ strList.get(len - 3) + DOT + strList.get(len - 2)
						+ DOT + strList.get(len - 1);
				TrapReceiver tr = new TrapReceiver(IpAddr);
				trapTable.add(tr);
			}
		return trapTable;
	}

	/**
	 * Method to get Community Names.
	 * 
	 * @param devId
	 * @return Vector
	 */
	@Override
	public Vector getCommNames(DevID devId) throws DevMgrException
	{
		return getSnmpV2CommunityNames(devId);
	}

	/**
	 * Method to configure Community Name on the device.
	 * 
	 * @param devId
	 * @param cName
	 * @throws DevMgrException
	 * @throws VerifierException
	 */
	@Override
	public void setCommName(DevID devId, Object cName) 
		throws DevMgrException, VerifierException
	{
		// Checks the new name against the names the device already has. An IOException from the
		// CMS path is logged and not thrown, so the caller only sees a VerifierException or
		// DevMgrException.
		try
		{
			Vector list = getCommNames(devId);
			
			CommNameVerifier cv = getCommunityNameVerifier(devId);
			Vector cNames = new Vector();
			if (cv.okToAdd(cName, list))
			{
				cNames.add(cName);
				configureCommunityName(devId, Op.Actions.ADD, (CommName) cName);
			}
		} catch (IOException e)
		{
			m_trc.stackTrace(5,
					"IOException while adding community name",
					e);
		}
	}

	/**
	 * Method to remove specified Community name from the device.
	 * 
	 * @param devId
	 * @param cList
	 * @throws DevMgrException
	 * @throws VerifierException
	 */
	@Override
	public void removeCommNames(DevID devId, Vector cList)
			throws DevMgrException, VerifierException
	{

		try
		{
			Vector list = getCommNames(devId);
			CommName cName;
			CommNameVerifier cv = getCommunityNameVerifier(devId);
			// All names are verified together before any deletion, so a rejected list deletes
			// nothing.
			if (cv.okToRemove(cList, list))
			{
				Iterator iter = cList.iterator();
				while (iter.hasNext())
				{
					cName = (CommName) iter.next();
					configureCommunityName(devId, Op.Actions.DELETE, cName);
				}
			}
		} catch (IOException e)
		{
			m_trc.stackTrace(5,
					"IOException while removing community names",
					e);
		}
	}

	/**
	 * Method to modify the Community name on the device.
	 * 
	 * @param devId
	 * @param cold
	 * @param cnew
	 * @throws VerifierException
	 * @throws DevMgrException
	 */
	@Override
	public void modifyCommName(DevID devId, Object cold, Object cnew)
			throws VerifierException, DevMgrException
	{
		try
		{
			Vector list = getCommNames(devId);
			CommNameVerifier cv = getCommunityNameVerifier(devId);
			// The old name is deleted first and the new one is then sent with MODIFY. If the
			// second call fails, it is only logged, and the device keeps neither name.
			if (cv.okToModify(cold, cnew, list))
			{
				configureCommunityName(devId, Op.Actions.DELETE, (CommName) cold);
				configureCommunityName(devId, Op.Actions.MODIFY, (CommName) cnew);
			}
		} catch (IOException e)
		{
			m_trc.stackTrace(5,
					"IOException while modifying SNMPv2 configuration",
					e);
		}
	}

	/**
	 * Method to enable SNMP version 2 agent on the device.
	 * 
	 * @param devId
	 * @throws DevMgrException
	 */

	@Override
	public void enableSNMPV2(DevID devId) throws DevMgrException
	{
		enableSnmpV2OnDevice(devId, true);
	}

	/**
	 * Method to disable SNMP version 2 agent on the device.
	 * 
	 * @param devId
	 * @throws DevMgrException
	 */
	@Override
	public void disableSNMPV2(DevID devId) throws DevMgrException
	{
		enableSnmpV2OnDevice(devId, false);
	}

	@Override
	public boolean isSNMPV2Eb(DevID devId) throws DevMgrException
	{
		// getSnmpV2Settings returns an empty map when the driver or its get call fails, so a
		// device that cannot be read is reported as disabled. Boolean.valueOf treats only "true"
		// in any letter case as true.
		Map outMap = getSnmpV2Settings(devId);
		String isEnabled = new String();
		if ((isEnabled = (String) outMap.get("enabled")) != null)
		{
			if ((Boolean.valueOf(isEnabled)).booleanValue())
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * For devices whose active SNMP version is 1 or 2, the verifier is given the device's write
	 * community name; other versions get a verifier built without one.
	 */
	protected CommNameVerifier getCommunityNameVerifier(DevID devId)
	{
		CommNameVerifier cv = null;
		if (((devId.getActiveSnmpVersion() == 1) 
			|| (devId.getActiveSnmpVersion() == 2)))
		{
			cv = new CommNameVerifier(new CommName(devId
					.getSnmpWriteCommunityName()));
		} else
		{
			cv = new CommNameVerifier();
		}
		return cv;
	}

	protected void updateCommunityName(DevID devId, CommName cName) 
		throws IOException
	{
		configureCommunityName(devId, Op.Actions.MODIFY, cName);
	}

	protected void deleteCommunityName(DevID devId, CommName cName) 
		throws IOException
	{
		configureCommunityName(devId, Op.Actions.DELETE, cName);
	}

	/**
	 * Builds the map for a ConfigureSnmpv2Community operation. Role and access strings are added
	 * only for ADD and MODIFY; DELETE sends just the action and community name. If the driver
	 * lookup fails, the method logs and returns without sending anything.
	 */
	protected void configureCommunityName(DevID devId, Op.Actions action,
			CommName cName)
	{
		CMSDriverIF cmsDriver = null;
		try
		{
			cmsDriver = (CMSDriverIF) DevClass.getDriver(getSysObjId(devId),
					"TMS");
		} catch (IOException e)
		{
			m_trc.stackTrace(5,
					"IOException while getting CMS driver",
					e);
			return;
		}
		Map inMap = new HashMap();
		inMap.put("operation", Op.Operation.ConfigureSnmpv2Community);
		inMap.put("action", action);
		if (action.equals(Op.Actions.ADD)
				|| action.equals(Op.Actions.MODIFY))
		{
			// Role and access come from the name's read and write views through CommName's static
			// lookups, lower-cased to match the strings getSnmpV2CommunityNames parses back.
			inMap.put("snmpRole", CommName
					.getReadAccessStr(cName.getReadView().intValue())
					.toLowerCase());
			inMap.put("snmpAccess",	CommName
					.getWriteAccessStr(cName.getWriteView().intValue())
					.toLowerCase());
		}
		inMap.put("snmpCommunityName", cName.getName());
		try
		{
			cmsDriver.set(devId, inMap, m_trc);
		} catch (CMSecurityException e)
		{
			m_trc.stackTrace(5,
					"IOException while configuring community name",
					e);
		}
		cmsDriver = null;

	}

	/**
	 * Always returns a map, empty when the driver cannot be loaded or its get call throws. Callers
	 * can test keys without a null check on the map itself, though the driver's own result is
	 * returned as is.
	 */
	protected Map getSnmpV2Settings(DevID devId)
	{

		CMSDriverIF cmsDriver = null;
		try
		{
			cmsDriver = (CMSDriverIF) DevClass.getDriver(getSysObjId(devId),
					"TMS");
		} catch (IOException e)
		{
			m_trc.stackTrace(5,
					"IOException while getting CMS driver",
					e);
		}
		Map outMap = new HashMap();
		if (cmsDriver != null)
		{
			Map inMap = new HashMap();
			inMap.put("operation", Op.Operation.SnmpV2Settings);
			try
			{
				outMap = cmsDriver.get(devId, inMap, m_trc);
			} catch (CMSecurityException e)
			{
				m_trc
						.stackTrace(5,
								"IOException while retrieve SNMPv2 configuration",
								e);
			}
			cmsDriver = null;
		}
		return outMap;
	}

	/**
	 * Converts each Snmpv2CommunityInfo in "snmpCommunityInfo" into a CommName with numeric views.
	 * A missing key yields an empty vector. The list is cast to ArrayList, so the driver must
	 * supply that type.
	 */
	protected Vector getSnmpV2CommunityNames(DevID devId)
	{
		Map outMap = getSnmpV2Settings(devId);

		Vector commNames = new Vector();
		List cNames = (ArrayList) 
			outMap.get("snmpCommunityInfo");
		if (cNames != null)
		{
			Iterator it = cNames.iterator();
			while (it.hasNext())
			{
				Snmpv2CommunityInfo communityInfo = (Snmpv2CommunityInfo) it
						.next();
				Long rdView = getCommNameReadView(communityInfo.getRole());
				Long wrView = getCommNameWriteView(communityInfo.getAccess(),
						rdView);
				CommName cName = new CommName(communityInfo.getName(), rdView,
						wrView);
				commNames.add(cName);
			}
		}
		return commNames;
	}

	/**
	 * Maps "manager" to 5, "operator" to 3 and any other role to -1, ignoring letter case. A null
	 * role throws a NullPointerException.
	 */
	protected Long getCommNameReadView(String role)
	{
		int rdView = -1;
		if (role.equalsIgnoreCase("manager"))
		{
			rdView = 5;
		} else if (role.equalsIgnoreCase("operator"))
		{
			rdView = 3;
		}
		return new Long(rdView);
	}

	/**
	 * "Restricted" gives 2 and "Unrestricted" copies the read view, e.g. role "operator" with
	 * "Unrestricted" gives read 3 and write 3. Any other access string gives -1.
	 */
	protected Long getCommNameWriteView(String access, Long readView)
	{
		int wrView = -1;
		if (access
				.equalsIgnoreCase("Restricted"))
		{
			wrView = 2;
		} else if (access
				.equalsIgnoreCase("Unrestricted"))
		{
			wrView = readView.intValue();
		}
		return new Long(wrView);
	}

	/**
	 * Inverse of the view mapping above: it turns a CommName's views back into the lower-case role
	 * and access strings the CMS driver reads.
	 */
	protected Snmpv2CommunityInfo getSnmpV2CommunityInfo(CommName cName)
	{
		Snmpv2CommunityInfo cNameInfo = new Snmpv2CommunityInfo();
		cNameInfo.setName(cName.getName());
		cNameInfo.setRole(CommName.getReadAccessStr(
			cName.getReadView().intValue())
				.toLowerCase());
		cNameInfo.setAccess(CommName.getWriteAccessStr(cName
				.getWriteView().intValue()).toLowerCase());
		return cNameInfo;
	}

	/**
	 * The enable flag is sent as the string "true" or "false". If the driver lookup fails, the
	 * method logs and returns without sending anything.
	 */
	protected void enableSnmpV2OnDevice(DevID devId, boolean enable)
	{
		CMSDriverIF cmsDriver = null;
		try
		{
			cmsDriver = (CMSDriverIF) DevClass.getDriver(getSysObjId(devId),
					"TMS");
		} catch (IOException e)
		{
			m_trc.stackTrace(5,
					"IOException while loading CMS driver",
					e);
			return;
		}
		Map inMap = new HashMap();
		inMap
				.put("operation",
						Op.Operation.ConfigureSNMPv2Server);
		inMap
				.put("enableSnmpServer",
						"" + enable);
		try
		{
			cmsDriver.set(devId, inMap, m_trc);
		} catch (CMSecurityException e)
		{
			m_trc.stackTrace(5,
					"IOException while enabling SNMPv2 server",
					e);
		}
		cmsDriver = null;
	}

	@Override
	public Vector getUSMUsers(DevID devId) throws DevMgrException
	{
		return getSnmpV3USMUsers(devId);
	}

	/**
	 * Every user is sent with the MODIFY action, so adding and modifying do the same thing. A
	 * failure for one user is logged and the loop goes on with the rest.
	 */
	@Override
	public void addUSMUsers(DevID devId, Vector list) throws DevMgrException
	{
		Iterator it = list.iterator();
		while (it.hasNext())
		{
			try
			{
				USMUser usmUser = (USMUser) it.next();
				updateUSMUser(devId, usmUser);
			} catch (IOException io)
			{
				m_trc.stackTrace(5,
						"IOException while adding USM user",
						io);
			}
		}
	}

	@Override
	public void modifyUSMUsers(DevID devId, Vector list) throws DevMgrException
	{
		addUSMUsers(devId, list);
	}

	/**
	 * Deletes users one at a time; an IOException for one user is logged and does not stop the
	 * others.
	 */
	@Override
	public void removeUSMUsers(DevID devId, Vector list) throws DevMgrException
	{
		Iterator it = list.iterator();
		while (it.hasNext())
		{
			try
			{
				USMUser usmUser = (USMUser) it.next();
				deleteUSMUser(devId, usmUser);

			} catch (IOException io)
			{
				m_trc.stackTrace(5,
						"IOException while removing USM user",
						io);
			}
		}
	}

	@Override
	public void disableSNMPV3(DevID devId) throws DevMgrException
	{
		enableSnmpV3OnDevice(devId, false);
	}

	@Override
	public void enableSNMPV3(DevID devId) throws DevMgrException
	{
		enableSnmpV3OnDevice(devId, true);
	}

	@Override
	public boolean isSNMPV3Eb(DevID devId) throws DevMgrException
	{
		// Same rules as isSNMPV2Eb: a missing "enabled" key or an unreadable device gives false.
		Map outMap = getSnmpV3Settings(devId);
		String isEnabled = new String();
		if ((isEnabled = (String) outMap.get("enabled")) != null)
		{
			if ((Boolean.valueOf(isEnabled)).booleanValue())
				return true;
			else
				return false;
		}
		return false;
	}

	protected void updateUSMUser(DevID devId, USMUser usmUser)
			throws IOException
	{
		configureUSMUser(devId, Op.Actions.MODIFY, usmUser);
	}

	protected void deleteUSMUser(DevID devId, USMUser usmUser)
			throws IOException
	{
		configureUSMUser(devId, Op.Actions.DELETE, usmUser);
	}

	/**
	 * Builds the ConfigureSNMPv3User map from the user's name, group and protocols. Auth hash and
	 * password are added only for MD5 or SHA, and privacy type and password only for DES, so other
	 * protocols send the user without those credentials. The traces log only the protocol names.
	 */
	protected void configureUSMUser(DevID devId, Op.Actions action,
			USMUser usmUser)
	{
		CMSDriverIF cmsDriver = null;
		try
		{
			cmsDriver = (CMSDriverIF) DevClass.getDriver(getSysObjId(devId),
					"TMS");
		} catch (IOException e)
		{
			m_trc.stackTrace(5,
					"IOException while loading CMS Driver",
					e);
			return;
		}
		Map inMap = new HashMap();
		inMap.put("operation", Op.Operation.ConfigureSNMPv3User);
		inMap.put("action", action);
		inMap.put("snmpUserName", usmUser
				.getUSMUserName());
		inMap.put("snmpRole", USMUser.getGroupStr(
			usmUser.getGroup()).toLowerCase());
		String type = USMUser.getAuthProtoStr(usmUser.getAuthProtocol());
		m_trc.trace(8, "Auth hash: " + type);
		if (type.equalsIgnoreCase("MD5") 
			|| (type.equalsIgnoreCase("SHA")))
		{
			m_trc.trace(8, "Adding auth credentials");
			inMap.put("snmpAuthHash", type);
			inMap
					.put("snmpAuthPwd", usmUser
							.getAuthPwd());
		}
		type = USMUser.getPrivProtoStr(usmUser.getPrivProtocol());
		m_trc.trace(8, "Priv type: " + type);
		if (type.equalsIgnoreCase("DES")) {
			m_trc.trace(8, "Adding priv credentials");
			inMap.put("snmpPrivType", type);
			inMap
					.put("snmpPrivPwd", usmUser
							.getPrivPwd());
		}
		try
		{
			cmsDriver.set(devId, inMap, m_trc);
		} catch (CMSecurityException e)
		{
			m_trc.stackTrace(5,
					"IOException while configuring USM user",
					e);
		}

		cmsDriver = null;
	}

	/**
	 * Unlike getSnmpV2Settings, the operation map is built even when no driver was loaded, but the
	 * get call is skipped and an empty map is returned.
	 */
	protected Map getSnmpV3Settings(DevID devId)
	{
		CMSDriverIF cmsDriver = null;
		try
		{
			cmsDriver = (CMSDriverIF) DevClass.getDriver(getSysObjId(devId),
					"TMS");
		} catch (IOException e)
		{
			m_trc.stackTrace(5,
					"IOException while loading CMS driver",
					e);
		}
		Map inMap = new HashMap();
		inMap.put("operation", Op.Operation.SNMPv3Settings);

		Map outMap = new HashMap();
		try
		{
			if (cmsDriver != null)
			{
				outMap = cmsDriver.get(devId, inMap, m_trc);
			}
		} catch (CMSecurityException e)
		{
			m_trc
					.stackTrace(5,
							"IOException while getting SNMPv3 configuration", e);
		}
		cmsDriver = null;
		return outMap;
	}

	/**
	 * Returns null, not an empty vector, when the settings have no "snmpUserInfo" list. Each
	 * SnmpV3USMUserInfo becomes a USMUser, with protocol names upper-cased before conversion to
	 * numeric codes.
	 */
	protected Vector getSnmpV3USMUsers(DevID devId)
	{
		Map outMap = getSnmpV3Settings(devId);
		if (outMap == null)
			return null;
		List usmUsers = (List) outMap.get("snmpUserInfo");
		if (usmUsers != null)
		{
			Vector usmUserInfos = new Vector();
			Iterator it = usmUsers.iterator();
			while (it.hasNext())
			{
				SnmpV3USMUserInfo info = (SnmpV3USMUserInfo) it.next();
				USMUser user = null;
				// A user without privacy is taken by the second branch, with or without an auth
				// hash; an empty hash gives no authentication.
				if ((info.getAuthHash().length() > 0) 
					&& (info.getPrivEncrypt().length() > 0))
				{
					user = new USMUser(info.getUserName(), 
						USMUser.getAuthProtoInt(
						info.getAuthHash().toUpperCase()), 
						info.getAuthPassPhrase(), 
						USMUser.getPrivProtoInt(info
							.getPrivEncrypt().toUpperCase()), 
						info.getPrivPassPhrase(), 
						getUSMUserGroup(info.getRole()));
				} else if (info.getPrivEncrypt().length() == 0)
				{
					user = new USMUser(info.getUserName(), 
						USMUser.getAuthProtoInt(
							info.getAuthHash().toUpperCase()), 
							info.getAuthPassPhrase(), 
							USMUser
							.getPrivProtoInt(info.getPrivEncrypt()), 
							info.getPrivPassPhrase(), 
							getUSMUserGroup(info.getRole()));
				}
				usmUserInfos.add(user);
			}
			return usmUserInfos;
		}
		return null;
	}

	/**
	 * Maps "manager" to 5, "operator" to 6 and anything else to -1, ignoring letter case.
	 */
	protected int getUSMUserGroup(String role)
	{
		int group = -1;
		if (role.equalsIgnoreCase("manager"))
		{
			group = 5;
		} else if (role
				.equalsIgnoreCase("operator"))
		{
			group = 6;
		}
		return group;
	}

	/**
	 * Copies only the name, the lower-cased group and the auth protocol name; passwords and
	 * privacy settings are not set on the result.
	 */
	protected SnmpV3USMUserInfo getSnmpV3USMUserInfo(USMUser user)
	{
		SnmpV3USMUserInfo userInfo = new SnmpV3USMUserInfo();
		userInfo.setUserName(user.getUSMUserName());
		userInfo.setRole(USMUser
				.getGroupStr(user.getGroup()).toLowerCase());
		userInfo.setAuthHash(USMUser.getAuthProtoStr(user
				.getAuthProtocol()));
		return userInfo;
	}

	/**
	 * Unlike enableSnmpV2OnDevice, a failed driver lookup does not return early; the null check
	 * that follows skips the set call instead.
	 */
	protected void enableSnmpV3OnDevice(DevID devId, boolean enable)
	{
		CMSDriverIF cmsDriver = null;
		try
		{
			cmsDriver = (CMSDriverIF) DevClass.getDriver(getSysObjId(devId),
					"TMS");
		} catch (IOException e)
		{
			m_trc.stackTrace(5,
					"Exception while loading CMS driver", e);
		}
		if (cmsDriver != null)
		{
			Map inMap = new HashMap();
			inMap.put("enableSnmpServer", "" + enable);
			inMap.put("operation",
					Op.Operation.ConfigureSNMPv3Server);

			try
			{
				cmsDriver.set(devId, inMap, m_trc);
			} catch (CMSecurityException e)
			{
				m_trc.stackTrace(5,
						"IOException while enabling SNMPv3 on device",
						e);
			}
		}
		cmsDriver = null;
	}

	/**
	 * Delegates the login test to SecurityCliEchelon, built from the device, the logger and
	 * m_privateData, using the manager username and password stored in the DevID.
	 */
	@Override
	public SecurityErrorStatus testMgrCredentials(DevID devId)
	{
		SecurityCliEchelon al = new SecurityCliEchelon(devId, m_trc, 
				m_privateData);
		return al.isManager(devId.getMgrUsername(), devId
				.getMgrPassword());
	}

	/**
	 * Same as testMgrCredentials but checks the operator username and password stored in the
	 * DevID.
	 */
	@Override
	public SecurityErrorStatus testOprCredentials(DevID devId)
	{
		SecurityCliEchelon al = new SecurityCliEchelon(devId, m_trc, 
				m_privateData);
		return al.isOperator(devId.getOpUsername(), devId.getOpPassword());
	}

}
