// Stand-in for the host program's registry of device-type drivers: getDriver(sysObjId, "TMS") hands out
// the stand-in configuration-system driver (standin.TmsDriver) for every device; other kinds are unknown.
package com.hp.nis.doloader.tornado;

public class DevClass
{
	private static final standin.TmsDriver s_tms = new standin.TmsDriver();

	public static Object getDriver(String sysObjId, String kind)
	{
		if ("TMS".equals(kind))
		{
			return s_tms;
		}
		return null;
	}
}
