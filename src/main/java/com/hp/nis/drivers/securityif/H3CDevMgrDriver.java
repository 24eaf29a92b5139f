/*
 * Supplies the common base driver with a new SecurityCliH3C session for a device, tracing at level
 * 8 each time one is created.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.doloader.DevID;

public class H3CDevMgrDriver extends H3CCommonDevMgrDriver 
{	
	public H3CDevMgrDriver()
	{
		super();
	}
	
	
    @Override
    protected SecurityCliH3C getNewCliSession(DevID devId)
    {
        m_trc.trace(8, "H3CDevMgrDriver: Creating H3C CLI instance");
        
        return new SecurityCliH3C(devId, m_trc, m_privateData);
    }
}
