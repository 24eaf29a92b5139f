// Stand-in for the host program's result of a community or SNMPv3 test (0 means success).
package com.hp.nis.devmgr.common;

public class UtilErrorStatus {
    private int m_err;

    public UtilErrorStatus(int err) { m_err = err; }

    public int getErr() { return m_err; }
    public void setErr(int err) { m_err = err; }

    public static String getErrString(int err) {
        switch (err) {
            case 0: return "Success";
            case 1: return "Unknown SNMPv3 user";
            case 2: return "Unsupported security level";
            case 3: return "Wrong privacy password";
            case 4: return "Unknown user name";
            case 5: return "Wrong authentication password";
            case 6: return "No response or not writable";
            case 7: return "No access";
            case 8: return "Authorization error";
            case 9: return "SNMP error";
            case 10: return "Community test failed";
            default: return "Error " + err;
        }
    }

    public String toString() { return getErrString(m_err); }
}
