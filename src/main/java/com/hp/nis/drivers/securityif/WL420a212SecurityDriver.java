/*
 * Claims access points whose firmware string parses as three dot-separated numbers at or above a
 * threshold, and reads their community names through the CLI instead of SNMP.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;

import java.util.Vector;

public class WL420a212SecurityDriver extends WL420aSecurityDriver {

   public WL420a212SecurityDriver() {
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
    }

    /**
     * Expects three dot-separated parts and accepts a middle part above 1, or a middle part of 1
     * with a last part above 1; "2.1.2" and "2.2.0" pass, "2.0.5" and "2.1.1" do not.
     */
    public boolean myDevice(DeviceDataIF devif) {
        String fwVer = devif.getString(15);                    
        if (fwVer != null) {
            // Format: xxx.yy.zz
            String[] vers = fwVer.split("[.]");
            // A null string, or any count of parts other than three, is rejected; a non-numeric
            // middle or last part throws and is caught as false.
            if (vers != null && vers.length == 3) {
                try {
                    int ver;
                    ver = Integer.parseInt(vers[1]);
                    if (ver > 1)
                        return true;
                    if (ver <= 0)
                        return false;
                    ver = Integer.parseInt(vers[2]);
                    if (ver <= 1)
                        return false;
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    public Vector getCommNames(DevID devId) throws DevMgrException
    {
        Vector vec = new Vector();
        try
        {
            // The session is closed in finally; vec starts empty but is replaced by whatever
            // m_cli.getCommNames returns.
            openCLISession(devId,0);
            vec = m_cli.getCommNames();
        }
        catch (DevMgrException e) {
            m_trc.trace(5, "getCommNames::Error:"+ e.getErrorString());
            throw e;
        }
        finally {
            closeCLISession();
        }
        return vec;
    }

}
