// Stand-in for the host program's device-manager exception: a failed job with its error code
// (4 no reply, 5 SNMP failure, 8 command failed, 9 invalid input) and text.
package com.hp.nis.devmgr.common;

import java.io.IOException;

import com.procurve.netmgmt.core.fsnmp.Msg;

public class DevMgrException extends IOException {
    private int m_code;

    public DevMgrException(int code) { this(code, codeText(code)); }
    public DevMgrException(int code, String msg) {
        super(msg);
        m_code = code;
    }
    public DevMgrException(String msg) { this(8, msg); }
    public DevMgrException(Msg resp) { this(5, resp.getErrString()); }
    public DevMgrException(SecurityErrorStatus err) {
        this(err.getErr(), SecurityErrorStatus.getErrString(err.getErr()));
    }
    public DevMgrException(IOException e) { this(e instanceof DevMgrException ? ((DevMgrException) e).m_code : 8, String.valueOf(e.getMessage())); }

    public int getErrorCode() { return m_code; }
    public String getErrorString() { return getMessage(); }

    private static String codeText(int code) {
        switch (code) {
            case 4: return "No response from the device";
            case 5: return "SNMP request failed";
            case 8: return "Unexpected response from the device";
            case 9: return "Invalid input";
            default: return "Device manager error " + code;
        }
    }
}
