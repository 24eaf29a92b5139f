// Stand-in for the configuration system's driver of a device ("TMS", handed out by DevClass.getDriver).
// It commands no device: it keeps, per device address (DevID.getIpAddress()), the SNMPv2/v3 server flags,
// the SNMPv2 communities, the USM users and the trap-forwarding flag, and answers the map requests of
// EchelonDeviceManagerDriver. Tests read and seed the state with device(ip) and clear it with reset().
package standin;

import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;
import com.procurve.netmgmt.cms.common.CMSDriverIF;
import com.procurve.netmgmt.cms.common.CMSecurityException;
import com.procurve.netmgmt.cms.common.Op;
import com.procurve.netmgmt.cms.common.drivers.devmgr.SnmpV3USMUserInfo;
import com.procurve.netmgmt.cms.common.drivers.devmgr.Snmpv2CommunityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TmsDriver implements CMSDriverIF
{
	/** What the stand-in keeps for one device address. */
	public static class Device
	{
		public boolean m_snmpV2Enabled;
		public boolean m_snmpV3Enabled;
		public boolean m_trapForwarding;
		/** Snmpv2CommunityInfo, one per name. */
		public ArrayList m_communities = new ArrayList();
		/** SnmpV3USMUserInfo, one per user name. */
		public ArrayList m_users = new ArrayList();
	}

	private static final Map s_devices = new HashMap();

	/** The state kept for the address, created empty on first use. */
	public static Device device(String ip)
	{
		Device d = (Device) s_devices.get(ip);
		if (d == null)
		{
			d = new Device();
			s_devices.put(ip, d);
		}
		return d;
	}

	public static void reset()
	{
		s_devices.clear();
	}

	public Object set(DevID devId, Map in, TracerIF t) throws CMSecurityException
	{
		Device d = device(devId.getIpAddress());
		Object op = in.get("operation");
		// ADD and MODIFY both replace the record of that name (or append it); DELETE removes it.
		boolean delete = Op.Actions.DELETE.equals(in.get("action"));
		if (op == Op.Operation.EnableTrapForwarding)
		{
			d.m_trapForwarding = true;
		} else if (op == Op.Operation.ConfigureSNMPv2Server)
		{
			d.m_snmpV2Enabled = Boolean.valueOf((String) in.get("enableSnmpServer")).booleanValue();
		} else if (op == Op.Operation.ConfigureSNMPv3Server)
		{
			d.m_snmpV3Enabled = Boolean.valueOf((String) in.get("enableSnmpServer")).booleanValue();
		} else if (op == Op.Operation.ConfigureSnmpv2Community)
		{
			String name = (String) in.get("snmpCommunityName");
			int i = 0;
			while (i < d.m_communities.size()
					&& !((Snmpv2CommunityInfo) d.m_communities.get(i)).getName().equals(name))
				i++;
			Snmpv2CommunityInfo c = null;
			if (!delete)
			{
				c = new Snmpv2CommunityInfo();
				c.setName(name);
				c.setRole((String) in.get("snmpRole"));
				c.setAccess((String) in.get("snmpAccess"));
			}
			put(d.m_communities, i, c);
		} else if (op == Op.Operation.ConfigureSNMPv3User)
		{
			String name = (String) in.get("snmpUserName");
			int i = 0;
			while (i < d.m_users.size()
					&& !((SnmpV3USMUserInfo) d.m_users.get(i)).getUserName().equals(name))
				i++;
			SnmpV3USMUserInfo u = null;
			if (!delete)
			{
				u = new SnmpV3USMUserInfo();
				u.setUserName(name);
				u.setRole((String) in.get("snmpRole"));
				u.setAuthHash(str(in.get("snmpAuthHash")));
				u.setAuthPassPhrase(str(in.get("snmpAuthPwd")));
				u.setPrivEncrypt(str(in.get("snmpPrivType")));
				u.setPrivPassPhrase(str(in.get("snmpPrivPwd")));
			}
			put(d.m_users, i, u);
		} else
		{
			throw new CMSecurityException("Unknown set operation: " + op);
		}
		return null;
	}

	public Map get(DevID devId, Map in, TracerIF t) throws CMSecurityException
	{
		Device d = device(devId.getIpAddress());
		Object op = in.get("operation");
		Map out = new HashMap();
		if (op == Op.Operation.SnmpV2Settings)
		{
			out.put("enabled", "" + d.m_snmpV2Enabled);
			out.put("snmpCommunityInfo", new ArrayList(d.m_communities));
		} else if (op == Op.Operation.SNMPv3Settings)
		{
			out.put("enabled", "" + d.m_snmpV3Enabled);
			out.put("snmpUserInfo", new ArrayList(d.m_users));
		} else
		{
			throw new CMSecurityException("Unknown get operation: " + op);
		}
		return out;
	}

	/** Replaces entry i (appends when i is past the end) with rec, or removes it when rec is null. */
	private static void put(ArrayList list, int i, Object rec)
	{
		if (i < list.size())
			list.remove(i);
		if (rec != null)
			list.add(i, rec);
	}

	private static String str(Object o)
	{
		return o == null ? "" : (String) o;
	}
}
