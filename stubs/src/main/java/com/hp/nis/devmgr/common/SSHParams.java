// Stand-in for the host program's SSH settings of a device: version 1 or 2, auth type 2 = password.
package com.hp.nis.devmgr.common;

public class SSHParams {
    private int m_version;
    private int m_authType;

    public SSHParams() { }
    public SSHParams(int version, int authType) {
        m_version = version;
        m_authType = authType;
    }

    public int getSSHVersion() { return m_version; }
    public void setSSHVersion(int v) { m_version = v; }
    public int getAuthType() { return m_authType; }
    public void setAuthType(int a) { m_authType = a; }
}
