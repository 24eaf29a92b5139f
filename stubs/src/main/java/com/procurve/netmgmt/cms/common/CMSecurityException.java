// Stand-in for the configuration system's error, thrown by CMSDriverIF.set/get.
package com.procurve.netmgmt.cms.common;

public class CMSecurityException extends Exception
{
	public CMSecurityException(String msg)
	{
		super(msg);
	}
}
