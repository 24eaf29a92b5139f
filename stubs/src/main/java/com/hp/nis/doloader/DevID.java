// Stand-in for the host program's device identity: the address of a device and the SNMP, CLI and
// SSH settings that the host keeps for it.
package com.hp.nis.doloader;

import java.net.InetAddress;

public class DevID {
    private InetAddress m_addr;
    private String m_deviceType;
    private int m_activeSnmpVersion = 2;
    private String m_readComm;
    private String m_writeComm;
    private String m_snmpUsername;
    private String m_snmpAuthPassword;
    private String m_snmpPrivPassword;
    private String m_snmpAuthHash;
    private String m_snmpPrivType;
    private int m_snmpTimeout = 2000;
    private int m_snmpRetry = 1;
    private String m_mgrUsername = "";
    private String m_mgrPassword = "";
    private String m_opUsername = "";
    private String m_opPassword = "";
    private boolean m_cliModeSSH;
    private boolean m_sshSupported;
    private int m_cliTimeout = 10000;
    private int m_sshVersion = 2;
    private int m_sshAuthType = 2;
    private String m_sysOid;

    public DevID(InetAddress addr, String deviceType) {
        m_addr = addr;
        m_deviceType = deviceType;
    }

    public String getIpAddress() { return m_addr.getHostAddress(); }

    public int getActiveSnmpVersion() { return m_activeSnmpVersion; }
    public void setActiveSnmpVersion(int v) { m_activeSnmpVersion = v; }

    public String getSnmpReadCommunityName() { return m_readComm; }
    public String getSnmpWriteCommunityName() { return m_writeComm; }
    public void setSnmpReadCommName(String c) { m_readComm = c; }
    public void setSnmpWriteCommName(String c) { m_writeComm = c; }

    /** Sets the read and write communities. */
    public void setSnmpParameters(String readComm, String writeComm) {
        m_readComm = readComm;
        m_writeComm = writeComm;
    }

    public String getSnmpUsername() { return m_snmpUsername; }
    public void setSnmpUsername(String u) { m_snmpUsername = u; }
    public String getSnmpAuthPassword() { return m_snmpAuthPassword; }
    public void setSnmpAuthPassword(String p) { m_snmpAuthPassword = p; }
    public String getSnmpPrivPassword() { return m_snmpPrivPassword; }
    public void setSnmpPrivPassword(String p) { m_snmpPrivPassword = p; }
    /** "MD5" or "SHA"; null for no authentication. */
    public String getSnmpAuthHash() { return m_snmpAuthHash; }
    public void setSnmpAuthHash(String h) { m_snmpAuthHash = h; }
    /** "DES"; null for no privacy. */
    public String getSnmpPrivType() { return m_snmpPrivType; }
    public void setSnmpPrivType(String t) { m_snmpPrivType = t; }

    /** The SNMP timeout in milliseconds. */
    public int getSnmpTimeout() { return m_snmpTimeout; }
    public void setSnmpTimeout(int ms) { m_snmpTimeout = ms; }
    public int getSnmpRetry() { return m_snmpRetry; }
    public void setSnmpRetry(int r) { m_snmpRetry = r; }

    public String getMgrUsername() { return m_mgrUsername; }
    public void setMgrUsername(String u) { m_mgrUsername = u; }
    public String getMgrPassword() { return m_mgrPassword; }
    public void setMgrPasswod(String p) { m_mgrPassword = p; }
    public String getOpUsername() { return m_opUsername; }
    public void setOpUsername(String u) { m_opUsername = u; }
    public String getOpPassword() { return m_opPassword; }
    public void setOpPassword(String p) { m_opPassword = p; }

    /** The CLI login: the manager's credentials where they are set, else the operator's. */
    public String getUsername() { return isMgrSet() ? m_mgrUsername : m_opUsername; }
    public String getPassword() { return isMgrSet() ? m_mgrPassword : m_opPassword; }

    private boolean isMgrSet() {
        return m_mgrUsername.length() > 0 || m_mgrPassword.length() > 0;
    }

    /** Sets the manager and operator credentials; a null argument leaves that value as it is. */
    public void setCliParameters(String mgrUser, String mgrPwd, String opUser, String opPwd, String unused) {
        if (mgrUser != null) m_mgrUsername = mgrUser;
        if (mgrPwd != null) m_mgrPassword = mgrPwd;
        if (opUser != null) m_opUsername = opUser;
        if (opPwd != null) m_opPassword = opPwd;
    }

    public boolean isManagementCliModeSSH() { return m_cliModeSSH; }
    public void setManagementCliModeSSH(boolean ssh) { m_cliModeSSH = ssh; }
    public void setIsSshSupported(boolean s) { m_sshSupported = s; }
    /** The CLI timeout in milliseconds. */
    public int getCliTimeout() { return m_cliTimeout; }
    public void setCliTimeout(int ms) { m_cliTimeout = ms; }
    public int getSSHVersion() { return m_sshVersion; }
    public void setSSHVersion(int v) { m_sshVersion = v; }
    public int getSSHAuthType() { return m_sshAuthType; }
    public void setSSHAuthType(int t) { m_sshAuthType = t; }

    /** The sysObjectID the host has cached for this device. */
    public String getSysOid() { return m_sysOid; }
    public void setSysOid(String oid) { m_sysOid = oid; }

    public String toString() { return getIpAddress(); }

    public String toDebugString() {
        return getIpAddress() + " type=" + m_deviceType + " snmpV" + m_activeSnmpVersion
            + " cli=" + (m_cliModeSSH ? "ssh" : "telnet") + " sysOid=" + m_sysOid;
    }
}
