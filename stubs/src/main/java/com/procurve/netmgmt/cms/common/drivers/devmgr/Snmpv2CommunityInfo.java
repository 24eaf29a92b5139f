// Stand-in for the configuration system's SNMPv2 community record (name, role, access).
package com.procurve.netmgmt.cms.common.drivers.devmgr;

public class Snmpv2CommunityInfo
{
	private String m_name;
	private String m_role;
	private String m_access;

	public Snmpv2CommunityInfo()
	{
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public String getRole()
	{
		return m_role;
	}

	public void setRole(String role)
	{
		m_role = role;
	}

	public String getAccess()
	{
		return m_access;
	}

	public void setAccess(String access)
	{
		m_access = access;
	}
}
