// Stand-in for the configuration system's SNMPv3 USM user record.
package com.procurve.netmgmt.cms.common.drivers.devmgr;

public class SnmpV3USMUserInfo
{
	private String m_userName;
	private String m_role;
	private String m_authHash;
	private String m_authPassPhrase;
	private String m_privEncrypt;
	private String m_privPassPhrase;

	public SnmpV3USMUserInfo()
	{
	}

	public String getUserName()
	{
		return m_userName;
	}

	public void setUserName(String userName)
	{
		m_userName = userName;
	}

	public String getRole()
	{
		return m_role;
	}

	public void setRole(String role)
	{
		m_role = role;
	}

	public String getAuthHash()
	{
		return m_authHash;
	}

	public void setAuthHash(String authHash)
	{
		m_authHash = authHash;
	}

	public String getAuthPassPhrase()
	{
		return m_authPassPhrase;
	}

	public void setAuthPassPhrase(String authPassPhrase)
	{
		m_authPassPhrase = authPassPhrase;
	}

	public String getPrivEncrypt()
	{
		return m_privEncrypt;
	}

	public void setPrivEncrypt(String privEncrypt)
	{
		m_privEncrypt = privEncrypt;
	}

	public String getPrivPassPhrase()
	{
		return m_privPassPhrase;
	}

	public void setPrivPassPhrase(String privPassPhrase)
	{
		m_privPassPhrase = privPassPhrase;
	}
}
