// Stand-in for the configuration system's driver interface: the host hands out one per device type
// (DevClass.getDriver(sysObjId, "TMS")) and the Echelon driver sets and reads device settings through it.
package com.procurve.netmgmt.cms.common;

import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.util.Map;

public interface CMSDriverIF
{
	/**
	 * Applies the request in the map ("operation" is an Op.Operation, plus its keys) to the device.
	 * The result is not used by the callers.
	 */
	public Object set(DevID devId, Map in, TracerIF t) throws CMSecurityException;

	/**
	 * Reads the settings named by the "operation" key in the map.
	 */
	public Map get(DevID devId, Map in, TracerIF t) throws CMSecurityException;
}
