package com.hp.nis.drivers.securityif;

import com.hp.nis.doloader.DevID;

/**
 * A driver class to support 3com proxy for CommwareV3 switches
 */

public class A3ComV3DevMgrDriver extends A3ComDevMgrDriver {

/**
 * Same as the parent, but builds a SecurityCli3ComV3 session for CommwareV3 firmware.
 */
protected SecurityCliH3C getNewCliSession(DevID devId) {
  m_trc.trace(8, "A3ComV3DevMgrDriver: Creating 3COM CLI instance for CommwareV3 firmware version");
  return new SecurityCli3ComV3(devId, m_trc, m_privateData);
}

}
