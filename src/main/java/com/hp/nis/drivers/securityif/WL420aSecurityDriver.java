package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;

import java.io.IOException;

/************************************
 * Driver Interface for WL-420a  Device.
 *
 ***************************************/
public class WL420aSecurityDriver extends WL420aSecurity3Driver
{
  private static final String OID_hpWirelessAp =
    ".1.3.6.1.4.1.11.2.14.11.6.4.1";
  private static final String OID_hpWirelessAp420 =
    ".1.3.6.1.4.1.11.2.14.11.6.4.1.1";
  private static final String OID_enterpriseApSNMP =
    ".1.3.6.1.4.1.11.2.14.11.6.4.1.1.13";
  private static final String OID_enterpriseApSNMPCommunityReadOnly =
    ".1.3.6.1.4.1.11.2.14.11.6.4.1.1.13.1.0";

  public WL420aSecurityDriver()
  {
    // The logger is set here so trace calls in the inherited methods have one to use.
    m_trc = DeviceMgrLoggerService.getDevMgrLogger();
  }

  /**
   * This method is called at run-time to determine if an instance
   * of this handler class can act on the current device.
   *
   * @param dev A reference to a DeviceData object that contains
   *        access to device specific data.
   *
   * @return true if the firmware version matches this driver, or if
   *         it is missing or cannot be parsed.
   *
   */
  public boolean myDevice(DeviceDataIF dev)
  {
    boolean flag = false;
    // Expected as three dot-separated fields, e.g. "A.0.5" or "A.1.1".
    String fwVer = dev.getString(15);
    if (fwVer != null)
    {
      String vers[] = fwVer.split("[.]");
      if (vers != null && vers.length == 3)
      {
        try
        {
          int ver = Integer.parseInt(vers[1]);
          // A second field of 0 or less matches regardless of the third, e.g. "x.0.9" returns
          // true.
          if (ver <= 0)
          {
            return true;
          }
          // A second field above 1 is newer than 2.1.2 and left to WL420a212SecurityDriver.
          if (ver > 1)
          {
            return false;
          }
          ver = Integer.parseInt(vers[2]);
          // Otherwise the third field must be at most 1: "x.1.1" matches, "x.1.2" does not.
          if (ver > 1)
          {
            return false;
          }
          flag = true;
        }
        catch (Exception e)
        {
          // Non-numeric fields are accepted rather than rejected, as are missing or non-three-part
          // versions.
          flag = true;
        }
      }
      else
      {
        flag = true;
      }
    }
    else
    {
      flag = true;
    }
    return flag;
  }

  /**
   * Set the read-password of the device.
   *
   * @param DevID devId - encapsulates information about the device to
   *        which the command is applied, such as IP address.
   *
   * @param String passwd - A string containing the new password.
   *
   * @return the password that was changed to
   *
   * @exception DevMgrException
   */
  public String setSNMPReadPassword(DevID devId, String passwd) 
    throws DevMgrException 
  {
    try
    {
      open(devId);

      Msg req = m_snmp.createMsg(m_ftarget);
      Pdu pdu = req.getPdu();
      // The read community is set by SNMP, while the write community below goes through the CLI.
      pdu.addVB(OID_enterpriseApSNMPCommunityReadOnly, passwd);
      Msg resp = m_snmp.set(m_ftarget, req);

      if (!resp.isOk())
      {
        m_trc.trace(5, "setSNMPReadPassword::Error1:" + 
                    resp.getErrString());
        throw new DevMgrException(resp);
      }
    }
    catch (DevMgrException e)
    {      
      m_trc.trace(5,
        "setSNMPReadPassword::Error2:" + e.getErrorString());
      throw e;
    }
    catch (IOException e)
    {
      m_trc.trace(5, "setSNMPReadPassword::Error3:" + e.toString());
      throw new DevMgrException(5);
    }
    finally
    {
      close();
    }

    // Returns the given value, not one read back from the device.
    return passwd;

  }

  /**
   * Set the write-password of the device through the CLI session.
   *
   * @param DevID devId - encapsulates information about the device to
   *        which the command is applied, such as IP address.
   *
   * @param String passwd - A string containing the new password.
   *
   * @return the password that was changed to
   *
   * @exception DevMgrException
   */
  public String setSNMPWritePassword(DevID devId, String passwd) 
    throws DevMgrException 
  {
    try
    {
      openCLISession(devId, 0);
      m_cli.setSNMPReadWriteCommString(passwd);
    }
    catch (DevMgrException e)
    {      
      m_trc.trace(5,
        "setSNMPWritePassword::Error:" + e.getErrorString());
      throw e;
    }
    finally
    {
      closeCLISession();
    }

    return passwd;
  }
}
