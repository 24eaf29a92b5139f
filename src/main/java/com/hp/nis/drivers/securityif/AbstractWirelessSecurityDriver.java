/*
 * Base for wireless drivers that exposes the Telnet, HTTP, SNMP read and SNMP write passwords as
 * SNMP string values. Each public getter or setter hands one of four OID fields to getPassword or
 * setPassword. Those helpers open a session for the device, read or write the string, and close
 * the session. isWirelessSecurityIF returns true for every subclass.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.doloader.DevID;

import java.io.IOException;

public abstract class AbstractWirelessSecurityDriver extends
        AbstractDevMgrDriver {
    protected String m_httpPasswordOID = "";
    protected String m_telnetPasswordOID = "";
    protected String m_snmpReadPasswordOID = "";
    protected String m_snmpWritePasswordOID = "";

    public boolean isWirelessSecurityIF() {
        return true;
    }

    public String getTelnetPassword(DevID devId) throws IOException {
        return getPassword(devId, m_telnetPasswordOID);
    }

    public String setTelnetPassword(DevID devId, String passwd)
            throws IOException {
        return setPassword(devId, m_telnetPasswordOID, passwd);
    }

    public String getHTTPPassword(DevID devId) throws IOException {
        return getPassword(devId, m_httpPasswordOID);
    }

    public String setHTTPPassword(DevID devId, String passwd)
            throws IOException {
        return setPassword(devId, m_httpPasswordOID, passwd);
    }

    public String getSNMPReadPassword(DevID devId) throws IOException {
        return getPassword(devId, m_snmpReadPasswordOID);
    }

    public String setSNMPReadPassword(DevID devId, String passwd)
            throws DevMgrException {
        return setPassword(devId, m_snmpReadPasswordOID, passwd);
    }

    public String getSNMPWritePassword(DevID devId) throws IOException {
        return getPassword(devId, m_snmpWritePasswordOID);
    }

    public String setSNMPWritePassword(DevID devId, String passwd)
            throws DevMgrException {
        return setPassword(devId, m_snmpWritePasswordOID, passwd);
    }

    /**
     * The session is closed both on success and after an IOException; the exception is rethrown as
     * a new IOException whose message is the original's toString text.
     */
    protected String getPassword(DevID devId, String oid) throws IOException {
        String pwd = null;

        try {
            open(devId);

            pwd = getString(oid);
        } catch (IOException e) {
            close();
            throw new IOException(e.toString());
        }

        close();
        return pwd;
    }

    /**
     * Any IOException from opening or writing becomes DevMgrException(5). The finally block closes
     * the session on every path, and on success the password is returned exactly as passed in.
     */
    protected String setPassword(DevID devId, String oid, String passwd)
            throws DevMgrException {
        try {
            open(devId);
            setString(oid, passwd);
        } catch (IOException e) {
            throw new DevMgrException(5);
        } finally {
            close();
        }

        return passwd;
    }

}
